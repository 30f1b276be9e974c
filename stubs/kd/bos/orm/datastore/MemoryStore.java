// Stand-in for the Kingdee Cosmic platform: the one in-memory database behind every ORM/service helper stand-in.
package kd.bos.orm.datastore;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

/**
 * Entity number -&gt; rows by id, in insertion order. Saving inserts or replaces a deep copy of the row by id (a new id
 * from the one global counter, starting at 10^12 (beyond int, as real ids), when the id is 0; entry rows without id get ids too; a non-numeric
 * string id, as string-keyed platform entities have, is kept). Loading returns copies in which every referenced
 * object that is stored in its own entity is replaced by a fresh copy of the stored row (two levels deep; deeper ones
 * stay as saved); a reference known only by its id is looked up in all entities, preferring an entity named
 * "*_&lt;field&gt;". Stand-in only: tests call {@link #clear()}.
 */
public final class MemoryStore {
    private static final AtomicLong IDS = new AtomicLong(1000000000000L);
    private static final Map<String, Map<Long, DynamicObject>> DATA = new LinkedHashMap<>();
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();
    private static final Map<String, Long> NUMBERS = new HashMap<>();
    private static final int RESOLVE_DEPTH = 2;
    private static final int COPY_DEPTH = 6;
    private static final Properties METADATA = loadMetadata();

    private MemoryStore() {
    }

    /** Empties the store: rows, entity types (properties seen) and code-rule counters. */
    public static synchronized void clear() {
        DATA.clear();
        TYPES.clear();
        NUMBERS.clear();
    }

    public static long nextId() {
        return IDS.getAndIncrement();
    }

    /** The entity's type (a QueryEntityType for query entities, named "*query"); its properties are the keys seen. */
    public static synchronized MainEntityType type(String entity) {
        return TYPES.computeIfAbsent(entity, name -> declared(name.endsWith("query") ? new QueryEntityType(name) : new MainEntityType(name)));
    }

