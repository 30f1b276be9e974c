/*
 * Saves and updates a person's education records and their child rows, which hold one row per
 * certificate type, and deletes those rows. It also adjusts the "iscadrehighestdegree" flag ("1"
 * or "0") on the person's other records. Insert and update collect rows into a map from form key
 * to collection, write them with one attacheHandlerService.invokeSaveOrUpdate call, and build an
 * HrpiServiceOperateResult from the returned map. Update also gathers certificate ids to remove,
 * deletes them afterwards, and merges the save and delete change messages so that each person gets
 * one send. The remaining public methods delegate to PereduexpinfoRepository.
 */
package kd.sihc.soebs.business.domain.service.impl.infoclassify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.business.helper.BasedataHelper;
import kd.sdk.hr.hspm.business.helper.HpfsChgexternalrecordQueueHelper;
import kd.sdk.hr.hspm.common.dto.HpfsChgexternalrecordQueueDto;
import kd.sdk.hr.hspm.common.dto.InfoClassifyEntityKeyDTO;
import kd.sdk.hr.hspm.common.enums.PereduexpinfoFieldEnum;
import kd.sdk.hr.hspm.common.result.HrpiServiceOperateResult;
import kd.sdk.hr.hspm.common.utils.PropertyHelper;
import kd.sihc.soebs.business.domain.repository.infoclassify.PereduexpinfoRepository;
import kd.sihc.soebs.business.domain.service.infoclassify.IPereduexpinfoService;

public class PereduexpinfoServiceImpl implements IPereduexpinfoService {

    private static final Log LOGGER = LogFactory.getLog(PereduexpinfoServiceImpl.class);

    private final PereduexpinfoRepository pereduexpinfoRepository = PereduexpinfoRepository.getInstance();

    /**
     * These two enums supply the form keys for education records and certificate rows; the keys
     * name the entries in paramMap and the change-key prefixes.
     */
    private final PereduexpinfoFieldEnum hrpiPereduexpEnum = PereduexpinfoFieldEnum.HRPI_PEREDUEXP;

    private final PereduexpinfoFieldEnum hrpiPereduexpcertEnum = PereduexpinfoFieldEnum.HRPI_PEREDUEXPCERT;

    @Override
    public DynamicObject getPereduexpinfo(Long pereduexpinfoId) {
        return this.pereduexpinfoRepository.getPereduexp(pereduexpinfoId, "");
    }



    /**
     * 获取Pereduexpcert——MAP，按证书类型id分组
     *
     * @param pereduexpId
     */
    @Override
    public Map<Long, DynamicObject> queryMapPereduexpcert(Long pereduexpId) {
        DynamicObject[] pereduexpcertDyArr = this.pereduexpinfoRepository.queryPereduexpcertByPereduexpId(pereduexpId);
        // With no certificates this returns an empty mutable map instead of streaming.
        if (pereduexpcertDyArr.length == 0) {
            return new HashMap<>(16);
        }
        // Rows are keyed by certificate type id; if two rows share a type, the first is kept. For
        // example, rows A and B of type 5 give {5: A}.
        return Arrays.stream(pereduexpcertDyArr).collect(Collectors
                .toMap(pereduexpcertDy -> pereduexpcertDy.getLong(("certtype.id")), pereduexpcertDy -> pereduexpcertDy, (k1, k2) -> k1));
    }

    @Override
    public List<Long> queryCerttype() {
        return pereduexpinfoRepository.queryCerttype();
    }

    @Override
    public DynamicObject[] queryAllCerttype() {
        return pereduexpinfoRepository.queryAllCerttype();
    }

    @Override
    public DynamicObject coverPereduexpinfoToPereduexpcert(DynamicObject dataEntity, Long certtypeId) {
        return this.pereduexpinfoRepository.coverPereduexpinfoToPereduexpcert(dataEntity, certtypeId);
    }

    @Override
    public DynamicObject getPereduexpcertIdByPereduexpIdAndCerttypeId(Long pkId, long certtypeId) {
        // Only the "id" field is requested, so the returned object carries little else.
        return pereduexpinfoRepository.getPereduexpcertByPereduexpIdAndCerttypeId(pkId, certtypeId, "id");
    }

