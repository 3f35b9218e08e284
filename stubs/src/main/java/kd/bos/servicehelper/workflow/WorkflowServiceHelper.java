// Stand-in for the host platform's workflow service: records and prints each call.
package kd.bos.servicehelper.workflow;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import stub.Host;

public class WorkflowServiceHelper {
    private static final Set<String> RUNNING = new HashSet<>();

    /**
     * Only marks the key as running and prints the call; the platform starts a workflow process.
     */
    public static void tryTriggerProcess(String businessKey, String operation, String entity, Map<String, Object> variables) {
        RUNNING.add(businessKey);
        record("trigger " + entity + " " + businessKey + " on " + operation);
    }

    public static boolean inProcess(String businessKey) {
        return RUNNING.contains(businessKey);
    }

    public static void withdraw(DynamicObject bill) {
        RUNNING.remove(String.valueOf(bill.getPkValue()));
        record("withdraw " + bill.getDataEntityType().getName() + " " + bill.getPkValue());
    }

    private static void record(String call) {
        Host.print("workflow: " + call);
    }
}
