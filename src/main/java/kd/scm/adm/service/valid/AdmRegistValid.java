package kd.scm.adm.service.valid;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.skyeye.QiChaChaApiUtil;
import kd.scm.common.skyeye.config.SkyEyeConfig;

/**
 * Checks of a supplier self-registration: enterprise, credit code, account and business register.
 * Each check appends its message to the details and answers whether it passed.
 */
public class AdmRegistValid {
    private static final String REG = "adm_supplierreg";

    /** The enterprise name is given and no registration of another account holds it. */
    public boolean validEnterprise(String enterprise, StringBuilder sb, String number, boolean isSucced) {
        return validEnterprise(enterprise, null, sb, number, isSucced);
    }

    /** With the supplier life cycle on, a registration of the same name and credit code is the same enterprise. */
    public boolean validEnterprise(String enterprise, String creditno, StringBuilder sb, String number, boolean isSucced) {
        if (StringUtils.isBlank(enterprise)) {
            sb.append(ResManager.loadKDString("企业名称不能为空。\n", "AdmRegistValid_0", "scm-adm-service"));
            return false;
        }
        QFilter filter = new QFilter("name", "=", enterprise).and(new QFilter("phone", "!=", number));
        if (creditno != null) {
            filter = filter.and(new QFilter("societycreditcode", "!=", creditno));
        }
        if (QueryServiceHelper.exists(REG, filter.toArray())) {
            sb.append(ResManager.loadResFormat("企业名称（%1）已注册。\n", "AdmRegistValid_1", "scm-adm-service", enterprise));
            return false;
        }
        return isSucced;
    }

    /** The credit code is given and no other registration holds it. */
    public boolean validCreditno(String creditno, StringBuilder sb, boolean isSucced) {
        return validCreditno(null, creditno, sb, isSucced);
    }

    /** With the supplier life cycle on, a registration of the same credit code and name is the same enterprise. */
    public boolean validCreditno(String enterprise, String creditno, StringBuilder sb, boolean isSucced) {
        if (StringUtils.isBlank(creditno)) {
            sb.append(ResManager.loadKDString("统一社会信用代码不能为空。\n", "AdmRegistValid_2", "scm-adm-service"));
            return false;
        }
        QFilter filter = new QFilter("societycreditcode", "=", creditno);
        if (enterprise != null) {
            filter = filter.and(new QFilter("name", "!=", enterprise));
        }
        if (QueryServiceHelper.exists(REG, filter.toArray())) {
            sb.append(ResManager.loadResFormat("统一社会信用代码（%1）已注册。\n", "AdmRegistValid_3", "scm-adm-service", creditno));
            return false;
        }
        return isSucced;
    }

    /** The account is given and no supplier user has it yet. */
    public boolean validNumber(String number, StringBuilder sb, boolean isSucced) {
        if (StringUtils.isBlank(number)) {
            sb.append(ResManager.loadKDString("账号不能为空。\n", "AdmRegistValid_4", "scm-adm-service"));
            return false;
        }
        if (QueryServiceHelper.exists("srm_user", new QFilter("number", "=", number).toArray())) {
            sb.append(ResManager.loadResFormat("账号（%1）已注册。\n", "AdmRegistValid_6", "scm-adm-service", number));
            return false;
        }
        return isSucced;
    }

    /** With the business register configured, name and credit code must match its record. */
    public boolean validSkyEye(String enterprise, String creditno, StringBuilder sb, boolean isSucced) {
        if (SkyEyeConfig.getSkyEyeConfig() != null && !QiChaChaApiUtil.verifySupplier(enterprise, creditno)) {
            sb.append(ResManager.loadKDString("企业名称与信用代码和工商信息不一致。\n", "AdmRegistValid_7", "scm-adm-service"));
            return false;
        }
        return isSucced;
    }

    /** The registration already made under the page's phone or mail: its id, or "issuccess" when there is none. */
    public Map<String, Object> validPhoneAneEmail(DynamicObject data, StringBuilder sb) {
        Map<String, Object> result = new HashMap<>(2);
        String phone = data.getString("phone");
        String email = data.getString("email");
        if (StringUtils.isNotBlank(phone)) {
            phone = phone.contains("+86") ? StringUtils.replace(phone, "+86-", "") : StringUtils.replace(phone, "+", "");
        }
        QFilter filter = StringUtils.isNotBlank(phone) ? new QFilter("phone", "=", phone).or(new QFilter("newphone", "=", phone)) : null;
        if (StringUtils.isNotBlank(email)) {
            filter = filter == null ? new QFilter("newemail", "=", email) : filter.or(new QFilter("newemail", "=", email));
        }
        DynamicObject reg = filter == null ? null : QueryServiceHelper.queryOne(REG, "id", filter.toArray());
        if (reg != null) {
            result.put("id", reg.getLong("id"));
        } else {
            result.put("issuccess", true);
        }
        return result;
    }

    /** The enterprise of an access registration: name, and credit code (or DUNS number abroad), not yet registered. */
    public Boolean validEnterpriseInfos(boolean checkCode, Map<String, String> param, StringBuilder sb, String number) {
        boolean ok = validEnterprise(param.get("enterprise"), sb, number, true);
        String code = param.get("creditno");
        if (!checkCode) {
            return ok;
        }
        if ("false".equals(param.get("country"))) {
            if (StringUtils.isBlank(code)) {
                sb.append(ResManager.loadKDString("邓白氏编码不能为空。\n", "AdmRegistValid_8", "scm-adm-service"));
                return false;
            }
            if (QueryServiceHelper.exists(REG, new QFilter("dunsnumber", "=", code).toArray())) {
                sb.append(ResManager.loadResFormat("邓白氏编码（%1）已注册。\n", "AdmRegistValid_9", "scm-adm-service", code));
                return false;
            }
            return ok;
        }
        return validCreditno(code, sb, true) && ok;
    }
}
