// Stand-in for the host platform's phone validator: libphonenumber, throws on an invalid number.
package kd.bos.permission.util;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import kd.bos.exception.KDBizException;

public class PhoneValidator {
    private final String phone;
    private final boolean required;

    public PhoneValidator(String phone, boolean required) {
        this.phone = phone;
        this.required = required;
    }

    public void check() {
        if (phone == null || phone.trim().isEmpty()) {
            if (required) {
                throw new KDBizException("phone number is empty");
            }
            return;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            if (!util.isValidNumber(util.parse(phone, "CN"))) {
                throw new KDBizException(phone + " is not a valid phone number");
            }
        } catch (NumberParseException e) {
            throw new KDBizException(phone + ": " + e.getMessage());
        }
    }
}
