// Stand-in for the Kingdee HR platform: string helpers (hand on to commons-lang3).
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.StringUtils;

public final class HRStringUtils {
    private HRStringUtils() {
    }

    public static boolean equals(String a, String b) {
        return StringUtils.equals(a, b);
    }

    public static boolean equals(Object a, String b) {
        return a == null ? b == null : a.toString().equals(b);
    }

    /** Blank text counts as empty (callers pass " " for "no value"). */
    public static boolean isEmpty(String s) {
        return StringUtils.isBlank(s);
    }

    public static boolean isNotEmpty(String s) {
        return StringUtils.isNotBlank(s);
    }

    public static boolean isBlank(String s) {
        return StringUtils.isBlank(s);
    }

    public static String substringBeforeLast(String s, String separator) {
        return StringUtils.substringBeforeLast(s, separator);
    }
}
