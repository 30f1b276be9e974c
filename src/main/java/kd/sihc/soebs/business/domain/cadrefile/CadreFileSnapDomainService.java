/*
 * Builds point-in-time snapshots of cadre files and records which entity data each snapshot refers
 * to. doCreateCadreFileSnap drives the flow in order: createCadreFileSnap builds unsaved snapshot
 * rows with pre-generated ids, and getMulEntitySnapBOs gathers, per configured entity, the version
 * ids and attachments for each snapshot. The snapshots are then saved, history rows are written
 * through CadreFileSnapHisEntityService, and roster mapping rows are derived from the same BOs. A
 * group key decides which snapshot field links an entity's rows to a snapshot; it comes from a
 * fixed map, from two appointment entities, or from the person-model classification. The other
 * public methods read snapshots or reset their latestver flag.
 */
package kd.sihc.soebs.business.domain.cadrefile;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.enums.PersonModelClassificationEnum;
import kd.sdk.hr.hspm.common.utils.PersonModelUtil;
import kd.sihc.soebs.business.application.service.cadre.CadreFileSnapDataBo;
import kd.sihc.soebs.business.application.service.cadre.CadreFileSnapHisBO;
import kd.sihc.soebs.business.common.utils.FilterUtils;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.GetBaseIdUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class CadreFileSnapDomainService {

    private static final Log log = LogFactory.getLog(CadreFileSnapDomainService.class);

    /**
     * Shared helper for the snapshot entity; every read, save and update of snapshot rows in this
     * class goes through it.
     */
    private static final HRBaseServiceHelper CADRE_FILE_SNAP_HELP = HRBaseServiceHelper.create("soebs_cadrefilesnap");

    private static final CadreFileSnapHisEntityService SNAP_HIS_ENTITY_SERVICE = ServiceFactory.getService(CadreFileSnapHisEntityService.class);

    /**
     * Fixed entity-to-group-key map, consulted first by matchingSpecificity; the group key names
     * the snapshot field that ties an entity's rows to a snapshot, e.g. rows of hrpi_empsuprel are
     * tied through depemp.
     */
    private static final Map<String, String> GROUP_KEY_MAP = Maps.newHashMapWithExpectedSize(5);

    /**
     * Used as group key, query field and filter field for the two appointment entities, which are
     * matched to snapshots by the person's index id rather than by a reference held on the
     * snapshot.
     */
    public static final String PERSON_PERSONINDEXID = "person.personindexid";

    /**
     * Head entities: each snapshot gets exactly one data row for them, taken from the snapshot
     * itself instead of from a query of the entity.
     */
    private static final ImmutableSet<String> CADRE_FILE_MODEL_FIELD;

    static {
        GROUP_KEY_MAP.put("soebs_cadrefile", "cadrefile");
        GROUP_KEY_MAP.put("hrpi_person", "person");
        GROUP_KEY_MAP.put("hrpi_empsuprel", "depemp");
        GROUP_KEY_MAP.put("hrpi_managingscope", "employee");

        CADRE_FILE_MODEL_FIELD = ImmutableSet.of("hrpi_person", "soebs_cadrefile");
    }

    /**
     * Loads only id and createtime; the result is whatever queryOne yields, including when no row
     * matches.
     */
    public DynamicObject getCadreFileSnapById(Long id) {
        return CADRE_FILE_SNAP_HELP.queryOne("id,createtime", new QFilter("id", "=", id).toArray());
    }

    /**
     * Order matters here: the BOs are built while the person field still holds the full person
     * reference, because assembleMainEntities reads person.sourcevid and assembleSubEntities reads
     * person ids from it; only afterwards is the field swapped. Snapshot ids are assigned before
     * the save, so history and roster rows can be built from the same BO list.
     */
    public DynamicObject[] doCreateCadreFileSnap(List<DynamicObject> cadreFileList, Map<Long, CadreFileSnapBO> cadreFileSnapBOMap) {
        // 创建档案信息快照
        List<DynamicObject> cadreFileSnapList = this.createCadreFileSnap(cadreFileList, cadreFileSnapBOMap);
        // 创建档案模型快照
        List<CadreFileSnapHisBO> mulEntitySnapBOs = getMulEntitySnapBOs(cadreFileSnapList);
        // 将快照的person字段替换为人员的历史版本id
        for (DynamicObject cadreFileSnap : cadreFileSnapList) {
            // The person reference is replaced by a bare hrpi_person object whose id is the
            // person's history version id, so the saved snapshot points at that version rather
            // than at the current person.
            Object personId = cadreFileSnap.get("person.sourcevid");
            cadreFileSnap.set("person", null);
            DynamicObject personObj = HRBaseServiceHelper.create("hrpi_person").generateEmptyDynamicObject();
            personObj.set("id", personId);
            cadreFileSnap.set("person", personObj);
        }
        DynamicObject[] snapObjs = (DynamicObject[]) CADRE_FILE_SNAP_HELP.save(cadreFileSnapList.toArray(new DynamicObject[0]));
        // Runs after the snapshot save, so the history rows refer to stored snapshots.
        this.createCadreFileSnapHis(mulEntitySnapBOs);

        // 保存花名册扩展
        Map<String, Map<Long, List<Long>>> rosterEntityMap = this.buildParam(mulEntitySnapBOs);
        // The snapshot list is passed along because one mapping entity filters its rows by each
        // snapshot's depemp id.
        this.saveRosterEntityCnf(rosterEntityMap, cadreFileSnapList);

        return snapObjs;
    }

    /**
     * Groups BOs by entity key, then by snapshot id, and flattens the entity ids of all their data
     * rows. Example: two BOs for entity E and snapshot 10 holding ids [1,2] and [3] give {E: {10:
     * [1,2,3]}}. Head entities contribute one id per snapshot.
     */
    private Map<String, Map<Long, List<Long>>> buildParam(List<CadreFileSnapHisBO> mulEntitySnapBOs) {
        // 根据entityKey分组，映射成每个实体存入快照的快照Id集合，并扁平化
        return mulEntitySnapBOs.stream()
                .collect(Collectors.groupingBy(CadreFileSnapHisBO::getEntityKey,
                        Collectors.groupingBy(CadreFileSnapHisBO::getCadreFileSnapId,
                                Collectors.collectingAndThen(
                                        Collectors.mapping(bo -> bo.getSnapData().stream().map(CadreFileSnapDataBo::getEntityFid).collect(Collectors.toList()),
                                                Collectors.toList()), list -> list.stream().flatMap(Collection::stream).collect(Collectors.toList())
                                )
                        )));
    }

    public DynamicObject[] getRosterEntityConfArr() {
        // The id != 0 filter serves to read every configuration row; each row names a source
        // entity, a mapping entity and an optional comma-separated list of fields to copy.
        return HRBaseServiceHelper.create("soebs_rosterentitycnf").queryOriginalArray("confentity.number,confmappingentity.number,queryfields", new QFilter("id", "!=", 0L).toArray());
    }

    private void saveRosterEntityCnf(Map<String, Map<Long, List<Long>>> rosterEntityMap, List<DynamicObject> cadreFileSnapList) {
        DynamicObject[] rosterEntityConfArr = getRosterEntityConfArr();
        for (DynamicObject rosterEntity : rosterEntityConfArr) {
            String personExtEntityNum = rosterEntity.getString("confentity.number");
            String confMappingEntityNum = rosterEntity.getString("confmappingentity.number");
            String queryFields = rosterEntity.getString("queryfields");
            // Configuration rows whose source entity produced no snapshot data are skipped.
            Map<Long, List<Long>> personCadreFileSnapMap = rosterEntityMap.get(personExtEntityNum);
            if (MapUtils.isNotEmpty(personCadreFileSnapMap)) {
                HRBaseServiceHelper personExtEntityHelper = HRBaseServiceHelper.create(personExtEntityNum);
                HRBaseServiceHelper configMappingHelper = HRBaseServiceHelper.create(confMappingEntityNum);
                List<DynamicObject> rosterMappingEntity;
                // Without queryfields the mapping rows only link snapshot and entity id; with them
                // the source rows are loaded and the listed fields are copied onto each mapping
                // row.
                if (StringUtils.isEmpty(queryFields)) {
                    rosterMappingEntity = buildRosterMappingEntity(personCadreFileSnapMap, configMappingHelper);
                } else {
                    String[] fields = queryFields.split(",");
                    Set<Long> ids = personCadreFileSnapMap.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());
                    DynamicObject[] personExtEntity = personExtEntityHelper.query(queryFields, new QFilter("id", "in", ids).toArray());
                    // Keyed by id so buildRosterMappingEntityExt can find each source row; ids the
                    // query did not return are skipped there.
                    Map<Long, DynamicObject> personExtEntityMap = Arrays.stream(personExtEntity).collect(Collectors.toMap(obj1 -> obj1.getLong("id"), Function.identity()));
                    rosterMappingEntity = buildRosterMappingEntityExt(personCadreFileSnapMap, configMappingHelper, fields, personExtEntityMap, cadreFileSnapList);
                }
                if (CollectionUtils.isNotEmpty(rosterMappingEntity)) {
                    // Every new mapping row is stamped with the current user as creator before
                    // saving.
                    long currUserId = RequestContext.get().getCurrUserId();
                    for (DynamicObject obj : rosterMappingEntity) {
                        obj.set("creator", currUserId);
                    }

                    // 设置appRemove业务单元展示属性
                    if (rosterEntity.getString("confmappingentity.number").contains("soebs_rosterappremoverel")) {
                        setRosterEntityAppRemShowProperty(rosterMappingEntity);
                    }
                    // Saved once per configuration row, so each mapping entity is written in its
                    // own call.
                    configMappingHelper.save(rosterMappingEntity.toArray(new DynamicObject[0]));
                }
            }
        }
    }

    /**
     * 设置业务单元展示属性
     * @param rosterMappingEntity 任免花名内容扩展集合
     */
    private void setRosterEntityAppRemShowProperty(List<DynamicObject> rosterMappingEntity) {
        // 根据快照id进行分组
        Map<Long, List<DynamicObject>> rosterEntityGroupByCadreFileSnapId = rosterMappingEntity.stream().collect(Collectors.groupingBy(obj -> obj.getLong("cadrefilesnap")));

        // 根据是否全部已免职进行分组
        Map<Boolean, Map<Long, List<DynamicObject>>> parRosterEntityGroupByCadreFileSnapId = rosterEntityGroupByCadreFileSnapId.entrySet().stream()
                .collect(Collectors.partitioningBy(entry -> entry.getValue().stream()
                                .noneMatch(obj -> {
                                    // A row counts as not removed when its dismissal date is null
                                    // or equals the system maximum date; the partition key is true
                                    // only when no row of the snapshot is in that state.
                                    Date dismissDate = obj.getDate("dismissdate");
                                    return dismissDate == null || HRDateTimeUtils.getSysMaxDate().equals(dismissDate);
                                }),
                        Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));

        // 存在未免职记录的分组操作
        Map<Long, List<DynamicObject>> rosterEntityGroupByCadreFileSnapIdExistEffectType = parRosterEntityGroupByCadreFileSnapId.get(false);
        // partitioningBy always yields both the true and the false key, so neither get returns
        // null. In this group at least one row is not removed, and each row is shown only when its
        // businessstatus is "1".
        for (List<DynamicObject> rosterEntityGroupCadreFileSnapId : rosterEntityGroupByCadreFileSnapIdExistEffectType.values()) {
            for (DynamicObject rosterEntityObj : rosterEntityGroupCadreFileSnapId) {
                String businessStatus = rosterEntityObj.getString("businessstatus");
                rosterEntityObj.set("show", "1".equals(businessStatus));
            }
        }

        // 都是免职类型的分组操作
        Map<Long, List<DynamicObject>> rosterEntityGroupByCadreFileSnapIdQuitType = parRosterEntityGroupByCadreFileSnapId.get(true);
        for (List<DynamicObject> rosterEntityGroupCadreFileSnapId : rosterEntityGroupByCadreFileSnapIdQuitType.values()) {
            // Every row here has a real dismissal date, so the TreeMap, which rejects null keys,
            // can order them; with reverse order the latest dismissal date comes first.
            TreeMap<Date, List<DynamicObject>> rosterEntityGroupDismissDate = rosterEntityGroupCadreFileSnapId.stream()
                    .collect(Collectors.groupingBy(obj -> obj.getDate("dismissdate"), () -> new TreeMap<>(Comparator.<Date>reverseOrder()), Collectors.toList()));
            setAppRemShowProperty(rosterEntityGroupDismissDate);
        }
    }

    /**
     * Only rows in the first group, the latest dismissal date, get show true; rows sharing that
     * date are all shown. Example: dates D1 later than D2 give the D1 rows true and the D2 rows
     * false.
     */
    private void setAppRemShowProperty(TreeMap<Date, List<DynamicObject>> rosterEntityGroupDismissDate) {
        int i = 0;
        for (List<DynamicObject> rosterEntityCol : rosterEntityGroupDismissDate.values()) {
            for (DynamicObject rosterEntity : rosterEntityCol) {
                rosterEntity.set("show", i == 0);
            }
            i++;
        }
    }

    private List<DynamicObject> buildRosterMappingEntity(
            Map<Long, List<Long>> personCadreFileSnapMap, HRBaseServiceHelper configMappingHelper) {
        // One mapping row per pair of snapshot id and entity id; nothing besides the two links is
        // filled.
        List<DynamicObject> rosterMappingEntity = Lists.newArrayList();
        for (Map.Entry<Long, List<Long>> entry : personCadreFileSnapMap.entrySet()) {
            Long cadreFileSnapId = entry.getKey();
            for (Long cadreFileSnapExtId : entry.getValue()) {
                DynamicObject emptyConfigMappingEntity = configMappingHelper.generateEmptyDynamicObject();
                emptyConfigMappingEntity.set("cadrefilesnap", cadreFileSnapId);
                emptyConfigMappingEntity.set("extentity", cadreFileSnapExtId);
                rosterMappingEntity.add(emptyConfigMappingEntity);
            }
        }
        return rosterMappingEntity;
    }

    /**
     * Like buildRosterMappingEntity, but each row also receives the configured fields copied from
     * its source row.
     */
    private List<DynamicObject> buildRosterMappingEntityExt(
            Map<Long, List<Long>> personCadreFileSnapMap, HRBaseServiceHelper configMappingHelper,
            String[] fields,
            Map<Long, DynamicObject> personExtEntityMap, List<DynamicObject> cadreFileSnapList) {
        // 快照Id和供职内容Id互相映照
        Map<Long, Long> cadreFileSnapDepEmpIdMap = cadreFileSnapList.stream().collect(Collectors.toMap(obj -> obj.getLong("id"), obj -> obj.getLong("depemp_id")));
        // The snapshot-to-depemp map above is used only for the soebs_rosterempposorgrel filter;
        // snapshot ids are freshly generated and unique, so toMap meets no duplicate key.
        List<DynamicObject> rosterMappingEntity = Lists.newArrayList();
        for (Map.Entry<Long, List<Long>> entry : personCadreFileSnapMap.entrySet()) {
            Long cadreFileSnapId = entry.getKey();
            for (Long cadreFileSnapExtId : entry.getValue()) {
                DynamicObject personExtDbEntity = personExtEntityMap.get(cadreFileSnapExtId);
                // Entity ids missing from the queried source rows produce no mapping row.
                if (personExtDbEntity != null) {
                    String entityName = configMappingHelper.getEntityName();
                    // 处理 soebs_rosterempposorgrel 花名册供职内容扩展，只有快照的供职内容Id与扩展数据的供职内容Id相同时才进行存储，否则过滤
                    if ("soebs_rosterempposorgrel".equals(entityName)) {
                        Long cadreFileSnapDepEmpId = cadreFileSnapDepEmpIdMap.get(cadreFileSnapId);
                        // A missing snapshot depemp, or one different from the row's depemp_id,
                        // drops the row, so only the service relation the snapshot was taken for
                        // is kept.
                        if (cadreFileSnapDepEmpId == null || cadreFileSnapDepEmpId != personExtDbEntity.getLong("depemp_id")) {
                            continue;
                        }
                    }
                    DynamicObject emptyConfigMappingEntity = configMappingHelper.generateEmptyDynamicObject();
                    emptyConfigMappingEntity.set("cadrefilesnap", cadreFileSnapId);
                    emptyConfigMappingEntity.set("extentity", cadreFileSnapExtId);
                    // Copies each configured field by the same name, so the mapping entity has to
                    // define every field listed in queryfields.
                    propCopy(fields, personExtDbEntity, emptyConfigMappingEntity);
                    rosterMappingEntity.add(emptyConfigMappingEntity);
                }
            }
        }
        return rosterMappingEntity;
    }

    private void propCopy(String[] fields, DynamicObject personExtDbEntity, DynamicObject emptyConfigMappingEntity) {
        for (String field : fields) {
            emptyConfigMappingEntity.set(field, personExtDbEntity.get(field));
        }
    }

    /**
     * The result holds only entities that have a group key; entity order follows the key set.
     */
    private List<CadreFileSnapHisBO> getMulEntitySnapBOs(List<DynamicObject> cadreFileSnapList) {
        // 干部档案业务快照
        Set<String> headEntityKeys = this.getCadreFileSnapEntityKeys();
        List<CadreFileSnapHisBO> mulEntitySnapBOs = Lists.newArrayListWithCapacity(headEntityKeys.size());

        for (String entityKey : headEntityKeys) {
            // Keys without a group key (not in the fixed map, not an appointment entity, and
            // neither person- nor employee-attached) produce no snapshot data.
            String modelGroupKey = getModelGroupKey(entityKey);

            log.info("CadreFileApplicationService.snapCadreFile modelGroupKey:{}, entitiyKey: {}", modelGroupKey, entityKey);

            // 无法确定分组键的模型不做快照
            if (modelGroupKey == null) {
                continue;
            }

            // 档案头模型字段进行快照数据行录入
            if (this.isCadreFileModelField(entityKey)) {
                // Head entities need no query; each snapshot supplies their id directly.
                assembleMainEntities(cadreFileSnapList, mulEntitySnapBOs, entityKey, modelGroupKey);
                continue;
            }

            // 人员模型字段，需要过滤当前生效版本进行快照数据行录入
            assembleSubEntities(cadreFileSnapList, mulEntitySnapBOs, entityKey, modelGroupKey);
        }
        return mulEntitySnapBOs;
    }

    /**
     * Adds one BO with a single data row per snapshot. For hrpi_person the person's history
     * version id is used; for other head entities it is the group field's value when that is a raw
     * Long, else the id of the referenced object. For soebs_cadrefile that object is the
     * history-version file set by createCadreFileSnap, so its id is the history id.
     */
    private static void assembleMainEntities(List<DynamicObject> cadreFileSnapList, List<CadreFileSnapHisBO> mulEntitySnapBOs, String entityKey, String modelGroupKey) {
        for (DynamicObject cadreFileSnap : cadreFileSnapList) {
            CadreFileSnapHisBO cadreFileSnapHisBO = new CadreFileSnapHisBO();
            cadreFileSnapHisBO.setGroupKey(modelGroupKey);
            cadreFileSnapHisBO.setEntityKey(entityKey);
            cadreFileSnapHisBO.setCadreFileSnapId(cadreFileSnap.getLong("id"));
            // 干部档案、人员信息及其扩展单据体，使用其字段(干部,人员等)id
            Object groupObj = cadreFileSnap.get(modelGroupKey);
            long groupObjHisId;
            // 人员使用历史版本id(sourcevid)
            if ("hrpi_person".equals(entityKey)) {
                groupObjHisId = cadreFileSnap.getLong("person.sourcevid");
            } else {
                if (groupObj instanceof Long) {
                    groupObjHisId = (long) groupObj;
                } else {
                    groupObjHisId = cadreFileSnap.getLong(modelGroupKey + ".id");
                }
            }
            cadreFileSnapHisBO.setSnapData(Lists.newArrayList(new CadreFileSnapDataBo(groupObjHisId)));
            mulEntitySnapBOs.add(cadreFileSnapHisBO);
        }
    }

    private void assembleSubEntities(List<DynamicObject> cadreFileSnapList, List<CadreFileSnapHisBO> mulEntitySnapBOs, String entityKey, String modelGroupKey) {
        String queryFields;

        // Appointment entities are queried, filtered and grouped by person.personindexid; others
        // by the group key's id. Example: for group key employee the ids are read from the
        // snapshot's employee_id, rows are filtered on employee.id and grouped by employee_id.
        if (isAppointRemoveRel(entityKey)) {
            queryFields = PERSON_PERSONINDEXID;
        } else {
            queryFields = modelGroupKey;
        }
        StringBuilder mainEntityGroupKey = new StringBuilder(modelGroupKey);
        if (!isAppointRemoveRel(entityKey)) {
            mainEntityGroupKey.append("_id");
        }
        // Ids are read from each snapshot before the person field is replaced in
        // doCreateCadreFileSnap.
        List<Long> groupKeyIds = cadreFileSnapList.stream()
                .map(obj -> GetBaseIdUtils.getIdFromBase(obj, mainEntityGroupKey.toString()))
                .collect(Collectors.toList());
        String dataFilterKey;
        if (!isAppointRemoveRel(entityKey)) {
            dataFilterKey = modelGroupKey + ".id";
        } else {
            dataFilterKey = PERSON_PERSONINDEXID;
        }
        QFilter dataFilter = new QFilter(dataFilterKey, "in", groupKeyIds);
        // boid is always requested because attachments are looked up by it.
        DynamicObject[] fileModelSubEntities = this.getFileModelSubEntities(entityKey, queryFields + ",boid", dataFilter);
        if (ArrayUtils.isNotEmpty(fileModelSubEntities)) {
            String queryResDataGroupKey = getQueryResDataGroupKey(entityKey, mainEntityGroupKey);
            Map<Long, List<DynamicObject>> modelSubEntities = Arrays.stream(fileModelSubEntities)
                    .collect(Collectors.groupingBy(obj -> obj.getLong(queryResDataGroupKey)));
            // Attachments for all rows are fetched with one call per panel rather than once per
            // snapshot.
            Object[] subEntityBoids = Arrays.stream(fileModelSubEntities).map(obj -> obj.getLong("boid")).toArray();

            // 获取附件(普通屏+建议书)
            Map<String, List<Map<String, Object>>> attachmentMap = AttachmentServiceHelper.getAttachments(entityKey, subEntityBoids, "attachmentpanelap_std", false);
            // 获取附件(注册备案)
            Map<String, List<Map<String, Object>>> attachmentRegMap = Maps.newHashMapWithExpectedSize(16);
            // Stays an empty map except for soecs_cadreprobation, so other entities get no
            // registration attachment ids.
            if (HRStringUtils.equals(entityKey, "soecs_cadreprobation")) {
                attachmentRegMap  = AttachmentServiceHelper.getAttachments(entityKey, subEntityBoids, "attachmentpanelap_reg", false);
            }

            for (DynamicObject cadreFileSnap : cadreFileSnapList) {
                long dataGroupId = cadreFileSnap.getLong(mainEntityGroupKey.toString());
                List<DynamicObject> oneDataSnapIds = modelSubEntities.get(dataGroupId);
                // A snapshot with no matching rows gets no BO at all for this entity.
                if (CollectionUtils.isEmpty(oneDataSnapIds)) {
                    continue;
                }
                CadreFileSnapHisBO cadreFileSnapHisBO = new CadreFileSnapHisBO();
                cadreFileSnapHisBO.setGroupKey(modelGroupKey);
                cadreFileSnapHisBO.setEntityKey(entityKey);
                cadreFileSnapHisBO.setCadreFileSnapId(cadreFileSnap.getLong("id"));
                List<CadreFileSnapDataBo> cadreFileSnapDataBos = Lists.newArrayListWithCapacity(oneDataSnapIds.size());

                // 组装附件
                assembleCadreFileSnapDataBos(attachmentMap, oneDataSnapIds, cadreFileSnapDataBos, attachmentRegMap);

                cadreFileSnapHisBO.setSnapData(cadreFileSnapDataBos);

                mulEntitySnapBOs.add(cadreFileSnapHisBO);
            }
        }
    }

    /**
     * Each queried row becomes one data BO holding its id and boid; attachment lists are looked up
     * by the boid as a string and stored as comma-joined attPkId values, e.g. attachments 7 and 9
     * give "7,9". Rows without attachments leave the ids unset.
     */
    private void assembleCadreFileSnapDataBos(Map<String, List<Map<String, Object>>> attachmentMap, List<DynamicObject> oneDataSnapIds, List<CadreFileSnapDataBo> cadreFileSnapDataBos, Map<String, List<Map<String, Object>>> attachmentRegMap) {
        for (DynamicObject oneDataSnapId : oneDataSnapIds) {
            CadreFileSnapDataBo cadreFileSnapDataBo = new CadreFileSnapDataBo();
            cadreFileSnapDataBo.setEntityFid(oneDataSnapId.getLong("id"));
            long boid = oneDataSnapId.getLong("boid");
            cadreFileSnapDataBo.setEntityFBoid(boid);
            List<Map<String, Object>> attachmentList = attachmentMap.get(String.valueOf(boid));
            if (CollectionUtils.isNotEmpty(attachmentList)) {
                String attachmentIds = attachmentList.stream()
                        .map(attMap -> String.valueOf(attMap.get("attPkId")))
                        .collect(Collectors.joining(","));
                cadreFileSnapDataBo.setAttachmentIds(attachmentIds);
            }

            // 组装注册备案附件
            List<Map<String, Object>> attachmentRegList = attachmentRegMap.get(String.valueOf(boid));
            if (CollectionUtils.isNotEmpty(attachmentRegList)) {
                String attachmentIds = attachmentRegList.stream()
                        .map(attMap -> String.valueOf(attMap.get("attPkId")))
                        .collect(Collectors.joining(","));
                cadreFileSnapDataBo.setAttachmentRegIds(attachmentIds);
            }

            cadreFileSnapDataBos.add(cadreFileSnapDataBo);
        }
    }

    /**
     * Picks the field by which queried rows are grouped, so the groups can be looked up with the
     * value read from each snapshot through the main group key.
     */
    private String getQueryResDataGroupKey(String entityKey, StringBuilder mainEntityGroupKey) {
        String queryResDataGroupKey;
        if (this.isCadreFileModelField(entityKey)) {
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
     * These two entities are linked to snapshots through person.personindexid.
     */
    private boolean isAppointRemoveRel(String entityKey) {
        return "hrpi_appointremoverel".equals(entityKey)
                || "hrpi_empposorgrel".equals(entityKey);
    }

    /**
     * Returns history-version rows for the filtered data. Time-history entities are queried
     * directly for initialized rows that are in effect today, effecting or invalided, and not
     * flagged current. Other entities first find current-version rows with those statuses and then
     * load the rows that their sourcevid points to.
     */
    private DynamicObject[] getFileModelSubEntities(String entityKey, String queryFields, QFilter dataFilter) {
        HRBaseServiceHelper helper = HRBaseServiceHelper.create(entityKey);
        DynamicObject[] fileModelSubEntityObjs;
        if (isTimeHisTemplate(entityKey)) {
            Date date = new Date();
            // 生效中以及已失效的版本
            QFilter dataStatusFilter = new QFilter("datastatus", "in", Arrays.asList(EnumHisDataVersionStatus.EFFECTING.getStatus(), EnumHisDataVersionStatus.INVALIDED.getStatus()));
            QFilter effectDateFilter = new QFilter("bsed", "<=", date);
            QFilter loseEffectDateFilter = new QFilter("bsled", ">=", date);
            QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", '0');
            QFilter initStatusFilter = new QFilter("initstatus", "=", "2");
            fileModelSubEntityObjs = helper.query(queryFields, new QFilter[]{dataFilter, dataStatusFilter, effectDateFilter, loseEffectDateFilter, currentVersionFilter, initStatusFilter});
        } else {
            // 过滤当前版本
            dataFilter.and(FilterUtils.CUR_VER_FILTER);

            // 生效中以及已失效的版本
            QFilter dataStatusFilter = new QFilter("datastatus", "in", Arrays.asList(EnumHisDataVersionStatus.EFFECTING.getStatus(), EnumHisDataVersionStatus.INVALIDED.getStatus()));
            dataFilter.and(dataStatusFilter);

            // Only sourcevid is needed here; the second query loads the referenced versions with
            // the requested fields.
            DynamicObject[] curVerFileModelSubEntities = helper.queryOriginalArray("sourcevid", dataFilter.toArray());
            List<Long> snapIds = Arrays.stream(curVerFileModelSubEntities)
                    .map(obj -> obj.getLong("sourcevid"))
                    .collect(Collectors.toList());
            fileModelSubEntityObjs = helper.query(queryFields, new QFilter("id", "in", snapIds).toArray());
        }
        return fileModelSubEntityObjs;
    }

    /**
     * Recognises time-history entities by a fixed marker in the metadata inherit path; unknown
     * entities or an empty path give false.
     */
    public static boolean isTimeHisTemplate(String pageNumber) {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(pageNumber);
        if (mainEntityType != null) {
            String inheritPath = mainEntityType.getInheritPath();
            if (HRStringUtils.isNotEmpty(inheritPath)) {
                return inheritPath.contains("21YR3KJ5/NUQ");
            }
        }
        return false;
    }

    /**
     * Resolution order: fixed map, then the appointment entities, then person-attached maps to
     * person and employee-attached to employee. Any other classification returns null, which makes
     * getMulEntitySnapBOs skip the entity.
     */
    private String getModelGroupKey(String entityKey) {
        PersonModelClassificationEnum classification = PersonModelUtil.getClassification(entityKey);
        String groupKey;
        groupKey = matchingSpecificity(entityKey);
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

    private String matchingSpecificity(String entityKey) {
        String groupKey = GROUP_KEY_MAP.get(entityKey);
        if (StringUtils.isNotEmpty(groupKey)) {
            return groupKey;
        }
        if (isAppointRemoveRel(entityKey)) {
            groupKey = PERSON_PERSONINDEXID;
        }
        return groupKey;
    }

    /**
     * Loads history-version files by each current file's sourcevid and indexes them by boid,
     * keeping the first on a duplicate boid; each current file is then matched by its own id, so a
     * file's id has to equal the boid of its history version. Ids for all snapshots are generated
     * in one batch and used in list order.
     */
    public List<DynamicObject> createCadreFileSnap(List<DynamicObject> cadreFileList, Map<Long, CadreFileSnapBO> cadreFileSnapBOMap) {
        List<Long> sourceVidList = cadreFileList.stream().map(dynObj -> dynObj.getLong("sourcevid")).collect(Collectors.toList());
        DynamicObject[] hisCadreFileObjs = HRBaseServiceHelper.create("soebs_cadrefile").loadDynamicObjectArray(new QFilter("id", "in", sourceVidList).toArray());
        log.info("CadreFileSnapDomainService.createCadreFileSnap sourceVidList: {}", sourceVidList);
        Map<Long, DynamicObject> hisCadreFileObjMap = Arrays.stream(hisCadreFileObjs).collect(Collectors.toMap(obj -> obj.getLong("boid"), Function.identity(), (k1, k2) -> k1));

        long[] ids = ID.genLongIds(cadreFileList.size());
        int idIndex = 0;
        List<DynamicObject> cadreFileSnapList = Lists.newArrayListWithCapacity(cadreFileList.size());
        for (DynamicObject cadreFile : cadreFileList) {
            long cadreFileId = cadreFile.getLong("id");
            DynamicObject cadreFileSnapObj = CADRE_FILE_SNAP_HELP.generateEmptyDynamicObject();
            // The snapshot takes the file and person references from this history version, while
            // organisation, position and relation fields come from the current file.
            DynamicObject cadreFileHisObj = hisCadreFileObjMap.get(cadreFileId);
            // id
            cadreFileSnapObj.set("id", ids[idIndex++]);
            // 干部档案引用：历史库的干部档案
            cadreFileSnapObj.set("cadrefile", cadreFileHisObj);
            // 初始化状态：已经初始化
            cadreFileSnapObj.set("initstatus", "2");
            // 初始化数据来源
            cadreFileSnapObj.set("initdatasource", "0");

            cadreFileSnapObj.set("org", cadreFile.get("org"));
            // 管理单位
            cadreFileSnapObj.set("manageorg", cadreFile.get("manageorg"));
            cadreFileSnapObj.set("company", cadreFile.get("company"));
            // 行政组织
            cadreFileSnapObj.set("adminorg", cadreFile.get("adminorg"));
            log.info("CadreFileSnapDomainService.createCadreFileSnap cadreFile.adminorg: {}, cadreFileHis.adminorg: {}", cadreFile.get("adminorg"), cadreFileHisObj.get("adminorg"));
            cadreFileSnapObj.set("position", cadreFile.get("position"));
            // 岗位
            cadreFileSnapObj.set("stdposition", cadreFile.get("stdposition"));
            // 职务
            cadreFileSnapObj.set("job", cadreFile.get("job"));
            // 干部标识：干部
            cadreFileSnapObj.set("cadreflag", "1");
            // 干部类别
            cadreFileSnapObj.set("cadrecategory", cadreFile.get("cadrecategory"));
            // 身份类别
            cadreFileSnapObj.set("emprelationtype", cadreFile.get("emprelationtype"));
            // 人员(取历史库档案中的人员)
            cadreFileSnapObj.set("person", cadreFileHisObj.get("person"));
            // 人员信息(取当前档案中的)
            cadreFileSnapObj.set("employee", cadreFile.get("employee"));
            // 员工供职关系
            cadreFileSnapObj.set("depemp", cadreFile.get("depemp"));
            // 干部状态
            cadreFileSnapObj.set("cadrestatus", "2");
            // Removal details come from the BO keyed by the current file id, so the map needs an
            // entry for every file in the list.
            CadreFileSnapBO cadreFileSnapBO = cadreFileSnapBOMap.get(cadreFileId);
            // 创建来源
            cadreFileSnapObj.set("createsource", cadreFileSnapBO.getCreateSource());
            // 新管理单位
            cadreFileSnapObj.set("newmanageorg", cadreFileSnapBO.getNewManagerOrgId());
            // 免职类型
            cadreFileSnapObj.set("quittype", cadreFileSnapBO.getQuitTypeId());
            // 免职原因
            cadreFileSnapObj.set("quitreason", cadreFileSnapBO.getQuitReason());
            // 创建时间
            cadreFileSnapObj.set("createdate", new Date());
            // 免职日期
            cadreFileSnapObj.set("quitdate", HRDateTimeUtils.getNowDate());
            cadreFileSnapList.add(cadreFileSnapObj);
        }
        return cadreFileSnapList;
    }

    /**
     * 获取干部档案关联的所有业务模型key
     * 1、单据体
     * 2、信息组
     */
    public Set<String> getCadreFileSnapEntityKeys() {
        // 业务模板id
        Set<String> infoGroupEntityKeys = SNAP_HIS_ENTITY_SERVICE.getInfoGroupEntityKeys(1777568566262990848L);
        // The file-head keys are added into the set returned for the info groups of one fixed
        // business template, and that set is returned.
        Set<String> fileHeadEntityKeys = SNAP_HIS_ENTITY_SERVICE.getFileHeadEntityKeys();
        infoGroupEntityKeys.addAll(fileHeadEntityKeys);
        return infoGroupEntityKeys;
    }

    public void createCadreFileSnapHis(List<CadreFileSnapHisBO> mulEntitySnapTOs) {
        // Builds history rows from the BOs and saves them in one step.
        List<DynamicObject> cadreFileSnapHis = SNAP_HIS_ENTITY_SERVICE.createCadreFileSnapHis(mulEntitySnapTOs);
        SNAP_HIS_ENTITY_SERVICE.saveCadreFileSnapHis(cadreFileSnapHis);
    }

    /**
     * The two in-filters can pair a file with another file's organisation, so rows are grouped by
     * (file boid, manage org) and only groups whose org equals the org mapped for that boid are
     * reset. Example: with {A: 1, B: 2}, a snapshot of A under org 2 passes both filters but stays
     * unchanged. Matching rows get latestver "0" and are written back in one update.
     */
    public void updateCadreFileSnapLatestVerByIdOrgMap(Map<Long, Long> cadreFileOrgMap) {
        // 根据orgId 和 cadreFileId查出所有档案快照
        QFilter cadreFileFilter = new QFilter("cadrefile.boid", "in", cadreFileOrgMap.keySet());
        QFilter orgFilter = new QFilter("manageorg.id", "in", cadreFileOrgMap.values());

        DynamicObject[] cadreFileSnaps = CADRE_FILE_SNAP_HELP.query("latestver,cadrefile.boid,manageorg", new QFilter[]{cadreFileFilter, orgFilter});

        // 按档案boid和管理单位id分组
        Map<Pair<Long, Long>, List<DynamicObject>> groupFileByBoidAndOrgId = Arrays.stream(cadreFileSnaps)
                .collect(Collectors.groupingBy(obj -> Pair.of(obj.getLong("cadrefile.boid"), obj.getLong("manageorg.id"))));

        List<DynamicObject> updateCadreFileSnapList = Lists.newArrayListWithCapacity(cadreFileOrgMap.size());
        for (Map.Entry<Pair<Long, Long>, List<DynamicObject>> entry : groupFileByBoidAndOrgId.entrySet()) {
            Pair<Long, Long> cadreFileBoidPair = entry.getKey();
            Long cadreFileBoid = cadreFileBoidPair.getLeft();
            Long managerOrgId = cadreFileBoidPair.getRight();
            Long paramOrgId = cadreFileOrgMap.get(cadreFileBoid);
            if (paramOrgId.equals(managerOrgId)) {
                List<DynamicObject> cadreFileSnapList = entry.getValue();
                for (DynamicObject cadreFileSnap : cadreFileSnapList) {
                    cadreFileSnap.set("latestver", "0");
                    updateCadreFileSnapList.add(cadreFileSnap);
                }
            }
        }
        CADRE_FILE_SNAP_HELP.update(updateCadreFileSnapList.toArray(new DynamicObject[0]));
    }

    public void update(List<DynamicObject> objs) {
        CADRE_FILE_SNAP_HELP.update(objs.toArray(new DynamicObject[0]));
    }

    /**
     * Returns only the manage org ids of snapshots whose latestver is "1".
     */
    public DynamicObject[] queryLatestList() {
        QFilter latestVerFilter = new QFilter("latestver", "=", "1");
        return CADRE_FILE_SNAP_HELP.queryOriginalArray("manageorg.id", latestVerFilter.toArray());
    }
}
