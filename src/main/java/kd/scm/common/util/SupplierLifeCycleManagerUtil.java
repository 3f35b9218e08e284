// Supplier life-cycle parameter and pending aptitude bills.
package kd.scm.common.util;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SupplierLifeCycleManagerUtil {

    public static boolean isEnableSupplierLifeCycleManager() {
        return SrmParamUtil.isOn("enableSupplierLifeCycle");
    }

    /**
     * Matches by name OR credit code, using whichever of the two is non-blank after trimming, and
     * reports whether any srm_aptitudeexam bill so matched has a status other than "C". With both
     * blank it returns false without querying; name "A" with code "X" matches rows having either.
     */
    public static boolean hasUncompletedSrmAptitudeBill(String name, String creditno) {
        QFilter who = null;
        if (name != null && !name.trim().isEmpty()) {
            who = new QFilter("name", "=", name.trim());
        }
        if (creditno != null && !creditno.trim().isEmpty()) {
            QFilter byCode = new QFilter("societycreditcode", "=", creditno.trim());
            who = who == null ? byCode : who.or(byCode);
        }
        if (who == null) {
            return false;
        }
        return QueryServiceHelper.exists("srm_aptitudeexam", new QFilter[]{who, new QFilter("billstatus", "!=", "C")});
    }
}
