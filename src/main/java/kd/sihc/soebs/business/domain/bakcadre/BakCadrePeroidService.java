/*
 * Creates, closes, queries, deletes and converts yearly reserve-cadre period records of entity
 * soecs_bakcadreperiod, and keeps the attachments of a cadre's open period in step with form data.
 * Writes go through HisModelController as no-timeline history versions; most reads and the delete
 * go through one shared HRBaseServiceHelper. An "open" period is one whose ideenddate is null, and
 * closing one saves a copy with that date set. copyPeroid and transfromDfModel2Model move data
 * between the period entity and a flattened form model, turning the first reportinfo entry into
 * header fields and back. Both attachment methods first look up the cadre's open current-version
 * period, then remove, update or add attachment records against it.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import com.google.common.collect.Maps;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.util.DateUtils;
import kd.sihc.soebs.common.util.SIHCGeneralHisQFilters;

/**
 * @description 后备干部信息年度信息的service
 */
public class BakCadrePeroidService {

    /**
     * Logger used by closeBakCadrePeroid and deleteNoClosedPeroid to record how many periods they
     * found or deleted.
     */
    private static Log LOG = LogFactory.getLog(BakCadrePeroidService.class);
    /**
     * Shared helper bound to soecs_bakcadreperiod, used by the queries, loads and the delete here;
     * getHelper and transfromDfModel2Model build their own helper for the same entity instead.
     */
    private static HRBaseServiceHelper BAKCADREPEROID_HELPER = new HRBaseServiceHelper("soecs_bakcadreperiod");

    /**
     * 批量新增后备干部信息年度信息数据
     * @param bakcadrePeroids 后备干部信息年度信息数据
     */
    public static HisResponse<VersionChangeRespData> batchCreateBakCadrePeroid(List<DynamicObject> bakcadrePeroids) {
        //设置初始化状态
        bakcadrePeroids.forEach(bakcadrePeroid -> {
            // Every incoming object is marked with initstatus "2" before saving, whatever value it
            // already had.
            bakcadrePeroid.set("initstatus", "2");
            // An existing non-empty initdatasource is kept; only a null or empty one becomes "0".
            if (HRStringUtils.isEmpty(bakcadrePeroid.getString("initdatasource"))) {
                //数据来源为空时设默认值
                bakcadrePeroid.set("initdatasource", "0");
            }
        });
        // The same parameter set is built in createBakCadrePeroid and closeBakCadrePeroid:
        // effective at once, atomic, no event id, saved as a version with no time axis.
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        hisVersionParamBo.setHisDyns(bakcadrePeroids.toArray(new DynamicObject[0]));
        hisVersionParamBo.setEffImmediately(true);
        hisVersionParamBo.setAtomicTrans(true);
        hisVersionParamBo.setEntityNumber("soecs_bakcadreperiod");
        hisVersionParamBo.setOperateType(EnumHisOperateType.NO_TIME_SAVE_VERSION.getType());// 无时间轴
        hisVersionParamBo.setEventId(null);
        // The controller's HisResponse is handed back unchanged, so callers must inspect it for
        // the outcome of the batch.
        return HisModelController.getInstance().noLineTimeHisVersionChange(hisVersionParamBo);
    }

    /**
     * 新增一条后备干部信息年度信息数据
     * @param bakcadrePeroid 后备干部信息数据
     */
    public static HisResponse<VersionChangeRespData> createBakCadrePeroid(DynamicObject bakcadrePeroid) {
        //设置初始化状态
        bakcadrePeroid.set("initstatus", "2");
        // Same defaulting rule as the batch method: only an empty data source is replaced.
        if(HRStringUtils.isEmpty(bakcadrePeroid.getString("initdatasource"))){
            //数据来源为空时设默认值
            bakcadrePeroid.set("initdatasource", "0");
        }
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        // Wraps the single object in a one-element array so it follows the same versioning path as
        // batchCreateBakCadrePeroid.
        hisVersionParamBo.setHisDyns(new DynamicObject[] {bakcadrePeroid});
        hisVersionParamBo.setEffImmediately(true);
        hisVersionParamBo.setAtomicTrans(true);
        hisVersionParamBo.setEntityNumber("soecs_bakcadreperiod");
        hisVersionParamBo.setOperateType(EnumHisOperateType.NO_TIME_SAVE_VERSION.getType());
        hisVersionParamBo.setEventId(null);
        return HisModelController.getInstance().noLineTimeHisVersionChange(hisVersionParamBo);
    }

