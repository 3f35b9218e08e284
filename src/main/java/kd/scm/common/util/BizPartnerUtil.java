// Business partners and suppliers of the current user.
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BizPartnerUtil {

    /**
     * Queries the bizpartner column of bos_bizpartneruser rows for the current request user; the
     * linked set drops duplicates while keeping query order.
     */
    public static Set<Long> getBizPartnerIds() {
        Set<Long> ids = new LinkedHashSet<>();
        QFilter filter = new QFilter("user", "=", RequestContext.get().getCurrUserId());
        for (DynamicObject row : QueryServiceHelper.query("bos_bizpartneruser", "bizpartner", filter.toArray())) {
            // A row with bizpartner 0 is skipped, so 0 never enters the set.
            if (row.getLong("bizpartner") != 0L) {
                ids.add(row.getLong("bizpartner"));
            }
        }
        return ids;
    }

    public static List<Long> getSupplierByUserOfBizPartner() {
        List<Long> ids = new ArrayList<>();
        Set<Long> bizPartnerIds = getBizPartnerIds();
        // Returns before querying bd_supplier, so an empty partner set never builds an empty
        // in-list.
        if (bizPartnerIds.isEmpty()) {
            return ids;
        }
        QFilter filter = new QFilter("bizpartner", "in", bizPartnerIds);
        for (DynamicObject row : QueryServiceHelper.query("bd_supplier", "id", filter.toArray(), "id")) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    public static long getCurSupplierId() {
        List<Long> ids = getSupplierByUserOfBizPartner();
        // The supplier with the lowest id wins because the query is ordered by id; 0 means the
        // user has no supplier.
        return ids.isEmpty() ? 0L : ids.get(0);
    }
}
