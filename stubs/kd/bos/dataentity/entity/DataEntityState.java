// Stand-in for the Kingdee Cosmic platform: change state of a DynamicObject since it was created or loaded.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityState {
    private final List<IDataEntityProperty> changed = new ArrayList<>();

    DataEntityState(DynamicObject owner, Collection<String> changedKeys) {
        for (String key : changedKeys) {
            IDataEntityProperty property = owner.getDynamicObjectType().getProperty(key);
            if (property != null) {
                changed.add(property);
            }
        }
    }

    /** Properties whose value was changed by set(...) since the object was created or loaded. */
    public Iterable<IDataEntityProperty> getBizChangedProperties() {
        return changed;
    }
}
