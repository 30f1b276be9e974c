// Stand-in for the Kingdee Cosmic platform: string helpers (hand on to commons-lang3).
package kd.bos.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isBlank(String s) {
        return org.apache.commons.lang3.StringUtils.isBlank(s);
    }
}
