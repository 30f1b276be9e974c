/*
 * Builds a comma-separated select list of every property an entity type declares, starting with
 * id.
 */
package kd.sihc.soebs.common.util;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;

/**
 * 实体字段工具
 */
public class EntityFieldUtils {

    private EntityFieldUtils() {
    }

    /**
     * @return 实体全部字段,逗号分隔,用作查询字段
     */
    public static String getAllProperties(String entityNumber) {
        // The LinkedHashSet keeps declaration order and drops a second id when the type also
        // declares one.
        Set<String> names = new LinkedHashSet<>(16);
        names.add("id");
        for (IDataEntityProperty property : EntityMetadataCache.getDataEntityType(entityNumber).getProperties()) {
            names.add(property.getName());
        }
        return String.join(",", names);
    }
}
