/*
 * Checks that account and enterprise are present, then saves the supplier first so its primary key
 * exists, and reuses that key as the registration's id. Registration and user are then saved
 * together in a second call. Both entities are filled by fill from the same request map, so they
 * carry the same name, contact and phone values. Missing request keys read as empty strings
 * through text, never null.
 */
package kd.scm.adm.service.opp;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Registers a supplier from the self-registration pages: the supplier and its registration bill (one
 * id for both; the registration status is the bill's status form), and the supplier user of the
 * account, made when it has none yet and given the registration's contact mail.
 * Answers "succed", "message" and the "id" of the registration.
 */
public class AdmRegistUserSubmitService {
    public Map<String, Object> submit(Map<String, ?> param) {
        Map<String, Object> result = new HashMap<>(4);
        String number = text(param, "number");
        // A blank account or enterprise stops before any load or save, with succed false and no
        // id.
        if (StringUtils.isBlank(number) || StringUtils.isBlank(text(param, "enterprise"))) {
            result.put("succed", false);
            result.put("message", ResManager.loadKDString("账号和企业名称不能为空。", "AdmRegistUserSubmitService_0", "scm-adm-service"));
            return result;
        }
        String regSupplierId = text(param, "regsupplierid");
        // A non-numeric regsupplierid throws NumberFormatException; when no supplier is loaded, a
        // new one starts with status A and enabled.
        DynamicObject supplier = StringUtils.isNotBlank(regSupplierId)
                ? BusinessDataServiceHelper.loadSingle(Long.valueOf(regSupplierId), "adm_supplier") : null;
        if (supplier == null) {
            supplier = BusinessDataServiceHelper.newDynamicObject("adm_supplier");
            supplier.set("auditstatus", "A");
            supplier.set("status", "A");
            supplier.set("enable", true);
        }
        fill(supplier, param, number);
        SaveServiceHelper.save(new DynamicObject[] {supplier});
        // Read after the save so that a new supplier already has its generated key, which both the
        // registration lookup and a new registration use.
        Object id = supplier.getPkValue();

        DynamicObject reg = BusinessDataServiceHelper.loadSingle(id, "adm_supplierreg");
        if (reg == null) {
            reg = BusinessDataServiceHelper.newDynamicObject("adm_supplierreg");
            reg.set("id", id);
            reg.set("auditstatus", "A");
            reg.set("status", "A");
            reg.set("enable", true);
        }
        fill(reg, param, number);
        // A blank version becomes 1; any other value must parse as an int, or the call throws
        // before anything but the supplier is saved.
        reg.set("version", StringUtils.isBlank(text(param, "version")) ? 1 : Integer.parseInt(text(param, "version")));

        DynamicObject user = BusinessDataServiceHelper.loadSingle("srm_user", "id,email", new QFilter("number", "=", number).toArray());
        if (user == null) {
            user = BusinessDataServiceHelper.newDynamicObject("srm_user");
            user.set("number", number);
            user.set("name", text(param, "name"));
            user.set("enterprise", text(param, "enterprise"));
            user.set(StringUtils.isEmail(number) ? "email" : "phone", number);
            user.set("status", "A");
            user.set("enable", true);
        }
        // Applies to new and existing users alike; for a mail account, fill has set newemail to
        // the account itself.
        if (StringUtils.isNotBlank(reg.getString("newemail"))) {
            user.set("email", reg.getString("newemail"));
        }
        SaveServiceHelper.save(new DynamicObject[] {reg, user});

        result.put("succed", true);
        result.put("message", "");
        result.put("id", id);
        return result;
    }

    /**
     * Overwrites each listed field on every call, blank request values included, so a reloaded
     * record takes the request's values; country alone is set only when given.
     */
    private static void fill(DynamicObject bill, Map<String, ?> param, String number) {
        bill.set("name", text(param, "enterprise"));
        bill.set("simplename", text(param, "enterprise"));
        bill.set("linkman", text(param, "name"));
        bill.set("societycreditcode", text(param, "creditno"));
        bill.set("dunsnumber", text(param, "dunsnumber"));
        bill.set("idcard", text(param, "idcard"));
        bill.set("type", text(param, "enterprisestype"));
        bill.set("enterprisespros", text(param, "enterprisespros"));
        if (StringUtils.isNotBlank(text(param, "country"))) {
            bill.set("country", Long.valueOf(text(param, "country")));
        }
        // A mail account keeps the request's phone when one is given; otherwise, and for every
        // phone account, phone holds the account.
        bill.set("phone", StringUtils.isEmail(number) && StringUtils.isNotBlank(text(param, "phone")) ? text(param, "phone") : number);
        bill.set("newphone", text(param, "newphone"));
        // The self-registration page hands the mail as "newemail", the access registration as "email".
        bill.set("newemail", StringUtils.isEmail(number) ? number : text(param, param.containsKey("newemail") ? "newemail" : "email"));
    }

    private static String text(Map<String, ?> param, String key) {
        Object v = param.get(key);
        return v == null ? "" : v.toString();
    }
}
