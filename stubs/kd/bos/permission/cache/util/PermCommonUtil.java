// Stand-in for the Kingdee Cosmic platform: permission helper resolving app numbers to app ids.
package kd.bos.permission.cache.util;

import kd.bos.entity.AppMetadataCache;

public final class PermCommonUtil {

    private PermCommonUtil() {
    }

    public static String getAppIdFromSuspectedAppNum(String appNumber) {
        return AppMetadataCache.getAppInfo(appNumber).getId();
    }
}
