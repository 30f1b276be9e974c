/*
 * Declares reads of dynamic objects of a named entity, by one filter or by id, and batch inserts
 * and updates of such objects.
 */
package kd.sihc.soebs.business.domain.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 通用数据读写领域服务
 */
public interface ICommonDomainService {

    List<DynamicObject> getDynamicObjectListByFilter(QFilter qFilter, String entityName);

    DynamicObject getDynamicObjectById(Long id, String entityName);

    void insertDynamicObject(List<DynamicObject> objList, String entityName);

    void updateDynamicObjects(DynamicObject[] objs, String entityName);
}