    @Override
    public HrpiServiceOperateResult insertPereduexpinfo(DynamicObject dataEntity) {
        Map<String, DynamicObjectCollection> paramMap = new HashMap<>(16);
        //预先生成id--开始
        dataEntity.set("id", ORM.create().genLongId(this.hrpiPereduexpcertEnum.getFormKey()));
        //预先生成id--结束

        //更新最高学历信息--开始
        List<DynamicObject> updateDyList = insertPereduexpIshighestdegree(dataEntity);
        //更新最高学历信息--结束

        paramMap.put(this.hrpiPereduexpEnum.getFormKey(), this.pereduexpinfoRepository
                .getBatchInvokeUpdateByPereduexp(updateDyList, this.pereduexpinfoRepository.getInvokeSaveByPereduexp(dataEntity)));

        DynamicObjectCollection pereduexpcertDyCollection = this.pereduexpinfoRepository.getInvokeSaveByPereduexpcert(dataEntity);
        // The certificate entry is added only when there are rows, so a record without
        // certificates sends no empty batch.
        if (!pereduexpcertDyCollection.isEmpty()) {
            paramMap.put(this.hrpiPereduexpcertEnum.getFormKey(), this.pereduexpinfoRepository
                    .getInvokeSaveByPereduexpcert(dataEntity));
        }
        Map<String, Object> resultMap = this.attacheHandlerService.invokeSaveOrUpdate(paramMap);
        HrpiServiceOperateResult operateResult = HrpiServiceOperateResult.build(resultMap);
        if (operateResult.isSuccess()) {
            // 将操作结果id写回对象数据包使用
            Long pkId = (Long) operateResult.getDataMapForIds().get(0);
            dataEntity.set("id", pkId);
            LOGGER.info(String.format(Locale.ROOT, "insertPereduexpinfo the id is %s.", pkId));
            //personId 用于创建数据同步消息
            long personId = dataEntity.getLong("person.id");
            // The change message is sent only when the save succeeds; on failure the result is
            // returned and no message is sent.
            HpfsChgexternalrecordQueueHelper.sendCustomerHisNonLineMsgBySavePereduexpinfo(personId,
                    paramMap, pereduexpcertDyCollection, operateResult);
        }
        return operateResult;
    }

    /**
     * 更新最高学历信息
     *
     * @param dataEntity
     * @return 需要更新的学历数据
     */
    private List<DynamicObject> insertPereduexpIshighestdegree(DynamicObject dataEntity) {
        //更新的学历数据集合
        List<DynamicObject> updateDyList = new ArrayList<>();
        long personId = dataEntity.getLong("person.id");
        DynamicObject[] mainPereduexpDyArr = this.pereduexpinfoRepository.queryMainPereduexpByPersonId(personId);
        // When the person has no stored main records, the new one becomes the highest degree,
        // whatever was entered.
        if (mainPereduexpDyArr.length == 0) {
            LOGGER.info("insertPereduexpIshighestdegree. the mainPereduexpDy is null");
            if (PropertyHelper.existProperty(dataEntity, "iscadrehighestdegree")) {
                dataEntity.set("iscadrehighestdegree", "1");
            }
        } else if (PropertyHelper.existProperty(dataEntity, "iscadrehighestdegree")) {
            String ishighestdegree = dataEntity.getString("iscadrehighestdegree");
            // When the new record is flagged "1", every stored main record is flagged "0" and
            // returned so it is saved with it; a "0" entry leaves the others unchanged.
            if (HRStringUtils.equals(ishighestdegree, "1")) {
                Arrays.stream(mainPereduexpDyArr)
                        .forEach(mainPereduexpDy -> {
                            BasedataHelper.setInitData(mainPereduexpDy);
                            mainPereduexpDy.set("iscadrehighestdegree", "0");
                        });
                updateDyList.addAll(Arrays.asList(mainPereduexpDyArr));
            }
        }
        return updateDyList;
    }

