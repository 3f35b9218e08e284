// Company data returned by the cloud company service.
package kd.scm.common.cloudkingdee;

public class CompanyInfo {
    private final String name;
    private final String socialCreditCode;
    private final String status;

    public CompanyInfo(String name, String socialCreditCode, String status) {
        this.name = name;
        this.socialCreditCode = socialCreditCode;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getSocialCreditCode() {
        return socialCreditCode;
    }

    public String getStatus() {
        return status;
    }
}
