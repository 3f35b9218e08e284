// Checks a supplier registration before it goes on.
package kd.scm.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;

public class SrmCommonValidator {

    /**
     * Adds every missing-field message to one text instead of stopping at the first, so all gaps
     * are reported together. The identity check passes when any one of societycreditcode,
     * dunsnumber or idcard is filled; only when all three are blank is its single message added.
     */
    public static Map<String, Object> supRegValidator(ExtendedDataEntity entity) {
        DynamicObject reg = entity.getDataEntity();
        StringBuilder sb = new StringBuilder();
        if (isBlank(reg.getString("name"))) {
            sb.append(ResManager.loadKDString("请填写企业名称。", "SrmCommonValidator_0", "scm-common", new Object[0]));
        }
        if (isBlank(reg.getString("societycreditcode")) && isBlank(reg.getString("dunsnumber")) && isBlank(reg.getString("idcard"))) {
            sb.append(ResManager.loadKDString("请填写统一社会信用代码、邓白氏编码或身份证号。", "SrmCommonValidator_1", "scm-common", new Object[0]));
        }
        if (isBlank(reg.getString("linkman"))) {
            sb.append(ResManager.loadKDString("请填写联系人。", "SrmCommonValidator_2", "scm-common", new Object[0]));
        }
        return result(sb);
    }

    /**
     * Walks attachentry and then materialclassattentry. A row gets a message naming its
     * qualification type only when it is flagged must-supply and has no attachment rows. Unflagged
     * rows without files pass, and two flagged rows lacking files give two messages joined
     * together.
     */
    public static Map<String, Object> aptitudeMustInputValidate(ExtendedDataEntity entity) {
        DynamicObject reg = entity.getDataEntity();
        StringBuilder sb = new StringBuilder();
        for (DynamicObject row : reg.getDynamicObjectCollection("attachentry")) {
            if (row.getBoolean("mustsupply") && row.getDynamicObjectCollection("supqualificationatt").isEmpty()) {
                sb.append(missing(row.getDynamicObject("qualificationtype")));
            }
        }
        for (DynamicObject row : reg.getDynamicObjectCollection("materialclassattentry")) {
            if (row.getBoolean("clsmustsupply") && row.getDynamicObjectCollection("clssupqualificationatt").isEmpty()) {
                sb.append(missing(row.getDynamicObject("clsqualificationtype")));
            }
        }
        return result(sb);
    }

    private static String missing(DynamicObject type) {
        // A row without a qualification type still yields a message rather than failing, just
        // without a name in it.
        String name = type == null ? "" : type.getString("name");
        return ResManager.loadKDString("资质“{0}”必须上传附件。", "SrmCommonValidator_3", "scm-common", new Object[]{name});
    }

    /**
     * Shared result shape: "succed" is true only when nothing was appended, and "message" holds
     * the joined text.
     */
    private static Map<String, Object> result(StringBuilder sb) {
        Map<String, Object> result = new HashMap<>(2);
        result.put("succed", sb.length() == 0);
        result.put("message", sb.toString());
        return result;
    }

    private static boolean isBlank(String s) {
        // Text made only of whitespace counts as blank, just like null.
        return s == null || s.trim().isEmpty();
    }
}