    /**
     * 关闭人员未结束的后备干部信息年度信息数据，结束时间设为当前时间
     * @param personIds 人员IDs
     * @param appSituation 培养结果，不为空时写入所有培养信息分录
     */
    public static void closeBakCadrePeroid(List<Long> personIds, String appSituation) {
        //找到后备干部年度任职的ID集合
            QFilter bakcadreId = new QFilter("person", "in", personIds);
            // Only open periods (no end date yet) of the given persons are closed; periods that
            // already ended are left alone.
            QFilter endDateNull = new QFilter("ideenddate", "is null", null);
            // Restricting to the current, effective version keeps older versions of the same
            // period from being closed a second time.
            DynamicObject[] peroids = BAKCADREPEROID_HELPER.loadDynamicObjectArray(new QFilter[]{bakcadreId, endDateNull,
                    SIHCGeneralHisQFilters.CURRENTVERSION, SIHCGeneralHisQFilters.EFFECTED});
            LOG.info("closeBakCadrePeroid personids {} relation peroids size {}", personIds.toArray(), peroids.length);
            //更新周期的结束时间
            List<DynamicObject> newVersions = new ArrayList<>(peroids.length);
            Arrays.asList(peroids).forEach(peroid -> {
                // The loaded row is not edited in place; a fresh object is filled from it and
                // saved as a new version.
                DynamicObject newVersion = BAKCADREPEROID_HELPER.generateEmptyDynamicObject();
                //数据copy
                HRDynamicObjectUtils.copy(peroid, newVersion, true);
                // The end date is the current moment, time of day included, taken separately for
                // each period.
                newVersion.set("ideenddate", new Date());
                // The copy keeps the boid of the row it came from, so the saved version is tied to
                // the same business object.
                newVersion.set("boid", peroid.getLong("boid"));
                //写入培养结果
                if ((HRStringUtils.isNotEmpty(appSituation))) {
                    // When appSituation is non-empty, every traininfo entry of the period gets it
                    // as trainresult, overwriting any earlier result.
                    newVersion.getDynamicObjectCollection("traininfo").forEach(train -> {
                        train.set("trainresult",appSituation);
                    });
                }
                newVersions.add(newVersion);
            });
            // With no open periods the versioning call is skipped entirely and nothing is saved.
            if (peroids.length > 0) {
                HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
                hisVersionParamBo.setHisDyns(newVersions.toArray(new DynamicObject[newVersions.size()]));
                hisVersionParamBo.setEffImmediately(true);
                hisVersionParamBo.setAtomicTrans(true);
                hisVersionParamBo.setEntityNumber("soecs_bakcadreperiod");
                hisVersionParamBo.setOperateType(EnumHisOperateType.NO_TIME_SAVE_VERSION.getType());
                hisVersionParamBo.setEventId(null);
                // The response is discarded, so callers of closeBakCadrePeroid receive no result
                // from the save.
                HisModelController.getInstance().noLineTimeHisVersionChange(hisVersionParamBo);
            }
        LOG.info("closeBakCadrePeroid finished size {}", peroids.length);
    }
    /**
     * 按人员（personId）或业务ID（boid）查询当前生效的年度任职信息
     *
     * @param params 查询参数，包含personId或boid
     * @return 年度任职信息，无查询条件时返回空数组
     */
    public static DynamicObject[] queryBakCadrePeroid(Map<String, Object> params) {
        // personId wins over boid: for params {personId: "5", boid: 9} only the person branch runs
        // and boid is ignored.
        if (params.containsKey("personId") && !Objects.isNull(params.get("personId"))) {
            // The person id is first resolved through the hrpi person service to its
            // personindexid, so the query matches every period linked to that person index, not
            // only to this one person id.
            Map<String, Object> personInfo = (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp",
                "hrpi", "IHRPIPersonService", "getPersonBaseInfo",
                new Object[] {Long.parseLong(params.get("personId").toString())});
            // The service result must contain personindexid; its string form is parsed as a long.
            Long personindexid = Long.parseLong(personInfo.get("personindexid").toString());
            QFilter personFilter = new QFilter("person.personindexid", "=", personindexid);
            return  BAKCADREPEROID_HELPER.loadDynamicObjectArray(new QFilter[] {personFilter, SIHCGeneralHisQFilters.CURRENTVERSION,SIHCGeneralHisQFilters.EFFECTED});
        } else if (params.containsKey("boid") && !Objects.isNull(params.get("boid"))) {
            // boid is read through its string form into a BigInteger, so a Long or a numeric
            // String both work as input.
            QFilter peroidFilter = new QFilter("boid", "=", new BigInteger(String.valueOf(params.get("boid"))));
            return  BAKCADREPEROID_HELPER.loadDynamicObjectArray(new QFilter[] {peroidFilter, SIHCGeneralHisQFilters.CURRENTVERSION,SIHCGeneralHisQFilters.EFFECTED});
        } else {
            // With neither key present or both null, an empty array is returned rather than null.
            return new DynamicObject[]{};
        }
    }

