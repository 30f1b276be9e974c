/*
 * Thin static wrappers over HRBaseServiceHelper, each building a new helper for the named entity
 * on every call.
 */
package kd.sihc.soebs.business.domain.repository.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 通用仓储：按实体完整加载（含分录及引用基础资料），不走操作的保存/更新
 */
public class CommonRepository {

    public static List<DynamicObject> selectByFilter(QFilter[] filters, String entityName) {
        DynamicObject[] rows = new HRBaseServiceHelper(entityName).loadDynamicObjectArray(filters);
        // A null load result becomes an empty list, and the array is wrapped in a new ArrayList so
        // callers can add or remove rows.
        return rows == null ? new ArrayList<>(0) : new ArrayList<>(Arrays.asList(rows));
    }

    public static DynamicObject selectById(Long id, String entityName) {
        return new HRBaseServiceHelper(entityName).loadDynamicObject(new QFilter("id", "=", id));
    }

    public static DynamicObject generateDynamicObject(String entityName) {
        return new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
    }

    public static void insert(DynamicObject[] objs, String entityName) {
        new HRBaseServiceHelper(entityName).save(objs);
    }

    public static void update(DynamicObject[] objs, String entityName) {
        new HRBaseServiceHelper(entityName).update(objs);
    }
}
