package kd.scm.adm.common.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attachment panels of the supplier change bill: each old panel with its new panel, and each
 * new panel with the tab that holds both.
 */
public final class AdmSupplierChgConfigFieldsUtil {
    private static final String[][] PANELS = {
        {"attachmentpanel_old", "attachmentpanel_new", "advconap"},
        {"qualifypanel_old", "qualifypanel_new", "advconap1"},
        {"bankpanel_old", "bankpanel_new", "advconap2"},
    };

    private AdmSupplierChgConfigFieldsUtil() {
    }

    /** Old panel to new panel; with oldFirst false, new panel to old panel. */
    public static Map<String, String> getChgAttachFieldsMap(boolean oldFirst) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String[] p : PANELS) {
            map.put(oldFirst ? p[0] : p[1], oldFirst ? p[1] : p[0]);
        }
        return map;
    }

    /** New panel to the tab that holds it. */
    public static Map<String, String> getChgAttachAdvconapMap() {
        Map<String, String> map = new LinkedHashMap<>();
        for (String[] p : PANELS) {
            map.put(p[1], p[2]);
        }
        return map;
    }
}
