// Stand-in for the Kingdee Cosmic platform: JSON serialisation (fastjson) that writes DynamicObjects as their values.
package kd.bos.dataentity.serialization;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.alibaba.fastjson.serializer.ValueFilter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/** A DynamicObject is written as a map of its properties (entries and arrays as lists), multilingual text as its text. */
public final class SerializationUtils {
    private static final int MAX_DEPTH = 8;
    private static final SerializeFilter PLAIN = (ValueFilter) (owner, name, value) -> plain(value, 0);

    private SerializationUtils() {
    }

    public static String toJsonString(Object value) {
        return JSON.toJSONString(plain(value, 0), PLAIN);
    }

    /** Base64 of the UTF-8 JSON text. */
    public static String serializeToBase64(Object value) {
        return Base64.getEncoder().encodeToString(toJsonString(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Object plain(Object value, int depth) {
        if (value instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) value;
            if (depth > MAX_DEPTH) {
                return obj.getPkValue();
            }
            Map<String, Object> map = new LinkedHashMap<>();
            for (IDataEntityProperty property : obj.getDataEntityType().getProperties()) {
                map.put(property.getName(), plain(obj.get(property.getName()), depth + 1));
            }
            return map;
        }
        if (value instanceof Collection || value instanceof Object[]) {
            List<Object> items = new ArrayList<>();
            for (Object item : value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value) {
                items.add(plain(item, depth + 1));
            }
            return items;
        }
        return value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value;
    }
}
