// Stand-in for the host platform's operation service: save/submit/audit/unaudit/unsubmit/delete on stub.Store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import stub.Store;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entity, Object[] pks, OperateOption option) {
        OperationResult result = new OperationResult();
        for (Object pk : pks) {
            DynamicObject o = Store.find(entity, pk);
            if (o == null) {
                result.addErrorInfo(new OperateErrorInfo("No " + entity + " with id " + pk));
            } else {
                apply(operationKey, entity, o, result);
            }
        }
        return result;
    }

    public static OperationResult executeOperate(String operationKey, String entity, DynamicObject[] dataEntities,
            OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject o : dataEntities) {
            apply(operationKey, entity, o, result);
        }
        return result;
    }

    /**
     * The bill status (billstatus; else status and auditstatus where present) goes A (saved) ->
     * B (submitted) -> C (audited); unsubmit/unaudit return it to A. Other operations just succeed.
     */
    private static void apply(String op, String entity, DynamicObject o, OperationResult result) {
        String status = null;
        switch (op) {
            case "submit": status = "B"; break;
            case "audit": status = "C"; break;
            case "unsubmit": case "unaudit": status = "A"; break;
            case "delete":
                Store.delete(entity, o.getPkValue());
                result.getSuccessPkIds().add(o.getPkValue());
                return;
            case "save": break;
            // Any other operation key succeeds here without touching the object. The platform
            // instead runs the operation defined on the entity, with its validations, and that can
            // fail.
            default:
                result.getSuccessPkIds().add(o.getPkValue());
                return;
        }
        if (status != null) {
            if (o.containsProperty("billstatus")) {
                o.set("billstatus", status);
            } else {
                for (String f : new String[]{"status", "auditstatus"}) {
                    if (o.containsProperty(f)) {
                        o.set(f, status);
                    }
                }
            }
        }
        Store.save(o);
        result.getSuccessPkIds().add(o.getPkValue());
    }
}