    /**
     * 查询人员未结束的年度信息下的培养对象id集合
     * @param personindexid Long
     * @return 培养对象id集合
     */
    public static List<Long> queryBakCadreTrainTargetIds(Long personindexid) {
        //培养对象id集合
        List<Long> traintargetIds = new ArrayList<>(1);
        //根据人员和结束时间条件 查询后备人员
        QFilter personFilter = new QFilter("person.personindexid", "=", personindexid);
        QFilter ideenddateFilter = new QFilter("ideenddate", "is null", null);
        // Only traininfo.traintarget is selected, which is all the loop below reads from each
        // period.
        DynamicObject[] bakcadreperiodDOs = BAKCADREPEROID_HELPER.query("traininfo.traintarget", new QFilter[]{personFilter, ideenddateFilter, SIHCGeneralHisQFilters.CURRENTVERSION,SIHCGeneralHisQFilters.EFFECTED});
        if (bakcadreperiodDOs != null && bakcadreperiodDOs.length > 0) {
            for (DynamicObject bakcadreperiodDO : bakcadreperiodDOs) {
                //得到该后备人员年度信息下的培养对象id
                DynamicObjectCollection traininfos = bakcadreperiodDO.getDynamicObjectCollection("traininfo");
                for (DynamicObject traininfo : traininfos) {
                    // Each training entry is expected to carry a traintarget reference; its id is
                    // added once per entry, so the same target on two entries is listed twice.
                    Long traintarget = traininfo.getDynamicObject("traintarget").getLong("id");
                    traintargetIds.add(traintarget);
                }
            }
        }
        // An empty list is returned when the person has no open, current, effective period.
        return traintargetIds;
    }

