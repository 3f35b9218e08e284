// Checks whether a supplier change bill may be changed in one step.
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SupplierChangeValidator {

    /**
     * Reads only billstatus and supplier of the bill with this id in entityId. A missing bill or
     * one without a supplier is tested first, so bill is non-null when its status is checked
     * against "C". Either refusal shows a tip; success returns the bill's supplier id.
     */
    public static Message validQuickChange(IFormView view, Object billId, String entityId) {
        DynamicObject bill = QueryServiceHelper.queryOne(entityId, "billstatus,supplier", new QFilter("id", "=", billId).toArray());
        String error = null;
        if (bill == null || bill.getLong("supplier") == 0L) {
            error = ResManager.loadKDString("变更单没有对应的供应商，不能一键变更。", "SupplierChangeValidator_0", "scm-common", new Object[0]);
        } else if ("C".equals(bill.getString("billstatus"))) {
            error = ResManager.loadKDString("变更单已审核，不能一键变更。", "SupplierChangeValidator_1", "scm-common", new Object[0]);
        }
        if (error != null) {
            view.showTipNotification(error);
            // A refusal carries result false and supplier id 0, so callers must read getResult
            // before using the id.
            return new Message(false, 0L);
        }
        return new Message(true, bill.getLong("supplier"));
    }

    /**
     * Immutable pair of the verdict and the supplier id that was found.
     */
    public static class Message {
        private final boolean result;
        private final long supplierId;

        public Message(boolean result, long supplierId) {
            this.result = result;
            this.supplierId = supplierId;
        }

        public boolean getResult() {
            return result;
        }

        public long getSupplierId() {
            return supplierId;
        }
    }
}
