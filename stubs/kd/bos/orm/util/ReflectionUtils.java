// Stand-in for the Kingdee Cosmic platform: reflection helper.
package kd.bos.orm.util;

import java.lang.reflect.Field;

public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    public static void makeAccessible(Field field) {
        field.setAccessible(true);
    }
}
