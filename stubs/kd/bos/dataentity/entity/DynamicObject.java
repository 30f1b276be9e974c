// Stand-in for the Kingdee Cosmic platform: schema-less data entity (a property exists once it is set).
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.datastore.MemoryStore;

/**
 * Values by property name. A reference is held as a DynamicObject or as its id; "&lt;field&gt;_id" reads/writes the
 * id of the reference in &lt;field&gt;; a reference held as an id is resolved from the store when read as an object.
 * "a.b.c" navigates references and entry rows (the first row of an entry). An entry the type has seen reads as an
 * empty collection until set, a multilingual field as an empty locale value, as on the platform.
 */
public class DynamicObject {
    private static final String PK = "id";
    private static final String ID_SUFFIX = "_id";

    private final DynamicObjectType type;
    /** Property names are case-insensitive, as on the platform. */
    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, DynamicObject> resolved = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Set<String> changed = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    /** Reference written through "&lt;field&gt;_id": knows only its id; read through the store. */
    private boolean idOnly;
    private Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** Owner of an entry row (the DynamicObject holding its collection), else null. */
    public Object getParent() {
        return parent;
    }

    void setParent(Object parent) {
        this.parent = parent;
    }

    public Object getPkValue() {
        Object pk = values.get(PK);
        return pk == null ? Long.valueOf(0L) : pk;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperty(name) != null;
    }

