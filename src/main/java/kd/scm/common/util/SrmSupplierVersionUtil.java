// Whether the enterprise-certification edition of supplier registration is on.
package kd.scm.common.util;

public class SrmSupplierVersionUtil {

    public static boolean isEnableSupplieSrmVersion() {
        return SrmParamUtil.isOn("enableSupplierSrmVersion");
    }
}
