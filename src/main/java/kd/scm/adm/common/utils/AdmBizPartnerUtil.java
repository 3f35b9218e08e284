package kd.scm.adm.common.utils;

import kd.bos.orm.query.QFilter;
import kd.scm.common.util.BizPartnerUtil;

/**
 * Filters of the supplier-side lists: only the rows of the current user's business partners.
 */
public final class AdmBizPartnerUtil {
    private AdmBizPartnerUtil() {
    }

    public static QFilter assembleQFilterBizPartner() {
        return new QFilter("bizpartner", "in", BizPartnerUtil.getBizPartnerIds());
    }
}