    public DataEntityState getDataEntityState() {
        return new DataEntityState(this, changed);
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            Object value = values.get(name);
            return value instanceof DynamicObject && ((DynamicObject) value).idOnly ? getDynamicObject(name) : value;
        }
        if (name.endsWith(ID_SUFFIX)) {
            String ref = name.substring(0, name.length() - ID_SUFFIX.length());
            if (values.containsKey(ref)) {
                return idOf(values.get(ref));
            }
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            String head = name.substring(0, dot);
            String rest = name.substring(dot + 1);
            Object value = values.get(head);
            if (PK.equals(rest) && value != null && !(value instanceof DynamicObject)
                    && !(value instanceof DynamicObjectCollection)) {
                return idOf(value);
            }
            DynamicObject next = rowOrReference(head);
            return next == null ? null : next.get(rest);
        }
        if (type.isMultiLang(name)) {
            OrmLocaleValue text = new OrmLocaleValue();
            values.put(name, text);
            return text;
        }
        // A plain property that was never set reads as null here, whether or not the type knows
        // it; on the platform, reading a property name that its type does not define throws.
        return type.getProperty(name) instanceof EntryProp ? getDynamicObjectCollection(name) : null;
    }

    public void set(String name, Object value) {
        if (!values.containsKey(name) && type.getProperty(name) == null) {
            if (name.endsWith(ID_SUFFIX) && name.length() > ID_SUFFIX.length()) {
                setReferenceId(name.substring(0, name.length() - ID_SUFFIX.length()), value);
                return;
            }
            int dot = name.indexOf('.');
            if (dot > 0 && values.get(name.substring(0, dot)) instanceof DynamicObject) {
                ((DynamicObject) values.get(name.substring(0, dot))).set(name.substring(dot + 1), value);
                return;
            }
        }
        // Names the type does not define are stored as well; the platform's set throws for such a
        // name.
        put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value instanceof DynamicObject ? String.valueOf(((DynamicObject) value).getPkValue()) : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof String) {
            String text = ((String) value).trim();
            return text.isEmpty() ? 0L : new BigDecimal(text).longValue();
        }
        return value instanceof Boolean ? (((Boolean) value) ? 1L : 0L) : idOf(value);
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return value != null && ("1".equals(value.toString().trim()) || "true".equalsIgnoreCase(value.toString().trim()));
    }

    public Date getDate(String name) {
        Object value = get(name);
        return value instanceof Number ? new Date(((Number) value).longValue()) : (Date) value;
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || value instanceof String && ((String) value).trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        return value == null ? new OrmLocaleValue() : new OrmLocaleValue(value.toString());
    }

    /** The referenced object; a reference held as an id is read from the store (an object with only the id if absent). */
    public DynamicObject getDynamicObject(String name) {
        if (!values.containsKey(name)) {
            int dot = name.indexOf('.');
            if (dot > 0) {
                DynamicObject head = rowOrReference(name.substring(0, dot));
                return head == null ? null : head.getDynamicObject(name.substring(dot + 1));
            }
            return null;
        }
        Object value = values.get(name);
        if (value instanceof DynamicObject && !((DynamicObject) value).idOnly) {
            return (DynamicObject) value;
        }
        long id = idOf(value);
        if (id == 0L) {
            return null;
        }
        DynamicObject reference = resolved.get(name);
        if (reference == null) {
            String refName = value instanceof DynamicObject ? ((DynamicObject) value).type.getName() : name;
            reference = MemoryStore.resolve(refName, id);
            resolved.put(name, reference);
        }
        return reference;
    }

    /** Entry rows under {@code name}; an empty collection is created on first use. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.get(name);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        int dot = name.indexOf('.');
        if (value == null && dot > 0 && !values.containsKey(name)) {
            DynamicObject head = rowOrReference(name.substring(0, dot));
            return head == null ? new DynamicObjectCollection() : head.getDynamicObjectCollection(name.substring(dot + 1));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(type.entryType(name), this);
        values.put(name, rows);
        type.register(name, rows);
        return rows;
    }

    /**
     * Stand-in internal: deep copy typed {@code as}; entry rows are copied, every referenced object is replaced by
     * what {@code references} makes of it. The copy has no changed properties.
     */
    public DynamicObject copy(DynamicObjectType as, Function<DynamicObject, DynamicObject> references) {
        DynamicObject copy = new DynamicObject(as);
        copy.idOnly = idOnly;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection source = (DynamicObjectCollection) value;
                DynamicObjectCollection rows = source.emptyCopy(as.entryType(entry.getKey()), copy);
                for (DynamicObject row : source) {
                    rows.add(row.copy(as.entryType(entry.getKey()), references));
                }
                value = rows;
            } else if (value instanceof DynamicObject) {
                value = references.apply((DynamicObject) value);
            } else if (value instanceof ILocaleString) {
                OrmLocaleValue text = new OrmLocaleValue();
                if (value instanceof LocaleString) {
                    text.putAll((LocaleString) value);
                } else {
                    text.setLocaleValue(((ILocaleString) value).getLocaleValue());
                }
                value = text;
            } else if (value instanceof Date) {
                value = new java.sql.Timestamp(((Date) value).getTime()); // the ORM gives date values back as Timestamps
            }
            copy.values.put(entry.getKey(), value);
            as.register(entry.getKey(), value);
        }
        return copy;
    }

    /** Stand-in internal: whether this is a reference known only by its id (written through "&lt;field&gt;_id"). */
    public boolean isIdOnly() {
        return idOnly;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }

    private DynamicObject rowOrReference(String name) {
        Object value = values.get(name);
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            return rows.isEmpty() ? null : rows.get(0);
        }
        return getDynamicObject(name);
    }

    private void setReferenceId(String reference, Object id) {
        long refId = idOf(id);
        Object current = values.get(reference);
        if (current instanceof DynamicObject && refId != 0L && idOf(current) == refId) {
            return;
        }
        DynamicObject stub = null;
        if (refId != 0L) {
            stub = new DynamicObject(new DynamicObjectType(reference));
            stub.values.put(PK, refId);
            stub.idOnly = true;
        }
        put(reference, stub);
    }

    private void put(String name, Object value) {
        Object stored = value;
        if ((stored == null || stored instanceof String) && type.isMultiLang(name)) {
            stored = stored == null ? new OrmLocaleValue() : new OrmLocaleValue((String) stored);
        } else if (stored instanceof ILocaleString && !(stored instanceof OrmLocaleValue)) {
            OrmLocaleValue text = new OrmLocaleValue();
            if (stored instanceof LocaleString) {
                text.putAll((LocaleString) stored);
            } else {
                text.setLocaleValue(((ILocaleString) stored).getLocaleValue());
            }
            stored = text;
        } else if (PK.equals(name) && stored instanceof Number) {
            stored = ((Number) stored).longValue();
        }
        Object old = values.put(name, stored);
        resolved.remove(name);
        type.register(name, stored);
        if (!Objects.equals(old, stored)) {
            changed.add(name);
        }
    }

    /** Id of a reference value: a DynamicObject's pk, a number, a numeric string or a one-pk array; 0 otherwise. */
    private static long idOf(Object value) {
        if (value instanceof DynamicObject) {
            return idOf(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Object[] && ((Object[]) value).length == 1) {
            return idOf(((Object[]) value)[0]);
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && ((String) value).trim().matches("-?\\d+")) {
            return Long.parseLong(((String) value).trim());
        }
        return 0L;
    }
}
