/*
 * Reads a reference id from a data object, whatever form the field holds.
 */
package kd.sihc.soebs.common.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 从基础资料字段取id
 */
public class GetBaseIdUtils {

    private static final String ID_SUFFIX = "_id";

    private GetBaseIdUtils() {
    }

    /**
     * @param obj 数据
     * @param key 字段,如 person_id、person.personindexid;字段值可以是 id 或基础资料对象
     * @return id,取不到时为 0
     */
    public static Long getIdFromBase(DynamicObject obj, String key) {
        if (obj == null) {
            return 0L;
        }
        Object value = obj.get(key);
        // When the _id form is unset, reads the reference field itself; for example person holding
        // an object whose pk is 42 gives 42.
        if (value == null && key.endsWith(ID_SUFFIX)) {
            value = obj.get(key.substring(0, key.length() - ID_SUFFIX.length()));
        }
        return toId(value);
    }

    private static Long toId(Object value) {
        if (value instanceof DynamicObject) {
            return toId(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // Non-numeric text throws NumberFormatException, while empty text and other types give 0.
        if (value instanceof String && !((String) value).isEmpty()) {
            return Long.valueOf((String) value);
        }
        return 0L;
    }
}
