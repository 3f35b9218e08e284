// Stand-in for the host platform's phone check result: parse and validity outcome for one number.
package kd.bos.i18n.api.model;

import java.util.Map;

public class TelephoneVerifyResult {
    private final boolean parseSuccess;
    private final String parseErrorMsg;
    private final boolean verifySuccess;
    private final Map<String, String> verifyResult;

    public TelephoneVerifyResult(boolean parseSuccess, String parseErrorMsg, boolean verifySuccess,
            Map<String, String> verifyResult) {
        this.parseSuccess = parseSuccess;
        this.parseErrorMsg = parseErrorMsg;
        this.verifySuccess = verifySuccess;
        this.verifyResult = verifyResult;
    }

    public boolean isParseSuccess() {
        return parseSuccess;
    }

    public String getParseErrorMsg() {
        return parseErrorMsg;
    }

    public boolean isVerifySuccess() {
        return verifySuccess;
    }

    public Map<String, String> getVerifyResult() {
        return verifyResult;
    }
}