    @Override
    public HrpiServiceOperateResult updatePereduexpinfo(Long pkId, DynamicObject dataEntity, Map<String, Boolean> checkChangedMap) {
        // This form key labels the change messages built for both the save and the delete.
        InfoClassifyEntityKeyDTO infoClassifyEntityKeyDTO = InfoClassifyEntityKeyDTO
                .getEntityKeyEnumByFormKey("hspm_pereduexpinfo");

        List<Long> removePereduexpcertIdList = new ArrayList<>();
        // This call also fills removePereduexpcertIdList, as a side effect, with the certificate
        // ids whose rows must be deleted.
        Map<String, DynamicObjectCollection> paramMap = getInvokeSaveOrUpdateParamMap(pkId, dataEntity, checkChangedMap, removePereduexpcertIdList);

        Map<Long, HpfsChgexternalrecordQueueDto> hpfsChgexternalrecordQueueDtoMap = new HashMap<>(16);
        // If nothing changed, no save is made and this default success result stands.
        HrpiServiceOperateResult operateResult = HrpiServiceOperateResult.build(Boolean.TRUE, "");
        if (!paramMap.isEmpty()) {
            Map<String, Object> resultMap = this.attacheHandlerService.invokeSaveOrUpdate(paramMap);
            operateResult = HrpiServiceOperateResult.build(resultMap);
            if (operateResult.isSuccess()) {
                LOGGER.info(String.format(Locale.ROOT, "updatePereduexpinfo the id is %s.", pkId));
                //personId 用于创建数据同步消息
                long personId = dataEntity.getLong("person.id");

                HpfsChgexternalrecordQueueDto hpfsChgexternalrecordQueueDto = HpfsChgexternalrecordQueueHelper
                        .createBatchHisNonLineInsertOrUpdateMsg(personId, paramMap, operateResult, infoClassifyEntityKeyDTO.getFormKey());

                // Keyed by person id so the delete step can merge its messages into the same send.
                hpfsChgexternalrecordQueueDtoMap.put(personId, hpfsChgexternalrecordQueueDto);
            }
        }
        // Deletion runs even after a failed save, but it replaces the result only when the save
        // succeeded, so the first failure is what the caller gets. A failed save is returned even
        // if the delete succeeds; a successful save followed by a failed delete returns the delete
        // failure.
        if (!removePereduexpcertIdList.isEmpty()) {
            HrpiServiceOperateResult deleteResult = deletePereduexpcert(removePereduexpcertIdList, hpfsChgexternalrecordQueueDtoMap);
            if (operateResult.isSuccess()) {
                operateResult = deleteResult;
            }
        } else {
            //无需删除证书时，直接发送合并后的消息
            HpfsChgexternalrecordQueueHelper.mergeRecordAndSend(hpfsChgexternalrecordQueueDtoMap, new HashMap<>(1));
        }
        return operateResult;
    }

