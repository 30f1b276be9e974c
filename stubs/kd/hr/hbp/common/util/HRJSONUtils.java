// Stand-in for the Kingdee HR platform: JSON helpers (hand on to fastjson).
package kd.hr.hbp.common.util;

import java.io.IOException;
import java.lang.reflect.Type;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.util.ParameterizedTypeImpl;

public final class HRJSONUtils {
    private HRJSONUtils() {
    }

    public static String toString(Object obj) throws IOException {
        try {
            return JSON.toJSONString(obj);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Parses json into containerClass&lt;keyClass, valueClass&gt; (e.g. Map&lt;String, Object&gt;); no content: IOException. */
    public static Object cast(String json, Class<?> containerClass, Class<?> keyClass, Class<?> valueClass)
            throws IOException {
        if (json == null || json.trim().isEmpty()) {
            throw new IOException("No content to map due to end-of-input");
        }
        try {
            return JSON.parseObject(json, new ParameterizedTypeImpl(new Type[] {keyClass, valueClass}, null, containerClass));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
