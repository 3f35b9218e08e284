// Company check against the registry: the name must be known with the given credit code.
package kd.scm.common.skyeye;

import java.util.Map;

import stub.CompanyRegistry;

public class QiChaChaApiUtil {

    public static boolean verifySupplier(String companyName, String creditCode) {
        if (companyName == null || creditCode == null) {
            return false;
        }
        Map<String, Object> company = CompanyRegistry.byName(companyName.trim());
        return company != null && creditCode.trim().equals(String.valueOf(company.get("creditCode")));
    }
}
