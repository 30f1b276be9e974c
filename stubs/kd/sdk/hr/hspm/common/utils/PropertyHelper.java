// Stand-in for the hspm (HR file) app SDK: property checks on data entities.
package kd.sdk.hr.hspm.common.utils;

import kd.bos.dataentity.entity.DynamicObject;

public final class PropertyHelper {

    private PropertyHelper() {
    }

    public static boolean existProperty(DynamicObject entity, String property) {
        return entity != null && entity.containsProperty(property);
    }
}