    /**
     * 获取调用-保存或更新取用的参数，并收集需要删除的证书id
     *
     * @param pkId
     * @param dataEntity
     * @param checkChangedMap
     * @param removePereduexpcertIdList 需要删除的证书id
     */
    private Map<String, DynamicObjectCollection> getInvokeSaveOrUpdateParamMap(Long pkId, DynamicObject dataEntity, Map<String, Boolean> checkChangedMap, List<Long> removePereduexpcertIdList) {
        Map<String, DynamicObjectCollection> paramMap = new HashMap<>(16);
        String checkChangeKey;
        Boolean checkChangeFlag;
        // Precondition: checkChangedMap must contain the education form key, because a missing
        // entry fails when the Boolean is unboxed.
        if (checkChangedMap.get(this.hrpiPereduexpEnum.getFormKey())) {
            //更新最高学历信息--开始
            List<DynamicObject> updateDyList = updatePereduexpIshighestdegree(pkId, dataEntity);

            //更新最高学历信息--结束
            paramMap.put(this.hrpiPereduexpEnum.getFormKey(), this.pereduexpinfoRepository.getBatchInvokeUpdateByPereduexp(updateDyList, this.pereduexpinfoRepository.getInvokeUpdateByPereduexp(pkId, dataEntity)));
        }

        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        DynamicObject pereduexpcertDy;
        //处理PereduexpCert -- 开始
        List<Long> certtypeIdList = this.queryCerttype();
        for (Long certtypeId : certtypeIdList) {
            // Change keys have the form "<certificate form key>_<type id>", so type 12 is looked
            // up as "<key>_12".
            checkChangeKey = String.join("_", this.hrpiPereduexpcertEnum.getFormKey(), String.valueOf(certtypeId));
            checkChangeFlag = checkChangedMap.get(checkChangeKey);
            // A type with no entry in checkChangedMap is treated as unchanged and skipped.
            if (checkChangeFlag != null && checkChangeFlag) {
                // Each type carries its own operation field, such as "operatetype_12".
                String operateType = dataEntity.getString("operatetype_" + certtypeId);
                // 操作类型 "0" 表示删除
                if (HRStringUtils.isEmpty(operateType) || !HRStringUtils.equals(operateType, "0")) {
                    DynamicObject pereduexpcertDbDy = pereduexpinfoRepository.getPereduexpcertByPereduexpIdAndCerttypeId(pkId, certtypeId, "");
                    // With no stored row for this record and type, a new row is appended;
                    // otherwise the stored row is updated. Both paths add to the one shared
                    // collection.
                    if (HRObjectUtils.isEmpty(pereduexpcertDbDy)) {
                        pereduexpinfoRepository.getInvokeSaveByPereduexpCert(dataEntity, certtypeId, dynamicObjectCollection);
                    } else {
                        pereduexpinfoRepository.getInvokeUpdateByPereduexpCert(pereduexpcertDbDy, dataEntity, certtypeId, dynamicObjectCollection);
                    }

                } else {
                    // The delete branch expects a stored row for this type, and only collects its
                    // id here; the row is removed after the save.
                    pereduexpcertDy = pereduexpinfoRepository.getPereduexpcertByPereduexpIdAndCerttypeId(pkId, certtypeId, "id");
                    long pereduexpcertId = pereduexpcertDy.getLong("id");
                    removePereduexpcertIdList.add(pereduexpcertId);
                    continue;

                }
            }
        }
        //处理PereduexpCert -- 结束

        //PereduexpCert保存--开始
        if (!dynamicObjectCollection.isEmpty()) {
            paramMap.put(this.hrpiPereduexpcertEnum.getFormKey(), dynamicObjectCollection);
        }
        //PereduexpCert保存--结束
        return paramMap;
    }

