// Stand-in for the Kingdee HR platform: map helpers (hand on to commons-collections4).
package kd.hr.hbp.common.util;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;

public final class HRMapUtils {
    private HRMapUtils() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return MapUtils.isEmpty(map);
    }
}
