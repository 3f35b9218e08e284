// Date parsing helpers.
package kd.scm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * Null or blank text gives null; otherwise the trimmed text is parsed with a new
     * SimpleDateFormat on each call, and a parse failure becomes an IllegalArgumentException.
     */
    public static Date string2date(String value, String pattern) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(value.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
