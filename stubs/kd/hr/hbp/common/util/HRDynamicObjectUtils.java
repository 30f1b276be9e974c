// Stand-in for the Kingdee HR platform: copy and convert DynamicObjects by property name.
package kd.hr.hbp.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * copy sets on the target every property the source holds (entry rows copied row by row, referenced objects
 * shared), except the primary key {@code id} unless copyPk is true and except the ignored names.
 */
public final class HRDynamicObjectUtils {
    private static final String PK = "id";

    private HRDynamicObjectUtils() {
    }

    public static void copy(DynamicObject src, DynamicObject dst) {
        copy(src, dst, Collections.<String>emptySet(), false);
    }

    public static void copy(DynamicObject src, DynamicObject dst, boolean copyPk) {
        copy(src, dst, Collections.<String>emptySet(), copyPk);
    }

    public static void copy(DynamicObject src, DynamicObject dst, Set<String> ignoreFields) {
        copy(src, dst, ignoreFields, false);
    }

    public static void copy(DynamicObject src, DynamicObject dst, Set<String> ignoreFields, boolean copyPk) {
        for (IDataEntityProperty property : src.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (ignoreFields.contains(name) || (!copyPk && PK.equals(name)) || !src.containsProperty(name)) {
                continue;
            }
            Object value = src.get(name);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection target = dst.getDynamicObjectCollection(name);
                target.clear();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    copy(row, target.addNew(), Collections.<String>emptySet(), copyPk);
                }
            } else {
                dst.set(name, value);
            }
        }
    }

    /** Property name to value; a referenced object also gives "&lt;name&gt;_id", entry rows become lists of maps. */
    public static Map<String, Object> convertDynamicObjectToMap(DynamicObject obj) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (IDataEntityProperty property : obj.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (!obj.containsProperty(name)) {
                continue;
            }
            Object value = obj.get(name);
            if (value instanceof DynamicObjectCollection) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(convertDynamicObjectToMap(row));
                }
                value = rows;
            } else if (value instanceof DynamicObject) {
                map.put(name + "_id", ((DynamicObject) value).getPkValue());
            }
            map.put(name, value);
        }
        return map;
    }
}
