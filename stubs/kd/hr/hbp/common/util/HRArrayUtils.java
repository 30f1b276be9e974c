// Stand-in for the Kingdee HR platform: array helpers (hand on to commons-lang3).
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.ArrayUtils;

public final class HRArrayUtils {
    private HRArrayUtils() {
    }

    public static boolean containElement(Object[] array, Object element) {
        return ArrayUtils.contains(array, element);
    }

    public static boolean isEmpty(Object[] array) {
        return ArrayUtils.isEmpty(array);
    }

    public static boolean isNotEmpty(Object[] array) {
        return ArrayUtils.isNotEmpty(array);
    }
}
