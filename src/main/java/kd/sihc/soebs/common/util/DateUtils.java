/*
 * Formats and strictly parses dates, finds a user's or the server's time zone id, and shifts a
 * Date between zones while keeping it expressed as server wall time. Each call builds its own
 * SimpleDateFormat, so the methods share no state.
 */
package kd.sihc.soebs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.TimeZone;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 日期及时区工具
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * 按格式输出系统时区下的日期
     */
    public static String getLocalDateStr(Date date, String pattern) {
        // A null date makes SimpleDateFormat throw NullPointerException.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 按格式解析日期,空串返回 null,格式不符时抛 IllegalArgumentException
     */
    public static Date parseDate(String dateStr, String pattern) {
        if (HRStringUtils.isBlank(dateStr)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Non-lenient, so an out-of-range day or month fails instead of rolling over; trailing
        // text after a match is still ignored by DateFormat.parse.
        format.setLenient(false);
        try {
            return format.parse(dateStr.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("date '" + dateStr + "' does not match " + pattern, e);
        }
    }

    /**
     * 用户时区:取 bos_user.timezone(时区id,字段为本模块自定),未设置时为系统时区
     */
    public static String getUserTimeZone(long userId) {
        // Queries only id and timezone; a missing user falls back to the server zone just like a
        // blank value.
        DynamicObject user = new HRBaseServiceHelper("bos_user").queryOne("id,timezone", userId);
        String zone = user == null ? null : user.getString("timezone");
        return HRStringUtils.isBlank(zone) ? getSystemZone() : zone;
    }

    /**
     * 系统时区id
     */
    public static String getSystemZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * 把 fromTz 时区下的时刻换算为 toTz 时区下的同一时刻(按墙上时间表示)
     */
    public static Date convertDateTimeZone(Date date, String fromTz, String toTz) {
        if (date == null) {
            return null;
        }
        // Reads the instant as server wall time, treats that wall time as fromTz, shifts it to
        // toTz and writes it back as server wall time; for example with UTC to Asia/Shanghai a
        // Date showing 08:00 becomes one showing 16:00. An unknown zone id makes ZoneId.of throw
        // DateTimeException.
        ZoneId system = ZoneId.systemDefault();
        LocalDateTime wallTime = LocalDateTime.ofInstant(date.toInstant(), system);
        LocalDateTime converted = wallTime.atZone(ZoneId.of(fromTz)).withZoneSameInstant(ZoneId.of(toTz))
                .toLocalDateTime();
        return Date.from(converted.atZone(system).toInstant());
    }
}
