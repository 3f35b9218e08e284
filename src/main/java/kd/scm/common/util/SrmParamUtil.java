// Reads on/off parameters from the parameter rows (paramkey, paramvalue "Y").
package kd.scm.common.util;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class SrmParamUtil {

    static boolean isOn(String key) {
        QFilter filter = new QFilter("paramkey", "=", key).and(new QFilter("paramvalue", "=", "Y"));
        return QueryServiceHelper.exists("pur_updateparamconfig", filter.toArray());
    }
}
