/*
 * Links each cadre file record to the person's highest-degree education row and to the person's
 * current contact row, then saves the records. With no records given, sync loads every
 * current-version record whose business status is "1". updateEdu and updatePerContact only set
 * fields on the in-memory objects, so the single update call must come after both.
 * invokeHisModelService and getCloneDataForHisModel form a separate path: they clone records under
 * fresh ids and submit them to the history model as a save-version change inside a transaction.
 */
package kd.sihc.soebs.business.domain.cadrefile.test;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.util.PropUtils;

import org.apache.commons.lang3.ArrayUtils;

public class CadreFileSyncDomainService {

    /**
     * Only its entity name is read, to tag the history-model request. sync creates its own helpers
     * for loading and saving.
     */
    private static final HRBaseServiceHelper REPOSITORY = HRBaseServiceHelper.create("soebs_cadrefile");

    public void sync() {
        // Passing null sends sync down the branch that loads all qualifying records.
        sync(null);
    }

    public void sync(DynamicObject[] cadreFileDOArr) {

        // A null array and an explicitly passed empty array both fall through to loading every
        // current-version record with business status "1".
        if (ArrayUtils.isEmpty(cadreFileDOArr)) {
            QFilter curVerFilter = new QFilter("iscurrentversion", QCP.equals, "1");
            QFilter busFilter = new QFilter("businessstatus", QCP.equals, "1");
            cadreFileDOArr = HRBaseServiceHelper.create("soebs_cadrefile")
                    .loadDynamicObjectArray(new QFilter[]{curVerFilter, busFilter});
        }

        // Neither updater persists anything. Changes reach the database only through the update on
        // the next lines, so reordering them would save stale values.
        updateEdu(cadreFileDOArr);
        updatePerContact(cadreFileDOArr);
        HRBaseServiceHelper.create("soebs_cadrefile").update(cadreFileDOArr);

    }

    private static void updatePerContact(DynamicObject[] cadreFileDOArr) {

        // Duplicate person ids are harmless here because they only feed an IN filter.
        List<Long> personIdList = Arrays.stream(cadreFileDOArr)
                .map(dy -> dy.getLong(PropUtils.getIdDot("person")))
                .collect(Collectors.toList());

        HRBaseServiceHelper perContactHelper = HRBaseServiceHelper.create("hrpi_percontact");

        DynamicObject[] perContactDOArr = perContactHelper.queryOriginalArray("id,person", new QFilter[]{
                new QFilter("iscurrentversion", QCP.equals, '1'),
                new QFilter("person", QCP.in, personIdList)});

        // The merge function keeps the first contact row when a person has several current ones.
        // Without it, toMap would throw IllegalStateException on the repeated key.
        Map<Long, Long> perContactMap = Arrays.stream(perContactDOArr)
                .collect(Collectors.toMap(dy -> dy.getLong("person"), dy -> dy.getLong("id"), (v1, v2) -> v1));

        for (DynamicObject cadreFileDO : cadreFileDOArr) {
            long personId = cadreFileDO.getLong(PropUtils.getIdDot("person"));
            Long perContactId = perContactMap.get(personId);
            // A person with no current contact row keeps whatever percontact value the record
            // already had; it is not cleared.
            if (perContactId != null) {
                cadreFileDO.set("percontact", perContactId);
            }
        }

    }

    /**
     * An empty or null list returns before any transaction is opened.
     */
    private static void invokeHisModelService(List<DynamicObject> dynamicObjectList) {
        if (CollectionUtils.isEmpty(dynamicObjectList)) {
            return;
        }
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        // Each record is replaced by a clone, so the caller's objects are never the ones
        // versioned.
        hisVersionParamBo.setHisDyns(
                dynamicObjectList.stream().map(CadreFileSyncDomainService::getCloneDataForHisModel).toArray(DynamicObject[]::new));
        hisVersionParamBo.setEffImmediately(true);
        hisVersionParamBo.setAtomicTrans(true);
        hisVersionParamBo.setEntityNumber(REPOSITORY.getEntityName());
        hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
        hisVersionParamBo.setEventId(null);
        // Any exception inside marks this transaction handle for rollback and is rethrown. That
        // includes a non-success response, or a null response rejected by requireNonNull.
        try (TXHandle txHandle = TX.required("invokeHisModelService")) {
            try {
                final HisResponse<VersionChangeRespData> response = HisModelController.getInstance().hisVersionChange(hisVersionParamBo);
                // Any code other than the success code becomes a KDBizException carrying the
                // service's error message. The catch below then turns it into a rollback.
                if(!(HRStringUtils.equals(Objects.requireNonNull(response).getCode(), EnumResponseCode.SUCCESS.getCode()))){
                    throw new KDBizException(String.format(Locale.ROOT,"invoke hisChangeService error：%s",response.getErrorMessage()));
                }
            } catch (Exception exception) {
                txHandle.markRollback();
                throw exception;
            }
        }
    }

    /**
     * 申明为静态方法
     *
     * @param dynamicObject 原始对象
     * @return 生成新的对象
     */
    private static DynamicObject getCloneDataForHisModel(DynamicObject dynamicObject) {
        // The clone is an empty object of the same entity type, filled by copying the source. It
        // gets a new ORM-generated id and a null sourcevid, so it is saved as a new row rather
        // than overwriting the source.
        String entityName = dynamicObject.getDataEntityType().getName();
        DynamicObject clone = new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(dynamicObject, clone, true);
        clone.set("sourcevid", null);
        clone.set("id", ORM.create().genLongId(entityName));
        return clone;
    }

    private static void updateEdu(DynamicObject[] cadreFileDOArr) {

        // The map has no merge function, so the same record id appearing twice in the array throws
        // IllegalStateException.
        Map<Long, Long> idPersonIdMap = Arrays.stream(cadreFileDOArr)
                .collect(Collectors.toMap(obj -> obj.getLong("id"), obj -> obj.getLong("person_id")));

        QFilter personFilter = new QFilter("person.id", QCP.in, idPersonIdMap.values());
        // Only education rows flagged as the highest degree are fetched.
        QFilter highFilter = new QFilter("ishighestdegree", QCP.equals, "1");

        DynamicObject[] education = HRBaseServiceHelper.create("hrpi_pereduexp").query("person,id", new QFilter[]{personFilter, highFilter});

        // When a person has more than one highest-degree row, the first one returned wins.
        Map<Long, Long> personEduMap = Arrays.stream(education)
                .collect(Collectors.toMap(obj -> obj.getLong("person_id"), obj -> obj.getLong("id"), (k1, k2) -> k1));

        for (DynamicObject obj : cadreFileDOArr) {
            long personId = obj.getLong("person_id");
            Long highEduId = personEduMap.get(personId);
            // A person without a highest-degree row keeps the existing eduexp value.
            if (highEduId != null) {
                obj.set("eduexp", highEduId);
            }
        }

    }

}
