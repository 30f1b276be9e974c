/*
 * Implements generic query, insert and update calls for any entity by name, mostly by passing them
 * to CommonRepository. Inserts take one of two paths: one entity key goes straight to
 * CommonRepository.insert, and every other entity goes through the platform "save" operation. That
 * operation runs with options that leave the modification date unchanged and skip data-permission
 * checks. A failed save becomes a KDBizException carrying the operation's message.
 */
package kd.sihc.soebs.business.domain.service.impl;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sihc.soebs.business.domain.repository.common.CommonRepository;
import kd.sihc.soebs.business.domain.service.ICommonDomainService;

import org.apache.commons.collections4.CollectionUtils;

public class CommonDomainServiceImpl implements ICommonDomainService {

    /**
     * 通过过滤条件，查询数据包
     */
    @Override
    public List<DynamicObject> getDynamicObjectListByFilter(QFilter qFilter, String entityName) {
        return CommonRepository.selectByFilter(qFilter.toArray(), entityName);
    }

    @Override
    public DynamicObject getDynamicObjectById(Long id, String entityName) {
        return CommonRepository.selectById(id, entityName);
    }

    /**
     * 批量新增
     */
    @Override
    public void insertDynamicObject(List<DynamicObject> objList, String entityName) {
        // A null or empty list writes nothing and returns quietly.
        if (CollectionUtils.isNotEmpty(objList)) {
            if ("soecadm_apprem".equals(entityName)) {
                // For this entity the save operation and its result check below do not run; rows
                // go straight to the repository insert.
                CommonRepository.insert(objList.toArray(new DynamicObject[0]), entityName);
            } else {
                OperateOption operateOption = OperateOption.create();
                // 不更新主记录的修改时间
                operateOption.setVariableValue("updateModifyDate", "false");
                // 不走数据权限
                operateOption.setVariableValue("skipCheckDataPermission", String.valueOf(true));
                // All rows are saved in one operation call with the options set above.
                OperationResult result = OperationServiceHelper.executeOperate("save", entityName, objList.toArray(new DynamicObject[0]), operateOption);
                if (!result.isSuccess()) {
                    // Failure is raised as an exception rather than returned, so callers only get
                    // back normally when the save succeeded.
                    throw new KDBizException(result.getMessage());
                }
            }
        }
    }

    @Override
    public void updateDynamicObjects(DynamicObject[] objs, String entityName) {
        // No empty check here, unlike insert; the array is passed on as it is.
        CommonRepository.update(objs, entityName);
    }

}
