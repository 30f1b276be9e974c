// Stand-in for the Kingdee Qing platform: map helpers (hand on to commons-collections4).
package com.kingdee.bos.qing.util;

import java.util.Map;

public final class MapUtils {
    private MapUtils() {
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return org.apache.commons.collections4.MapUtils.isNotEmpty(map);
    }
}
