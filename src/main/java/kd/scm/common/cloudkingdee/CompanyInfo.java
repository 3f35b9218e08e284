// Company data returned by the cloud company service.
package kd.scm.common.cloudkingdee;

public class CompanyInfo {
    private final String socialCreditCode;

    public CompanyInfo(String socialCreditCode) {
        this.socialCreditCode = socialCreditCode;
    }

    public String getSocialCreditCode() {
        return socialCreditCode;
    }
}
