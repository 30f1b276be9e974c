// Stand-in for the Kingdee HR platform: date/time helpers.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public final class HRDateTimeUtils {
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd";

    private HRDateTimeUtils() {
    }

    /** "yyyy-MM-dd"; null gives null. */
    public static String format(Date date) {
        return format(date, DEFAULT_PATTERN);
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** Parses the leading "yyyy-MM-dd" of the text. */
    public static Date parseDate(String text) throws ParseException {
        return parseDate(text, DEFAULT_PATTERN);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    public static Date addDay(Date date, long days) {
        return DateUtils.addDays(date, Math.toIntExact(days));
    }

    public static Date addMonth(Date date, int months) {
        return DateUtils.addMonths(date, months);
    }

    /** Whether the day of a is before the day of b. */
    public static boolean dayBefore(Date a, Date b) {
        return DateUtils.truncatedCompareTo(a, b, Calendar.DATE) < 0;
    }

    public static boolean dayEquals(Date a, Date b) {
        return a != null && b != null && DateUtils.isSameDay(a, b);
    }

    /** Today at 00:00. */
    public static Date getNowDate() {
        return DateUtils.truncate(new Date(), Calendar.DATE);
    }

    /** 2999-12-31 00:00, the open end date of HR data. */
    public static Date getSysMaxDate() {
        return localDate2Date(LocalDate.of(2999, 12, 31));
    }

    public static int getYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    public static boolean isAfterNow(Date date) {
        return date.after(new Date());
    }

    public static boolean isBeforeNow(Date date) {
        return date.before(new Date());
    }

    public static boolean isBeforeOrEqualNow(Date date) {
        return !date.after(new Date());
    }

    public static Date localDate2Date(LocalDate localDate) {
        return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
