// Stand-in for the Kingdee HR platform: data access helper for one entity, backed by the in-memory store.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.MemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * query/load return whole copied rows (selected fields are not needed to read them); queryOriginalArray returns flat
 * rows keyed by the selected paths. A "pk or filter" argument is a QFilter, a QFilter[] or a primary key.
 */
public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return MemoryStore.newObject(entityName);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query("", filters, null);
    }

    public DynamicObject[] query(QFilter[] filters, String orderBy) {
        return query("", filters, orderBy);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return query(fields, filters, null);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return MemoryStore.query(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(Object pkOrFilter) {
        return queryOne("", pkOrFilter);
    }

    public DynamicObject queryOne(String fields, Object pkOrFilter) {
        return queryOne(fields, filters(pkOrFilter), null);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = MemoryStore.query(entityName, filters, orderBy);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return queryOriginalArray(fields, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters, String orderBy) {
        return MemoryStore.queryFlat(entityName, fields, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne(filter);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne(filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(filters);
    }

    /** Rows whose id is one of {@code pks}. */
    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        if (pks instanceof QFilter[]) {
            return query((QFilter[]) pks);
        }
        return query(new QFilter("id", "in", pks).toArray());
    }

    public DynamicObject loadSingle(Object pk) {
        return queryOne(pk);
    }

    public boolean isExists(Object pkOrFilter) {
        return !MemoryStore.query(entityName, filters(pkOrFilter), null).isEmpty();
    }

    /** Inserts or replaces the rows by id (new ids assigned on the given objects); returns them. */
    public Object[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            MemoryStore.save(entityName, row);
        }
        return rows;
    }

    public DynamicObject saveOne(DynamicObject row) {
        return MemoryStore.save(entityName, row);
    }

    public Object[] update(DynamicObject[] rows) {
        return save(rows);
    }

    public DynamicObject updateOne(DynamicObject row) {
        return saveOne(row);
    }

    public void updateDatas(DynamicObject[] rows) {
        save(rows);
    }

    public void delete(Object[] pks) {
        MemoryStore.delete(entityName, Arrays.asList(pks));
    }

    public void deleteOne(Object pk) {
        MemoryStore.delete(entityName, Arrays.asList(pk));
    }

    /** Deletes the rows matching all filters; returns how many were deleted. */
    public int deleteByFilter(QFilter[] filters) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : MemoryStore.query(entityName, filters, null)) {
            ids.add(row.getPkValue());
        }
        return MemoryStore.delete(entityName, ids);
    }

    private static QFilter[] filters(Object pkOrFilter) {
        if (pkOrFilter instanceof QFilter[]) {
            return (QFilter[]) pkOrFilter;
        }
        return pkOrFilter instanceof QFilter ? new QFilter[] {(QFilter) pkOrFilter} : new QFilter("id", "=", pkOrFilter).toArray();
    }
}
