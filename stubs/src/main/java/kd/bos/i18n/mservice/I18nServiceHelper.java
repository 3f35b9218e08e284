// Stand-in for the host platform's i18n service: checks phone numbers with libphonenumber.
package kd.bos.i18n.mservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import kd.bos.i18n.api.model.TelephoneVerifyResult;

public class I18nServiceHelper {
    public static List<TelephoneVerifyResult> batchVerifyTelephoneNumber(List<String> phones) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<TelephoneVerifyResult> results = new ArrayList<>();
        for (String phone : phones) {
            try {
                boolean valid = util.isValidNumber(util.parse(phone, "CN"));
                results.add(new TelephoneVerifyResult(true, null, valid,
                        valid ? null : Collections.singletonMap("message", phone + " is not a valid phone number")));
            } catch (NumberParseException e) {
                results.add(new TelephoneVerifyResult(false, phone + ": " + e.getMessage(), false, null));
            }
        }
        return results;
    }
}