    /**
     * 拷贝后备干部年度信息
     *
     * @param peroid 需要拷贝的后备干部年度信息数据
     * @return 拷贝后的后备干部年度信息数据
     */
    public static DynamicObject copyPeroid(DynamicObject peroid){
        // The copy is created as a soebs_addbakcadreperiod object, a different entity from the one
        // the shared helper reads.
        DynamicObject newPeroid = BusinessDataServiceHelper.newDynamicObject("soebs_addbakcadreperiod");
        // recominfo is passed to the copy call, and the recommendation entries are rebuilt one by
        // one below.
        HRDynamicObjectUtils.copy(peroid, newPeroid, Collections.singleton("recominfo"));
        DynamicObjectCollection reportColl = peroid.getDynamicObjectCollection("reportinfo");
        // Only the first reportinfo entry is flattened onto header fields of the copy; further
        // report entries are not carried over.
        if (reportColl.size() > 0) {
            newPeroid.set("idensubject", reportColl.get(0).getString("idensubject"));
            newPeroid.set("reporttype", reportColl.get(0).getString("reporttype"));
            newPeroid.set("reportorg", reportColl.get(0).get("reportorg"));
            newPeroid.set("repdate", reportColl.get(0).getDate("repdate"));
            newPeroid.set("reportdesc", reportColl.get(0).getString("reportdesc"));
            newPeroid.set("baksurvey", reportColl.get(0).getString("baksurvey"));
            newPeroid.set("bakapply", reportColl.get(0).getString("bakapply"));
            newPeroid.set("baktraininfo", reportColl.get(0).getString("baktraininfo"));
            newPeroid.set("bakrecominfo", reportColl.get(0).getString("bakrecominfo"));
            newPeroid.set("bakexamine", reportColl.get(0).getString("bakexamine"));
        }
        DynamicObjectCollection recomColl =  peroid.getDynamicObjectCollection("recominfo");
        if(!recomColl.isEmpty()) {
            DynamicObjectCollection newRecomColl = newPeroid.getDynamicObjectCollection("recominfo");
            recomColl.forEach(dy -> {
                DynamicObject obj = newRecomColl.addNew();
                obj.set("recomdate", dy.get("recomdate"));
                obj.set("recomorgtype", dy.get("recomorgtype"));
                // Recommendation type "1" carries the recommender and organisation as free text,
                // so only the text fields are copied.
                if("1".equals(dy.get("recomorgtype"))){
                    obj.set("recomerout", dy.get("recomerout"));
                    obj.set("recomorgtext", dy.get("recomorgtext"));
                } else{
                    // For other types each reference is copied only if present, and its name is
                    // also written into the matching text field; a null recomer or recomorg leaves
                    // both fields unset.
                    if(null!=dy.get("recomer")){
                        obj.set("recomer", dy.get("recomer"));
                        obj.set("recomerout", dy.getDynamicObject("recomer").getString("name"));
                    }
                    if(null!=dy.get("recomorg")){
                        obj.set("recomorg", dy.get("recomorg"));
                        obj.set("recomorgtext", dy.getDynamicObject("recomorg").getString("name"));
                    }
                }
                obj.set("recomeva", dy.get("recomeva"));
            });
        }
        return newPeroid;
    }

    /**
     * 删除人员未关闭的年度任职数据，每个人员只删除查到的第一条
     *
     * @param personIds 人员表Id集合
     * @return 当前的删除的人员，和他们的创建时间集合
     */
    public static Map<Long,Date> deleteNoClosedPeroid(List<Long> personIds){
        // Maps each person id to the createtime of the period whose boid is deleted for that
        // person.
        Map<Long,Date> result = new HashMap<>(personIds.size());
        QFilter personFilter = new QFilter("person", "in", personIds);
        QFilter endDateNullFilter = new QFilter("ideenddate", "is null", null);
        // Unlike the other open-period queries, this one applies the current-version filter but
        // not the effective one.
        DynamicObject[] dynamicObjects =  BAKCADREPEROID_HELPER.query( "id,boid,person,createtime",
                new QFilter[] {personFilter,endDateNullFilter, SIHCGeneralHisQFilters.CURRENTVERSION});
        List<Long> boids = new ArrayList<>(personIds.size());
        List<Long> haveAddedList = new ArrayList<>(personIds.size());
        Arrays.asList(dynamicObjects).forEach(dynamicObject -> {
            // A person is taken only once: with rows (person 7, boid 100), (person 7, boid 101),
            // (person 8, boid 200), boids becomes [100, 200] and 101 is kept.
            if(!haveAddedList.contains(dynamicObject.getLong("person.id"))){
                boids.add(dynamicObject.getLong("boid"));
                haveAddedList.add(dynamicObject.getLong("person.id"));
                result.put(dynamicObject.getLong("person.id"),dynamicObject.getDate("createtime"));
            }
        });
        // Deleting by boid removes every row sharing each chosen boid, not only the current
        // version that was found.
        int delCount = BAKCADREPEROID_HELPER.deleteByFilter(new QFilter[] {new QFilter("boid", "in", boids)});
        LOG.info("deleteBakCadrePeroid need delete {} ,deleted boversion and dataversion {}", personIds.size(), delCount);
        return result;
    }

