/*
 * Turns reserve cadre file records into saved snapshot rows and records which related records each
 * snapshot covers. createCadreFileSnap builds the snapshot objects in memory with ids already
 * assigned. getMulEntitySnapBOs then walks every snapshot entity key and gathers, per snapshot,
 * the ids, boids and attachment ids of the matching records into CadreFileSnapHisBO objects. Only
 * after that is person swapped for a bare reference and the snapshots saved, before the history
 * rows are built from the BOs. Assembling the soecs_bakcadreperiod key also writes appSituation
 * into the newest period's training rows and updates them.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.enums.PersonModelClassificationEnum;
import kd.sdk.hr.hspm.common.utils.PersonModelUtil;
import kd.sihc.soebs.business.application.service.cadre.CadreFileSnapDataBo;
import kd.sihc.soebs.business.application.service.cadre.CadreFileSnapHisBO;
import kd.sihc.soebs.business.common.utils.FilterUtils;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileSnapBO;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class BakCadreFileSnapDomainService {
    private static final Log log = LogFactory.getLog(BakCadreFileSnapDomainService.class);
    /**
     * Helper for the snapshot entity; it builds the empty snapshot objects and saves the finished
     * ones.
     */
    private static final HRBaseServiceHelper BAKCADRE_FILE_SNAP_HELP = HRBaseServiceHelper.create("soebs_bakcadrefilesnap");
    private static final HRBaseServiceHelper BAKCADRE_PERIOD_HELP = HRBaseServiceHelper.create("soecs_bakcadreperiod");
    /**
     * Supplies the entity key sets that decide what gets snapshotted and turns the assembled BOs
     * into saved history rows.
     */
    private static final BakCadreFileSnapHisEntityService SNAP_HIS_ENTITY_SERVICE =
            ServiceFactory.getService(BakCadreFileSnapHisEntityService.class);
    /**
     * Used as query field, filter key and grouping key for the appoint/remove and employee
     * position-org relation entities, which are matched by person index id instead of by a group
     * field id.
     */
    public static final String PERSON_PERSONINDEXID = "person.personindexid";
    /**
     * Keys treated as main entities: each snapshot gets one BO holding a single referenced id,
     * with no query for sub-records.
     */
    private static final ImmutableSet<String> CADRE_FILE_MODEL_FIELD = ImmutableSet.of("hrpi_person", "soebs_bakcadrefile");

    /**
     * Queries only the id and createtime fields of the snapshot with the given id.
     */
    public DynamicObject getCadreFileSnapById(Long id) {
        return BAKCADRE_FILE_SNAP_HELP.queryOne("id,createtime", new QFilter("id", "=", id).toArray());
    }

    /**
     * Each file's id must have an entry in bakCadreFileSnapBOMap, and its sourcevid must load a
     * stored soebs_bakcadrefile version whose boid equals that id, because createCadreFileSnap
     * reads both without a null check.
     */
    public void doCreateCadreFileSnap(List<DynamicObject> bakCadreFileList, Map<Long, CadreFileSnapBO> bakCadreFileSnapBOMap,
                                      String appSituation) {
        List<DynamicObject> cadreFileSnapList = createCadreFileSnap(bakCadreFileList, bakCadreFileSnapBOMap);

        // Runs before the person swap below because assembleMainEntities reads person.sourcevid
        // from the loaded person object; the snapshot ids it records were already assigned in
        // memory.
        List<CadreFileSnapHisBO> mulEntitySnapBOs = getMulEntitySnapBOs(cadreFileSnapList, appSituation);

        // Replaces the loaded person with an empty hrpi_person object carrying only the person's
        // sourcevid as id, so the saved snapshot points at that person version.
        for (DynamicObject cadreFileSnap : cadreFileSnapList) {
            Object personId = cadreFileSnap.get("person.sourcevid");
            cadreFileSnap.set("person", null);
            DynamicObject personObj = HRBaseServiceHelper.create("hrpi_person").generateEmptyDynamicObject();
            personObj.set("id", personId);
            cadreFileSnap.set("person", personObj);
        }

        BAKCADRE_FILE_SNAP_HELP.save(cadreFileSnapList.toArray(new DynamicObject[0]));
        createCadreFileSnapHis(mulEntitySnapBOs);
    }

    /**
     * Entity keys with no group key are skipped; main-entity keys get one BO per snapshot, and all
     * other keys are queried for their related records.
     */
    private List<CadreFileSnapHisBO> getMulEntitySnapBOs(List<DynamicObject> bakCadreFileSnapList, String appSituation) {
        Set<String> headEntityKeys = getCadreFileSnapEntityKeys();
        List<CadreFileSnapHisBO> mulEntitySnapBOs = Lists.newArrayListWithCapacity(headEntityKeys.size());
        for (String entityKey : headEntityKeys) {

            String modelGroupKey = getModelGroupKey(entityKey);
            log.info("CadreFileApplicationService.snapCadreFile modelGroupKey:{}, entitiyKey: {}",
                    modelGroupKey, entityKey);
            if (modelGroupKey == null) {
                continue;
            }

            if (isCadreFileModelField(entityKey)) {
                assembleMainEntities(bakCadreFileSnapList, mulEntitySnapBOs, entityKey, modelGroupKey);
                continue;
            }
            assembleSubEntities(bakCadreFileSnapList, mulEntitySnapBOs, entityKey, modelGroupKey, appSituation);
        }
        return mulEntitySnapBOs;
    }

    /**
     * Adds one BO per snapshot holding the single id for the given main entity. For hrpi_person
     * the id is person.sourcevid. If the group field holds a raw Long, that value is used;
     * otherwise the id is read through the reference. For example, soebs_bakcadrefile maps to
     * group key "bakcadrefile", which holds the history object, so "bakcadrefile.id" is read.
     */
    public static void assembleMainEntities(List<DynamicObject> cadreFileSnapList, List<CadreFileSnapHisBO> mulEntitySnapBOs, String entityKey, String modelGroupKey) {
        for (DynamicObject cadreFileSnap : cadreFileSnapList) {
            CadreFileSnapHisBO cadreFileSnapHisBO = new CadreFileSnapHisBO();
            cadreFileSnapHisBO.setGroupKey(modelGroupKey);
            cadreFileSnapHisBO.setEntityKey(entityKey);
            cadreFileSnapHisBO.setCadreFileSnapId(cadreFileSnap.getLong("id"));
            Object groupObj = cadreFileSnap.get(modelGroupKey);
            long groupObjHisId;
            if ("hrpi_person".equals(entityKey)) {
                groupObjHisId = cadreFileSnap.getLong("person.sourcevid");
            } else if (groupObj instanceof Long) {
                groupObjHisId = (Long) groupObj;
            } else {
                groupObjHisId = cadreFileSnap.getLong(modelGroupKey + ".id");
            }
            cadreFileSnapHisBO.setSnapData(Lists.newArrayList(new CadreFileSnapDataBo(groupObjHisId)));
            mulEntitySnapBOs.add(cadreFileSnapHisBO);
        }
    }

    /**
     * Queries all records of one entity that belong to any of the snapshots in a single call,
     * fetches their attachments in a single call, then builds one BO per snapshot that has
     * matches. For group key "employee": the query fields are "id,employee,boid", each snapshot's
     * value comes from "employee_id", and the filter is "employee.id in (those values)".
     */
    private void assembleSubEntities(List<DynamicObject> cadreFileSnapList, List<CadreFileSnapHisBO> mulEntitySnapBOs,
                                     String entityKey, String modelGroupKey, String appSituation) {
        String queryFields;
        if (isAppointRemoveRel(entityKey)) {
            queryFields = PERSON_PERSONINDEXID;
        } else {
            queryFields = "id," + modelGroupKey;
        }
        // For the relation entities the key stays person.personindexid and is read straight off
        // the snapshot; for others "_id" is appended to read the raw foreign id.
        StringBuilder mainEntityGroupKey = new StringBuilder(modelGroupKey);
        if (!isAppointRemoveRel(entityKey)) {
            mainEntityGroupKey.append("_id");
        }
        List<?> groupKeyIds = cadreFileSnapList.stream().map(obj -> obj.getLong(mainEntityGroupKey.toString())).collect(Collectors.toList());
        String dataFilterKey;
        if (!isAppointRemoveRel(entityKey)) {
            dataFilterKey = modelGroupKey + ".id";
        } else {
            dataFilterKey = PERSON_PERSONINDEXID;
        }
        QFilter dataFilter = new QFilter(dataFilterKey, "in", groupKeyIds);
        // boid is added to the query because attachments are looked up and stored by boid.
        DynamicObject[] fileModelSubEntities = getFileModelSubEntities(entityKey, queryFields + ",boid", dataFilter);
        if (ArrayUtils.isNotEmpty(fileModelSubEntities)) {
            // Results are grouped under the same key whose value was read from each snapshot, so
            // modelSubEntities.get(dataGroupId) below finds that snapshot's records.
            String queryResDataGroupKey = getQueryResDataGroupKey(entityKey, mainEntityGroupKey);
            Map<Long, List<DynamicObject>> modelSubEntities = Arrays.stream(fileModelSubEntities)
                    .collect(Collectors.groupingBy(obj -> obj.getLong(queryResDataGroupKey)));

            Object[] subEntityBoids = Arrays.stream(fileModelSubEntities).map(obj -> obj.getLong("boid")).toArray();
            List<Map> allAttachmentList = new ArrayList<>();
            // Returns attachments for every boid in one map keyed by the boid as a string, taken
            // from the attachment panel of the entity's form.
            Map<String, List<Map<String, Object>>> attachmentMap =
                    AttachmentServiceHelper.getAttachments(entityKey, subEntityBoids, "attachmentpanelap_std", false);
            allAttachmentList.add(attachmentMap);

            for (DynamicObject cadreFileSnap : cadreFileSnapList) {
                long dataGroupId = cadreFileSnap.getLong(mainEntityGroupKey.toString());
                List<DynamicObject> oneDataSnapIds = modelSubEntities.get(dataGroupId);
                // For reserve cadre periods, reloads the matched periods, sorts them newest
                // createtime first, sets trainresult on each training row of only the newest to
                // appSituation, then updates the whole sorted array. This runs once for each
                // snapshot that has matches.
                if ("soecs_bakcadreperiod".equals(entityKey) && CollectionUtils.isNotEmpty(oneDataSnapIds)) {
                    List<Long> ids = oneDataSnapIds.stream().map(obj -> obj.getLong("id"))
                            .collect(Collectors.toList());
                    QFilter id = new QFilter("id", "in", ids);
                    DynamicObject[] bakCadrePeriods = BAKCADRE_PERIOD_HELP.query("traininfo,traininfo.trainresult,createtime",
                            new QFilter[]{id});
                    DynamicObject[] dynamicObjects = Arrays.stream(bakCadrePeriods)
                            .sorted(Comparator.comparing(dynamicObject -> dynamicObject.getDate("createtime"), Comparator.reverseOrder()))
                            .toArray(DynamicObject[]::new);
                    if (dynamicObjects.length > 0) {
                        DynamicObject bakCadrePeriod = dynamicObjects[0];
                        if (!HRObjectUtils.isEmpty(bakCadrePeriod.getDynamicObjectCollection("traininfo"))) {
                            DynamicObjectCollection traininfo = bakCadrePeriod.getDynamicObjectCollection("traininfo");
                            if (traininfo.size() > 0) {
                                for (DynamicObject train : traininfo) {
                                    train.set("trainresult", appSituation);
                                }
                            }
                        }
                        BAKCADRE_PERIOD_HELP.update(dynamicObjects);
                    }
                }
                // A snapshot with no related records of this entity gets no BO for it.
                if (CollectionUtils.isEmpty(oneDataSnapIds)) {
                    continue;
                }
                CadreFileSnapHisBO cadreFileSnapHisBO = new CadreFileSnapHisBO();
                cadreFileSnapHisBO.setGroupKey(modelGroupKey);
                cadreFileSnapHisBO.setEntityKey(entityKey);
                cadreFileSnapHisBO.setCadreFileSnapId(cadreFileSnap.getLong("id"));
                List<CadreFileSnapDataBo> cadreFileSnapDataBos = Lists.newArrayListWithCapacity(oneDataSnapIds.size());
                for (DynamicObject oneDataSnapId : oneDataSnapIds) {
                    CadreFileSnapDataBo cadreFileSnapDataBo = new CadreFileSnapDataBo();
                    cadreFileSnapDataBo.setEntityFid(oneDataSnapId.getLong("id"));
                    long boid = oneDataSnapId.getLong("boid");
                    cadreFileSnapDataBo.setEntityFBoid(boid);
                    List<Map<String, Object>> attachmentList = new ArrayList<>(2);
                    for (Map map : allAttachmentList) {
                        // Attachment map keys are boid strings, so the long boid is converted to
                        // look up this record's list.
                        List<Map> attach = (List<Map>) map.get(String.valueOf(boid));
                        if (HRObjectUtils.isEmpty(attach)){
                            continue;
                        }
                        if (attach.size()>0){
                            for (Map attachment : attach) {
                                attachmentList.add((Map<String, Object>) attachment);
                            }
                        }
                    }

                    // Attachment ids are joined with commas; two attachments with attPkId 11 and
                    // 12 give "11,12". Records with no attachments keep the attachment ids unset.
                    if (CollectionUtils.isNotEmpty(attachmentList)) {
                        String attachmentIds =
                                attachmentList.stream().map(attMap -> String.valueOf(attMap.get("attPkId")))
                                        .collect(Collectors.joining(","));
                        cadreFileSnapDataBo.setAttachmentIds(attachmentIds);
                    }
                    cadreFileSnapDataBos.add(cadreFileSnapDataBo);
                }
                cadreFileSnapHisBO.setSnapData(cadreFileSnapDataBos);
                mulEntitySnapBOs.add(cadreFileSnapHisBO);
            }
        }
    }

    /**
     * Main-entity keys group query results by "id"; relation entities group by
     * person.personindexid; all others reuse the key read from the snapshot, such as
     * "employee_id".
     */
    public String getQueryResDataGroupKey(String entityKey, StringBuilder mainEntityGroupKey) {
        String queryResDataGroupKey;
        if (isCadreFileModelField(entityKey)) {
            queryResDataGroupKey = "id";
        } else if (isAppointRemoveRel(entityKey)) {
            queryResDataGroupKey = PERSON_PERSONINDEXID;
        } else {
            queryResDataGroupKey = mainEntityGroupKey.toString();
        }
        return queryResDataGroupKey;
    }

    private boolean isCadreFileModelField(String entityKey) {
        return CADRE_FILE_MODEL_FIELD.contains(entityKey);
    }

    /**
     * True only for the two relation entities that are linked to a snapshot through person index
     * id.
     */
    private boolean isAppointRemoveRel(String entityKey) {
        return "hrpi_appointremoverel".equals(entityKey) || "hrpi_empposorgrel".equals(entityKey);
    }

    /**
     * For entities on the time-based history template, returns versions whose status is effecting
     * or invalided, whose bsed..bsled range contains now, and that match the iscurrentversion and
     * initstatus values. For other entities, it narrows the filter with the current-version
     * filter, reads those records' sourcevid values, and returns the records with those ids, so
     * the caller gets the versions the current records point to.
     */
    public DynamicObject[] getFileModelSubEntities(String entityKey, String queryFields, QFilter dataFilter) {
        HRBaseServiceHelper helper = HRBaseServiceHelper.create(entityKey);
        DynamicObject[] fileModelSubEntityObjs;
        if (isTimeHisTemplate(entityKey)) {
            Date date = new Date();
            QFilter dataStatusFilter = new QFilter("datastatus", "in",
                    Arrays.asList(EnumHisDataVersionStatus.EFFECTING.getStatus(), EnumHisDataVersionStatus.INVALIDED.getStatus()));
            QFilter effectDateFilter = new QFilter("bsed", "<=", date);
            QFilter loseEffectDateFilter = new QFilter("bsled", ">=", date);
            QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", '0');
            QFilter initStatusFilter = new QFilter("initstatus", "=", "2");
            fileModelSubEntityObjs = helper.query(queryFields, new QFilter[]{dataFilter, dataStatusFilter, effectDateFilter,
                    loseEffectDateFilter, currentVersionFilter, initStatusFilter});
        } else {
            dataFilter.and(FilterUtils.CUR_VER_FILTER);
            DynamicObject[] curVerFileModelSubEntities = helper.queryOriginalArray("sourcevid", dataFilter.toArray());
            List<Long> snapIds = Arrays.stream(curVerFileModelSubEntities).map(obj -> obj.getLong("sourcevid"))
                    .collect(Collectors.toList());
            fileModelSubEntityObjs = helper.query(queryFields, new QFilter("id", "in", snapIds).toArray());
        }
        return fileModelSubEntityObjs;
    }

    /**
     * Returns true only when metadata exists for the entity and its inheritance path contains the
     * fixed template marker; unknown entities return false.
     */
    public static boolean isTimeHisTemplate(String pageNumber) {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(pageNumber);
        if (mainEntityType != null) {
            String inheritPath = mainEntityType.getInheritPath();
            if (HRStringUtils.isNotEmpty(inheritPath)) {
                // 继承时序历史模板
                return inheritPath.contains("21YR3KJ5/NUQ");
            }
        }
        return false;
    }

    /**
     * Explicit entity mappings are checked first and win over the classification; for example,
     * hrpi_empsuprel gives "depemp". The two relation entities keep person.personindexid, because
     * none of the later explicit branches match them. Otherwise person-attached models map to
     * "person" and employee-attached models to "employee". Anything else returns null, which makes
     * the caller skip the key.
     */
    public String getModelGroupKey(String entityKey) {
        PersonModelClassificationEnum classification = PersonModelUtil.getClassification(entityKey);
        String groupKey = null;
        if (isAppointRemoveRel(entityKey)) {
            groupKey = PERSON_PERSONINDEXID;
        }
        if ("soebs_bakcadrefile".equals(entityKey)) {
            groupKey = "bakcadrefile";
        } else if ("hrpi_person".equals(entityKey)) {
            groupKey = "person";
        } else if ("hrpi_empsuprel".equals(entityKey)) {
            groupKey = "depemp";
        } else if ("hrpi_managingscope".equals(entityKey)) {
            groupKey = "employee";
        } else if ("soecs_bakcadreperiod".equals(entityKey)) {
            groupKey = "person";
        }

        if (StringUtils.isNotBlank(groupKey)) {
            return groupKey;
        }

        if (PersonModelClassificationEnum.PERATTACHED == classification) {
            groupKey = "person";
        }
        if (PersonModelClassificationEnum.EMPATTACHED == classification) {
            groupKey = "employee";
        }
        return groupKey;
    }

    /**
     * Loads the history versions named by each file's sourcevid and indexes them by boid, keeping
     * the first on duplicate boids. Each snapshot then takes bakcadrefile and person from the
     * history version and org, position, employee and expiry fields from the current file. Status
     * fields get fixed values; invaliddate, createdate and quitdate are set to now; createsource,
     * exittype and reason come from the BO for that file id.
     */
    public List<DynamicObject> createCadreFileSnap(List<DynamicObject> bakCadreFileList,
                                                   Map<Long, CadreFileSnapBO> bakCadreFileSnapBOMap) {
        List<Long> sourceVidList = bakCadreFileList.stream().map(dynObj -> dynObj.getLong("sourcevid")).collect(Collectors.toList());
        DynamicObject[] hisCadreFileObjs = HRBaseServiceHelper.create("soebs_bakcadrefile")
                .loadDynamicObjectArray(new QFilter("id", "in", sourceVidList).toArray());
        log.info("CadreFileSnapDomainService.createCadreFileSnap sourceVidList: {}", sourceVidList);
        Map<Long, DynamicObject> hisCadreFileObjMap =
                Arrays.stream(hisCadreFileObjs).collect(Collectors.toMap(obj -> obj.getLong("boid"), Function.identity(), (k1, k2) -> k1));
        // Ids are generated in one batch before saving, so the BOs built afterwards can already
        // reference each snapshot id.
        long[] ids = ID.genLongIds(bakCadreFileList.size());
        int idIndex = 0;
        List<DynamicObject> cadreFileSnapList = Lists.newArrayListWithCapacity(bakCadreFileList.size());
        for (DynamicObject cadreFile : bakCadreFileList) {
            long cadreFileId = cadreFile.getLong("id");
            DynamicObject bakCadreFileSnapObj = BAKCADRE_FILE_SNAP_HELP.generateEmptyDynamicObject();
            DynamicObject cadreFileHisObj = hisCadreFileObjMap.get(cadreFileId);
            bakCadreFileSnapObj.set("id", ids[idIndex++]);
            bakCadreFileSnapObj.set("bakcadrefile", cadreFileHisObj);
            bakCadreFileSnapObj.set("initstatus", "2");
            bakCadreFileSnapObj.set("initdatasource", "0");
            bakCadreFileSnapObj.set("org", cadreFile.get("org"));
            bakCadreFileSnapObj.set("manageorg", cadreFile.get("manageorg"));
            bakCadreFileSnapObj.set("company", cadreFile.get("company"));
            bakCadreFileSnapObj.set("adminorg", cadreFile.get("adminorg"));
            log.info("CadreFileSnapDomainService.createCadreFileSnap cadreFile.adminorg: {}, cadreFileHis.adminorg: {}",
                    cadreFile.get("adminorg"), cadreFileHisObj.get("adminorg"));
            bakCadreFileSnapObj.set("position", cadreFile.get("position"));
            bakCadreFileSnapObj.set("job", cadreFile.get("job"));
            bakCadreFileSnapObj.set("stdposition", cadreFile.get("stdposition"));
            bakCadreFileSnapObj.set("isbakcadre", "1");
            bakCadreFileSnapObj.set("person", cadreFileHisObj.get("person"));
            bakCadreFileSnapObj.set("employee", cadreFile.get("employee"));
            bakCadreFileSnapObj.set("depemp", cadreFile.get("depemp"));
            bakCadreFileSnapObj.set("expdate", cadreFile.get("expdate"));
            bakCadreFileSnapObj.set("expstatus", cadreFile.get("expstatus"));
            bakCadreFileSnapObj.set("delayreason", cadreFile.get("delayreason"));
            bakCadreFileSnapObj.set("bakcadrestatus", "2");
            bakCadreFileSnapObj.set("filestatus", -1);
            bakCadreFileSnapObj.set("validdate", cadreFile.get("validdate"));
            bakCadreFileSnapObj.set("invaliddate", new Date());
            CadreFileSnapBO cadreFileSnapBO = bakCadreFileSnapBOMap.get(cadreFileId);
            bakCadreFileSnapObj.set("createsource", cadreFileSnapBO.getCreateSource());
            // 离退信息
            bakCadreFileSnapObj.set("exittype", cadreFileSnapBO.getQuitTypeId());
            bakCadreFileSnapObj.set("reason", cadreFileSnapBO.getQuitReason());
            bakCadreFileSnapObj.set("createdate", new Date());
            bakCadreFileSnapObj.set("quitdate", new Date());
            cadreFileSnapList.add(bakCadreFileSnapObj);
        }
        return cadreFileSnapList;
    }

    /**
     * Combines the info-group keys for a fixed group id with the file head keys and three fixed
     * keys; since it is a Set, duplicates collapse.
     */
    public Set<String> getCadreFileSnapEntityKeys() {
        Set<String> infoGroupEntityKeys = SNAP_HIS_ENTITY_SERVICE.getInfoGroupEntityKeys(1789042322663604224L);
        Set<String> fileHeadEntityKeys = SNAP_HIS_ENTITY_SERVICE.getFileHeadEntityKeys();
        infoGroupEntityKeys.addAll(fileHeadEntityKeys);
        infoGroupEntityKeys.add("hrpi_pereduexp");
        infoGroupEntityKeys.add("soecs_bakcadreperiod");
        infoGroupEntityKeys.add("soecs_cafilenontsprop");
        return infoGroupEntityKeys;
    }

    /**
     * Builds the history rows from the BOs and saves them, so the snapshots they reference must
     * already be saved.
     */
    public void createCadreFileSnapHis(List<CadreFileSnapHisBO> mulEntitySnapTOs) {
        List<DynamicObject> cadreFileSnapHis = SNAP_HIS_ENTITY_SERVICE.createCadreFileSnapHis(mulEntitySnapTOs);
        SNAP_HIS_ENTITY_SERVICE.saveCadreFileSnapHis(cadreFileSnapHis);
    }
}
