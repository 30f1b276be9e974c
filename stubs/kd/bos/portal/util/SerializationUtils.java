// Stand-in for the Kingdee Cosmic platform: JSON (de)serialisation of beans and maps (hands on to fastjson).
package kd.bos.portal.util;

import com.alibaba.fastjson.JSON;

public final class SerializationUtils {
    private SerializationUtils() {
    }

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> T fromJsonString(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
