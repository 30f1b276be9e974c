// Stand-in for the Kingdee HR platform: date parsing and formatting.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {
    private DateUtils() {
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    /** The date as "yyyy-MM-dd". */
    public static String getDate(Date date) {
        return new SimpleDateFormat(DatePattern.YYYY_MM_DD).format(date);
    }

    /** Parses "yyyy-MM-dd"; text that is no date gives null. */
    public static Date stringToDate(String text) {
        try {
            return parseDate(text, DatePattern.YYYY_MM_DD);
        } catch (ParseException e) {
            return null;
        }
    }
}
