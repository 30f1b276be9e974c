// Stand-in for the Kingdee Cosmic platform: schema-less entity type; its properties are the keys set on its objects.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.EntryProp;

public class DynamicObjectType implements IDataEntityType {
    private final String name;
    /** By lower-case name: property names are case-insensitive, as on the platform. */
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();
    private final Set<String> multiLang = new HashSet<>();
    private final Map<String, DynamicObjectType> entryTypes = new HashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The property named {@code name}, null when no object of this type ever held it. */
    public synchronized DynamicProperty getProperty(String name) {
        return properties.get(name.toLowerCase());
    }

    @Override
    public synchronized DataEntityPropertyCollection getProperties() {
        return new DataEntityPropertyCollection(properties.values());
    }

    public List<IDataEntityProperty> getJsonSerializerProperties() {
        return getProperties();
    }

    /** Stand-in bookkeeping: records a property when a value is set on an object of this type. */
    public synchronized void register(String key, Object value) {
        DynamicProperty property = properties.get(key.toLowerCase());
        if (property == null) {
            property = value instanceof DynamicObjectCollection ? new EntryProp(key) : new DynamicProperty(key);
            properties.put(key.toLowerCase(), property);
        }
        if (property.getPropertyType() == null && value != null) {
            property.setPropertyType(value.getClass());
        }
        if (value instanceof ILocaleString) {
            multiLang.add(key.toLowerCase());
        }
    }

    /** Whether the property ever held a multilingual value (then plain strings set on it become OrmLocaleValue). */
    public synchronized boolean isMultiLang(String key) {
        return multiLang.contains(key.toLowerCase());
    }

    /** Type of the rows of entry {@code key}. */
    public synchronized DynamicObjectType entryType(String key) {
        return entryTypes.computeIfAbsent(key.toLowerCase(), DynamicObjectType::new);
    }
}
