// Stand-in for the Kingdee Cosmic platform: main entity type of an entity number (schema-less: properties seen).
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * The app of an entity is the prefix of its number ("soebs_cadrefile" -&gt; "soebs"). An entity whose objects carry
 * the effective-date field "bsed" is a time-line history entity: its inherit path is the time-line history template.
 */
public class MainEntityType extends DynamicObjectType {
    private static final String TIME_LINE_HIS_TEMPLATE = "21YR3KJ5/NUQ";

    public MainEntityType(String name) {
        super(name);
        // the primary key is a property of every entity, set or not
        register("id", 0L);
    }

    public String getInheritPath() {
        return getProperty("bsed") != null ? TIME_LINE_HIS_TEMPLATE : "";
    }

    public String getAppId() {
        int underscore = getName().indexOf('_');
        return underscore > 0 ? getName().substring(0, underscore) : getName();
    }
}
