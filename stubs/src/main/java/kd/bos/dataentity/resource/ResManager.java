// Stand-in for the host platform's resource texts: returns the given text with arguments filled in.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String id, String project, Object... args) {
        String s = text;
        for (int i = 0; args != null && i < args.length; i++) {
            s = s.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return s;
    }

    public static String loadResFormat(String text, String id, String project, Object... args) {
        String s = text;
        for (int i = args == null ? -1 : args.length - 1; i >= 0; i--) {
            s = s.replace("%" + (i + 1), String.valueOf(args[i]));
        }
        return s;
    }
}
