package kd.scm.adm.common;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;

/**
 * Checks shared by the registration pages.
 */
public final class AdmRegCommonUtils {
    private AdmRegCommonUtils() {
    }

    /** Whether a phone number is valid, under "succed". */
    public static Map<String, Object> isPhone(String phone) {
        Map<String, Object> result = new HashMap<>(1);
        result.put("succed", StringUtils.isNotBlank(phone) && StringUtils.isPhoneNumberValid(phone.trim()));
        return result;
    }
}