    /**
     * 将动态表单上选择人员带过来的中间年度任职信息转成中间年度任职实体表结构的数据
     * @param backFileDyn
     * @param dynamicFromData
     * @return
     */
    public static DynamicObject transfromDfModel2Model(DynamicObject backFileDyn,DynamicObject dynamicFromData){
        // A separate helper for the same entity produces the empty target object.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecs_bakcadreperiod");
        DynamicObject newPeroid = serviceHelper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(dynamicFromData, newPeroid);
        Date startDate = new Date();
        // Formatting today's date to yyyy-MM-dd and parsing it back drops the time of day, giving
        // the fallback start date.
        String localDateStr = DateUtils.getLocalDateStr(startDate, "yyyy-MM-dd");
        Date date = DateUtils.parseDate(localDateStr, "yyyy-MM-dd");
        // The cadre record's validdate is preferred; today's date is used only when validdate is
        // null.
        newPeroid.set("idestartdate", backFileDyn.getDate("validdate") != null ? backFileDyn.getDate("validdate") : date);
        newPeroid.set("bakcadre", backFileDyn.getLong("id"));
        // person, org and manageorg must be set on the cadre record, since their ids are read
        // without null checks.
        newPeroid.set("person", backFileDyn.getDynamicObject("person").getLong("id"));
        newPeroid.set("org", backFileDyn.getDynamicObject("org").getLong("id"));
        newPeroid.set("manageorg", backFileDyn.getDynamicObject("manageorg").getLong("id"));
        DynamicObjectCollection reportColl = newPeroid.getDynamicObjectCollection("reportinfo");
        // The flattened report fields of the form data become one new reportinfo entry, the
        // reverse of the flattening in copyPeroid.
        DynamicObject reportEntry = new DynamicObject(reportColl.getDynamicObjectType());
        reportEntry.set("idensubject", dynamicFromData.get("idensubject"));
        reportEntry.set("reporttype", dynamicFromData.get("reporttype"));
        reportEntry.set("reportorg", dynamicFromData.get("reportorg"));
        reportEntry.set("repdate", dynamicFromData.get("repdate"));
        reportEntry.set("reportdesc", dynamicFromData.get("reportdesc"));
        reportEntry.set("baksurvey", dynamicFromData.get("baksurvey"));
        reportEntry.set("bakapply", dynamicFromData.get("bakapply"));
        reportEntry.set("baktraininfo", dynamicFromData.get("baktraininfo"));
        reportEntry.set("bakrecominfo", dynamicFromData.get("bakrecominfo"));
        reportEntry.set("bakexamine", dynamicFromData.get("bakexamine"));
        reportColl.add(reportEntry);
        if(dynamicFromData.get("traininfo")!=null) {
            DynamicObjectCollection newTrainColl = newPeroid.getDynamicObjectCollection("traininfo");
            // Existing training entries, possibly filled by the earlier copy, are cleared so the
            // form's entries are not added twice.
            newTrainColl.clear();
            DynamicObjectCollection trainColl = dynamicFromData.getDynamicObjectCollection("traininfo");
            trainColl.forEach(dy -> {
                DynamicObject obj = newTrainColl.addNew();
                obj.set("trainmeasure", dy.get("trainmeasure"));
                obj.set("trainresult", dy.get("trainresult"));
                obj.set("traintarget", dy.get("traintarget"));
                obj.set("traindesc", dy.get("traindesc"));
            });
        }
        if(dynamicFromData.get("recominfo")!=null){
            DynamicObjectCollection newRecomColl = newPeroid.getDynamicObjectCollection("recominfo");
            // Cleared for the same reason as traininfo before the form's recommendation entries
            // are added.
            newRecomColl.clear();
            DynamicObjectCollection recomColl = dynamicFromData.getDynamicObjectCollection("recominfo");
            recomColl.forEach(dy -> {
                DynamicObject obj = newRecomColl.addNew();
                obj.set("recomdate",dy.get("recomdate"));
                obj.set("recomorgtype",dy.get("recomorgtype"));
                if("1".equals(dy.get("recomorgtype"))){
                    obj.set("recomerout",dy.get("recomerout"));
                    obj.set("recomorgtext",dy.get("recomorgtext"));
                }else{
                    // For types other than "1" the references are copied as they are, with no name
                    // text filled in, unlike copyPeroid.
                    obj.set("recomer",dy.get("recomer"));
                    obj.set("recomorg",dy.get("recomorg"));
                }
                obj.set("recomeva",dy.get("recomeva"));

            });
        }
        return newPeroid;
    }

