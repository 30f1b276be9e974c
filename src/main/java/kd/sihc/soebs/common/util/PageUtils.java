/*
 * Derives a stable page id from the opened data and its context.
 */
package kd.sihc.soebs.common.util;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 页面标识
 */
public class PageUtils {

    private PageUtils() {
    }

    /**
     * 由数据、应用、表单和根页面确定页面id:同一数据再次打开时得到同一页面
     */
    public static String getPageId(String pk, String appNumber, String formId, String rootPageId) {
        // Hashes the four parts into a name-based (MD5) UUID, 32 hex characters without dashes;
        // the same inputs always give the same id, and a null part takes part as the text "null".
        String key = appNumber + "|" + formId + "|" + pk + "|" + rootPageId;
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
