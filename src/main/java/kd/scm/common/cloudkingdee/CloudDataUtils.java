// Looks a company up in the cloud company service; null when unknown or not configured.
package kd.scm.common.cloudkingdee;

import java.util.Map;

import stub.CompanyRegistry;

public class CloudDataUtils {

    public static CompanyInfo getCompanyInfo(String companyName) {
        if (companyName == null || !CompanyRegistry.configured("cloud")) {
            return null;
        }
        Map<String, Object> company = CompanyRegistry.byName(companyName.trim());
        if (company == null) {
            return null;
        }
        return new CompanyInfo(str(company.get("creditCode")));
    }

    private static String str(Object v) {
        return v == null ? null : v.toString();
    }
}
