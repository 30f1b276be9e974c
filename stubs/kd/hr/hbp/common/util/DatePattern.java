// Stand-in for the Kingdee HR platform: date patterns.
package kd.hr.hbp.common.util;

public final class DatePattern {
    public static final String YYYY_MM_DD = "yyyy-MM-dd";

    private DatePattern() {
    }
}