    /**
     * 将附件更新到后备干部当前的年度任职上
     * @param bacFileId
     * @param attachmentData
     */
    public static void saveAttachment(Long bacFileId,List<Map<String, Object>> attachmentData){
        // The attachments belong to the cadre's open current-version period, whose entity name and
        // primary key identify them.
        DynamicObject bakCadreDyn = getBakCadrePeroidFromFile(bacFileId);
        String formId = bakCadreDyn.getDataEntityType().getName();
        String appId = EntityMetadataCache.getDataEntityType(formId).getAppId();
        Object pkValue = bakCadreDyn.getPkValue();
        if(attachmentData!=null) {
            HRBaseServiceHelper attachmentServiceHelper = new HRBaseServiceHelper("bos_attachment");
            // Existing attachments are found by entity name and the period key as a string; the
            // lookup is not limited to any panel.
            QFilter qFilter = new QFilter("fbilltype", "=", formId);
            qFilter.and(new QFilter("finterid", "=", String.valueOf(pkValue)));
            DynamicObject[] historyAttachs = attachmentServiceHelper.loadDynamicObjectArray(qFilter.toArray());
            List<DynamicObject> updateAttachs = new ArrayList<>();
            for (DynamicObject hisAttach : historyAttachs) {
                boolean isDelete = true;
                for (Map<String, Object> attach : attachmentData) {
                    // An existing attachment is matched to incoming data by its fnumber equal to
                    // the entry's uid; a match updates its description and names.
                    if (hisAttach.getString("fnumber").equals(attach.get("uid"))) {
                        isDelete = false;
                        hisAttach.set("fdescription", attach.get("description"));
                        hisAttach.set("fattachmentname", attach.get("name"));
                        hisAttach.set("faliasfilename", attach.get("name"));
                        updateAttachs.add(hisAttach);
                    }
                }
                // Existing attachments with no matching uid in the incoming list are removed one
                // by one.
                if (isDelete) {
                    AttachmentServiceHelper.remove(formId, pkValue, hisAttach.getString("fnumber"));
                }
            }
            if (updateAttachs.size() > 0) {
                attachmentServiceHelper.update(updateAttachs.toArray(new DynamicObject[0]));
            }
            // The whole incoming list, matched entries included, is then passed to
            // saveTempAttachments under the key attachmentpanelap.
            Map<String, Object> attachmentMap = Maps.newHashMapWithExpectedSize(1);
            attachmentMap.put("attachmentpanelap", attachmentData);
            AttachmentServiceHelper.saveTempAttachments(formId, pkValue, appId, attachmentMap);
        }else{
            // A null list removes the attachments of the period through the form-and-key overload
            // of remove.
            AttachmentServiceHelper.remove(formId, pkValue);
        }
    }

