// Stand-in for the tenant management center: answers from "mc.<key>" settings, fails on "mcFail".
package kd.bos.portal.util;

import kd.bos.dataentity.serialization.SerializationUtils;
import stub.Host;

public class LoginMCServiceUtil {
    public static String getMcData(String key) {
        if (Boolean.TRUE.equals(Host.setting("mcFail"))) {
            throw new IllegalStateException("management center unavailable");
        }
        Object v = Host.setting("mc." + key);
        return v == null || v instanceof String ? (String) v : SerializationUtils.toJsonString(v);
    }
}