    /**
     * 更新最高学历信息
     *
     * @param pkId
     * @param dataEntity
     * @return 需要更新的其他学历数据
     */
    private List<DynamicObject> updatePereduexpIshighestdegree(Long pkId, DynamicObject dataEntity) {
        //当前学历设为最高学历时，取消其他学历的最高学历标记；
        //当前学历不是最高学历时，若为唯一学历则设为最高学历，否则在其他学历中无最高学历时，将最晚创建的设为最高学历
        //更新的学历数据集合
        List<DynamicObject> updateDyList = new ArrayList<>();
        long personId = dataEntity.getLong("person.id");
        // This returns all of the person's records, the one being edited included; the partition
        // below separates it by id.
        DynamicObject[] pereduexpDyArr = this.pereduexpinfoRepository.queryHrpiPereduexpByPersonId(personId);
        Map<Boolean, List<DynamicObject>> pereduexpDyListMap = Arrays.stream(pereduexpDyArr)
                .collect(Collectors.partitioningBy(dy -> pkId == dy.getLong("id")));
        // partitioningBy always yields both keys, so this list of the other records is never null,
        // though it may be empty.
        List<DynamicObject> pereduexpDyList = pereduexpDyListMap.get(Boolean.FALSE);
        // When the entity lacks the flag property, no record is changed.
        if (PropertyHelper.existProperty(dataEntity, "iscadrehighestdegree")) {
            String ishighestdegree = dataEntity.getString("iscadrehighestdegree");
            if (HRStringUtils.equals(ishighestdegree, "1")) {
                // If the edited record is now the highest, each other record flagged "1" is
                // cleared to "0" and returned for saving.
                List<DynamicObject> mainPereduexpDyList = pereduexpDyList.stream()
                        .filter(mainpereduexpDy -> HRStringUtils
                                .equals(mainpereduexpDy.getString("iscadrehighestdegree"), "1"))
                        .collect(Collectors.toList());
                if (!(CollectionUtils.isEmpty(mainPereduexpDyList))) {
                    mainPereduexpDyList
                            .forEach(mainPereduexpDy -> {
                                //补全公共字段值
                                BasedataHelper.setInitData(mainPereduexpDy);
                                mainPereduexpDy.set("iscadrehighestdegree", "0");
                            });

                    updateDyList.addAll(mainPereduexpDyList);
                }

            } else if (pereduexpDyList.isEmpty()) {
                //当前学历为该人员唯一的学历记录时，设为最高学历
                dataEntity.set("iscadrehighestdegree", "1");
                LOGGER.info("updatepereduexp. the mainpereduexpDy equals now dy and the pereduexp is only one");

            } else {
                // 判断其他学历中是否已有最高学历
                Optional<DynamicObject> highestDegree = pereduexpDyList.stream().filter(mainpereduexpDy -> HRStringUtils
                        .equals(mainpereduexpDy.getString("iscadrehighestdegree"), "1")).findFirst();
                // If another record already holds "1", nothing changes.
                if (!highestDegree.isPresent()) {
                    // 如果不存在，则使用创建时间最晚的
                    Optional<DynamicObject> first = pereduexpDyList.stream().filter(mainpereduexpDy ->
                            HRStringUtils.equals(mainpereduexpDy.getString("iscadrehighestdegree"),
                                    "0")).sorted(Comparator
                            .comparing(dynamicObject -> dynamicObject.getDate("createtime"),
                                    Comparator.reverseOrder())).findFirst();
                    if (first.isPresent()) {
                        DynamicObject object = first.get();
                        object.set("iscadrehighestdegree", "1");
                        updateDyList.add(object);
                    }
                }
            }
        }
        return updateDyList;
    }

    /**
     * @param pkIdList 需要删除的id
     */
    private HrpiServiceOperateResult deletePereduexpcert(List<Long> pkIdList, Map<Long, HpfsChgexternalrecordQueueDto> pereduexpHpfsChgexternalrecordQueueDtoMap) {
        InfoClassifyEntityKeyDTO infoClassifyEntityKeyDTO = InfoClassifyEntityKeyDTO
                .getEntityKeyEnumByFormKey("hspm_pereduexpinfo");
        // The stored rows are read before deletion so the delete messages can still describe them.
        DynamicObject[] dbDyArr = this.pereduexpinfoRepository.queryHrpiPereduexpcertForPerChg(pkIdList);

        Map<String, Object> resultMap = this.attacheHandlerService
                .invokeDel(pkIdList, this.hrpiPereduexpcertEnum.getFormKey(), Boolean.TRUE);
        HrpiServiceOperateResult operateResult = HrpiServiceOperateResult.build(resultMap);
        if (operateResult.isSuccess()) {
            LOGGER.info(String.format(Locale.ROOT, "deletePereduexpcert the id is %s.", pkIdList));

            Map<Long, HpfsChgexternalrecordQueueDto> pereduexpcertBatchHisNonLineDeleteMsg = HpfsChgexternalrecordQueueHelper
                    .createBatchHisNonLineDeleteMsg(dbDyArr, this.hrpiPereduexpcertEnum.getFormKey(), infoClassifyEntityKeyDTO.getFormKey());
            // The update messages collected earlier are merged in and sent only here. If the
            // delete fails, neither the delete messages nor those update messages are sent.
            HpfsChgexternalrecordQueueHelper.mergeRecordAndSend(pereduexpHpfsChgexternalrecordQueueDtoMap, pereduexpcertBatchHisNonLineDeleteMsg);

        }
        return operateResult;
    }

    /**
     * 根据人员id,查询学历信息数量。
     *
     * @param personId 人员id
     * @return 数量
     */
    @Override
    public int queryExistsByPersonId(long personId) {
        return this.pereduexpinfoRepository.queryExistsByPersonId(personId);
    }

}