    /**
     * 根据名称更新后备干部年度任职附件
     * @param achmentpanelName
     * @param bacFileId
     * @param attachmentData
     */
    public static void saveAttachmentByType(String achmentpanelName, Long bacFileId, List<Map<String, Object>> attachmentData) {
        DynamicObject bakCadreDyn = getBakCadrePeroidFromFile(bacFileId);
        String formId = bakCadreDyn.getDataEntityType().getName();
        String appId = EntityMetadataCache.getDataEntityType(formId).getAppId();
        Object pkValue = bakCadreDyn.getPkValue();
        HRBaseServiceHelper attachmentServiceHelper = new HRBaseServiceHelper("bos_attachment");
        QFilter qFilter = new QFilter("fbilltype", "=", formId);
        qFilter.and(new QFilter("finterid", "=", String.valueOf(pkValue)));
        // Unlike saveAttachment, the lookup is limited to the named panel, so other panels'
        // attachments are neither updated nor removed.
        qFilter.and(new QFilter("fattachmentpanel", "=", achmentpanelName));
        DynamicObject[] historyAttachs = attachmentServiceHelper.loadDynamicObjectArray(qFilter.toArray());
        if (attachmentData != null) {
            List<DynamicObject> updateAttachs = new ArrayList<>();
            for (DynamicObject hisAttach : historyAttachs) {
                boolean isDelete = true;
                for (Map<String, Object> attach : attachmentData) {
                    if (hisAttach.getString("fnumber").equals(attach.get("uid"))) {
                        isDelete = false;
                        hisAttach.set("fdescription", attach.get("description"));
                        hisAttach.set("fattachmentname", attach.get("name"));
                        hisAttach.set("faliasfilename", attach.get("name"));
                        updateAttachs.add(hisAttach);
                    }
                }
                if (isDelete) {
                    AttachmentServiceHelper.remove(formId, pkValue, hisAttach.getString("fnumber"));
                }
            }
            if (updateAttachs.size() > 0) {
                attachmentServiceHelper.update(updateAttachs.toArray(new DynamicObject[0]));
            }
            Map<String, Object> attachmentMap = Maps.newHashMapWithExpectedSize(1);
            // The incoming list is saved under the panel name given by the caller.
            attachmentMap.put(achmentpanelName, attachmentData);
            AttachmentServiceHelper.saveTempAttachments(formId, pkValue, appId, attachmentMap);
        }else{
            // A null list removes only this panel's existing attachments, each by its fnumber.
            for (DynamicObject attach : historyAttachs) {
                AttachmentServiceHelper.remove(formId, pkValue,attach.getString("fnumber"));
            }
        }
    }

    /**
     * 根据ID查询当前的后备干部信息下的年度任职
     * @param bakFileId
     * @return
     */
    private static DynamicObject getBakCadrePeroidFromFile(Long bakFileId){
        // Uses an inline iscurrentversion = '1' condition rather than the shared version filters,
        // and has no effective filter.
        QFilter qFilter = new QFilter("iscurrentversion", "=", '1');
        qFilter.and(new QFilter("bakcadre","=",bakFileId).and("ideenddate", "is null", null));
        // Returns a single record with only sourcevid and boid selected, for the open period of
        // the given cadre record.
        return BAKCADREPEROID_HELPER.queryOne("sourcevid,boid",qFilter.toArray());
    }

    /**
     * 根据ID集合查询当前的后备干部信息下的年度任职
     * @param bakFileId
     * @return
     */
    public static DynamicObject[] getBakCadrePeroidsFromFiles(List<Object> bakFileId){
        // Same conditions as getBakCadrePeroidFromFile but for many cadre records at once, loading
        // full objects.
        QFilter qFilter = new QFilter("iscurrentversion", "=", '1');
        qFilter.and(new QFilter("bakcadre","in",bakFileId).and("ideenddate", "is null", null));
        return BAKCADREPEROID_HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * 根据ID查询当前的后备干部的年度任职
     * @param periodId
     * @return
     */
    public static DynamicObject getBakCadrePeriod(Long periodId) {
        // Looks up by primary key with no version or end-date filter, so closed or older versions
        // can also be returned.
        return BAKCADREPEROID_HELPER.queryOne(periodId);
    }


    /**
     * Each call builds a new helper for soecs_bakcadreperiod rather than returning the shared
     * static one.
     */
    public static HRBaseServiceHelper getHelper() {
        return new HRBaseServiceHelper("soecs_bakcadreperiod");
    }
}
