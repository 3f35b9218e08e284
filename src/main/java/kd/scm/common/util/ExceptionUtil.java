// Turns operation errors and exceptions into display text.
package kd.scm.common.util;

import java.util.List;

import kd.bos.entity.operate.result.IOperateInfo;

public class ExceptionUtil {

    /**
     * Joins the messages with newlines, with no trailing newline; null or empty input gives an
     * empty string.
     */
    public static String getErrorInfoDetails(List<IOperateInfo> infos) {
        StringBuilder sb = new StringBuilder();
        if (infos != null) {
            for (IOperateInfo info : infos) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(info.getMessage());
            }
        }
        return sb.toString();
    }

    public static String wrapExceptionErrorInfo(Throwable e) {
        Throwable cause = e;
        // Walks to the deepest cause; the self-check stops at a cause that points to itself.
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        String message = cause.getMessage();
        // A null or empty message falls back to the class's simple name, such as
        // NullPointerException.
        return message == null || message.isEmpty() ? cause.getClass().getSimpleName() : message;
    }
}
