// Stand-in for the Kingdee Cosmic platform: reads objects written as JSON (fastjson) back into their class.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;

public final class DataEntitySerializer {
    private DataEntitySerializer() {
    }

    /** The object of the type's Java class that {@code json} (e.g. SerializationUtils.toJsonString) describes. */
    public static Object deSerializerFromString(String json, IDataEntityType type) {
        if (!(type instanceof DataEntityType)) {
            throw new IllegalArgumentException("not a Java class type: " + type.getName());
        }
        return JSON.parseObject(json, ((DataEntityType) type).getJavaType());
    }
}