    /** A new empty object of the entity, with the field defaults its metadata declares ("entity.field=value" lines of
     * the deployed apps' metadata/entities.properties). */
    public static DynamicObject newObject(String entity) {
        DynamicObject obj = new DynamicObject(type(entity));
        String prefix = entity + ".";
        for (String key : METADATA.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                obj.set(key.substring(prefix.length()), METADATA.getProperty(key));
            }
        }
        return obj;
    }

    /**
     * The type with the fields its metadata declares, known before any row is set: "entity=field,..." fields,
     * "entries.entity=entry,..." entries, "lang.entity=field,..." multilingual fields and "lang.entity.entry=field,..."
     * multilingual fields of an entry's rows.
     */
    private static MainEntityType declared(MainEntityType type) {
        String name = type.getName();
        declare(type, name, null);
        declare(type, "entries." + name, new DynamicObjectCollection());
        declare(type, "lang." + name, new OrmLocaleValue());
        for (String key : METADATA.stringPropertyNames()) {
            if (key.startsWith("lang." + name + ".")) {
                declare(type.entryType(key.substring(name.length() + 6)), key, new OrmLocaleValue());
            }
        }
        return type;
    }

    private static void declare(DynamicObjectType type, String key, Object value) {
        String fields = METADATA.getProperty(key);
        if (fields != null) {
            for (String field : fields.split(",")) {
                type.register(field.trim(), value);
            }
        }
    }

    private static Properties loadMetadata() {
        Properties metadata = new Properties();
        try (InputStream in = MemoryStore.class.getClassLoader().getResourceAsStream("metadata/entities.properties")) {
            if (in != null) {
                metadata.load(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return metadata;
    }

    /** Next value of the entity's number counter (1, 2, ...). */
    public static synchronized long nextNumber(String entity) {
        return NUMBERS.merge(entity, 1L, Long::sum);
    }

    /** Inserts or replaces the row by id; ids are assigned on the given object. Returns the given object. */
    public static synchronized DynamicObject save(String entity, DynamicObject row) {
        assignIds(row);
        DATA.computeIfAbsent(entity, name -> new LinkedHashMap<>())
                .put(idOf(row.getPkValue()), row.copy(type(entity), ref -> snapshot(ref, 1)));
        return row;
    }

    /** Copies of the rows matching all filters, ordered by the order-by string (store order otherwise). */
    public static synchronized List<DynamicObject> query(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject stored : stored(entity)) {
            DynamicObject row = fresh(stored);
            if (RowQuery.matches(row, filters, RowQuery.noBinding())) {
                rows.add(row);
            }
        }
        RowQuery.sort(rows, orderBy, (row, path) -> RowQuery.first(RowQuery.values(row, path, RowQuery.noBinding())));
        return rows;
    }

    /** Flat rows keyed by the selected paths ("a.b", "a.b as x", "a.b x"), one per entry row along the paths. */
    public static synchronized List<DynamicObject> queryFlat(String entity, String fields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject stored : stored(entity)) {
            rows.add(fresh(stored));
        }
        return RowQuery.project(rows, entity, fields, filters, orderBy);
    }

    /** Removes the rows with these ids; returns how many were removed. */
    public static synchronized int delete(String entity, Collection<?> ids) {
        Map<Long, DynamicObject> rows = DATA.get(entity);
        int removed = 0;
        for (Object id : ids) {
            if (rows != null && rows.remove(idOf(id)) != null) {
                removed++;
            }
        }
        return removed;
    }

    /** Entity numbers that hold rows. */
    public static synchronized List<String> entities() {
        return new ArrayList<>(DATA.keySet());
    }

    /**
     * The object referenced by {@code name} (an entity number, or a field name for references known by id only)
     * with id {@code id}: a copy of the stored row, or an object holding just the id when no entity has it.
     */
    public static synchronized DynamicObject resolve(String name, long id) {
        DynamicObject stored = DATA.containsKey(name) ? DATA.get(name).get(id) : findAnywhere(name, id);
        if (stored != null) {
            return stored.copy(stored.getDynamicObjectType(), ref -> reference(ref, RESOLVE_DEPTH));
        }
        DynamicObject idOnly = new DynamicObject(new DynamicObjectType(name));
        idOnly.set("id", id);
        return idOnly;
    }

    private static List<DynamicObject> stored(String entity) {
        Map<Long, DynamicObject> rows = DATA.get(entity);
        return rows == null ? new ArrayList<>() : new ArrayList<>(rows.values());
    }

    private static void assignIds(DynamicObject row) {
        Object pk = row.getPkValue();
        if (idOf(pk) == 0L) {
            row.set("id", nextId());
        } else if (!(pk instanceof Long) && idOf(pk) > 0L) {
            row.set("id", idOf(pk));
        }
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp) {
                for (DynamicObject entryRow : row.getDynamicObjectCollection(property.getName())) {
                    assignIds(entryRow);
                }
            }
        }
    }

    private static DynamicObject fresh(DynamicObject stored) {
        return stored.copy(stored.getDynamicObjectType(), ref -> reference(ref, 1));
    }

    private static DynamicObject snapshot(DynamicObject ref, int depth) {
        return depth > COPY_DEPTH ? ref : ref.copy(ref.getDynamicObjectType(), next -> snapshot(next, depth + 1));
    }

    private static DynamicObject reference(DynamicObject ref, int depth) {
        if (depth > COPY_DEPTH) {
            return ref;
        }
        long id = idOf(ref.getPkValue());
        String name = ref.getDataEntityType().getName();
        DynamicObject stored = null;
        if (depth <= RESOLVE_DEPTH && id != 0L) {
            stored = DATA.containsKey(name) ? DATA.get(name).get(id) : ref.isIdOnly() ? findAnywhere(name, id) : null;
        }
        DynamicObject source = stored == null ? ref : stored;
        return source.copy(source.getDynamicObjectType(), next -> reference(next, depth + 1));
    }

    private static DynamicObject findAnywhere(String field, long id) {
        DynamicObject found = null;
        for (Map.Entry<String, Map<Long, DynamicObject>> entity : DATA.entrySet()) {
            DynamicObject row = entity.getValue().get(id);
            if (row != null && entity.getKey().endsWith("_" + field)) {
                return row;
            }
            found = found == null ? row : found;
        }
        return found;
    }

    private static long idOf(Object value) {
        if (value instanceof DynamicObject) {
            return idOf(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value == null ? "" : value.toString().trim();
        if (text.matches("-?\\d+")) {
            return Long.parseLong(text);
        }
        return text.isEmpty() ? 0L : -1L - (text.hashCode() & 0xffffffffL);
    }
}
