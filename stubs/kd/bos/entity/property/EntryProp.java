// Stand-in for the Kingdee Cosmic platform: property holding entry rows (a DynamicObjectCollection).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty {
    public EntryProp(String name) {
        super(name);
    }
}
