// Shared helpers of the supplier portal plug-ins.
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SrmCommonUtil {

    /**
     * Reports whether an enabled srm_blacklist row matches every criterion given. Supplier id,
     * credit code and name are each ANDed in only when present: an id of 0 or a null or blank
     * string counts as absent, and strings are trimmed first. For example, id 0, code "  ABC  "
     * and name null query enable=true AND societycreditcode="ABC".
     */
    public static boolean isBlackEnterpirse(long supplierId, String creditno, String name) {
        QFilter filter = new QFilter("enable", "=", Boolean.TRUE);
        if (supplierId != 0L) {
            filter.and(new QFilter("supplier", "=", supplierId));
        }
        if (creditno != null && !creditno.trim().isEmpty()) {
            filter.and(new QFilter("societycreditcode", "=", creditno.trim()));
        }
        if (name != null && !name.trim().isEmpty()) {
            filter.and(new QFilter("name", "=", name.trim()));
        }
        return QueryServiceHelper.exists("srm_blacklist", filter.toArray());
    }

    /**
     * Returns the key of the single selected list row. With no selection or more than one row, it
     * shows a tip and returns 0, which callers must treat as a stop. A null key also gives 0; any
     * other key is parsed as a long from its text.
     */
    public static long getBillSelectedId(IFormView view, BillList billList) {
        ListSelectedRowCollection rows = billList.getSelectedRows();
        if (rows == null || rows.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "SrmCommonUtil_0", "scm-common", new Object[0]));
            return 0L;
        }
        if (rows.size() > 1) {
            view.showTipNotification(ResManager.loadKDString("只能选择一行数据。", "SrmCommonUtil_1", "scm-common", new Object[0]));
            return 0L;
        }
        Object pk = rows.get(0).getPrimaryKeyValue();
        return pk == null ? 0L : Long.parseLong(pk.toString());
    }

    public static Map<String, Object> getAuditOrgFilter(IDataModel model) {
        Map<String, Object> result = new HashMap<>(2);
        List<Long> orgIds = new ArrayList<>();
        // Gathers the ids of every enabled bos_org row.
        for (DynamicObject row : QueryServiceHelper.query("bos_org", "id", new QFilter("enable", "=", Boolean.TRUE).toArray())) {
            orgIds.add(row.getLong("id"));
        }
        // The type of "message" depends on the outcome. It is a localized String when no enabled
        // org exists and a QFilter otherwise, e.g. "id in [100, 101]" for two enabled orgs.
        // Callers must check "succed" before casting it.
        if (orgIds.isEmpty()) {
            result.put("succed", Boolean.FALSE);
            result.put("message", ResManager.loadKDString("没有可选的审核组织。", "SrmCommonUtil_2", "scm-common", new Object[0]));
        } else {
            result.put("succed", Boolean.TRUE);
            result.put("message", new QFilter("id", "in", orgIds));
        }
        return result;
    }
}
