// Stand-in for the host form runtime: network locks on bills, held in memory.
package kd.bos.form.operate;

import java.util.HashSet;
import java.util.Set;

import stub.Host;

public final class MutexHelper {
    private static final Set<String> LOCKS = new HashSet<>();

    private MutexHelper() {
    }

    public static boolean require(String entity, Object id, String operation, boolean strict, StringBuilder message) {
        boolean got = LOCKS.add(entity + "/" + operation + "/" + id);
        if (!got) {
            message.append("该数据正在被其他用户操作，请稍后再试。");
        }
        Host.print("lock " + entity + " " + id + " " + operation + ": " + (got ? "taken" : "refused"));
        return got;
    }

    public static void release(String entity, String operation, String id) {
        if (LOCKS.remove(entity + "/" + operation + "/" + id)) {
            Host.print("lock " + entity + " " + id + " " + operation + ": released");
        }
    }
}
