/*
 * Manages reserve-cadre to-do records in the soebs_bakcadretodolist entity, keyed by the person's
 * personindexid and by operatestatus, where "1" marks a pending item. create writes new pending
 * items and, in the same transaction, moves the same people's older pending items to status "4";
 * invalidTodo performs that move on its own. Pending items can then be bound to a removal
 * application, filled with post-change org data, marked done ("2") through finishTodo or
 * quitFinishTodo, or ignored. Ignoring pushes the item's after* org fields onto the person's
 * current reserve cadre file, which is then saved as a new version through the history model
 * service.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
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
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soebs.common.constants.bakcadre.BakCadreTodoListConstants;
import kd.sihc.soebs.common.constants.dto.request.BakCadreInfoPreDTO;
import kd.sihc.soebs.common.enums.CadreTodoListOperateStatus;
import kd.sihc.soebs.common.util.PropUtils;

/**
 * @desc: 后备干部待办
 */
public class BakCadreTodoListDomainService implements BakCadreTodoListConstants {

    /**
     * Shared repository for the to-do entity; every to-do query, load and save in this class goes
     * through it, while cadre files use their own helper.
     */
    private static final HRBaseServiceHelper REPOSITORY = new HRBaseServiceHelper("soebs_bakcadretodolist");
    /**
     * Eagerly created instance returned by getInstance; the class keeps no per-call state in
     * fields, so one instance serves all callers.
     */
    private static final BakCadreTodoListDomainService SERVICE = new BakCadreTodoListDomainService();

    public static BakCadreTodoListDomainService getInstance(){
        return SERVICE;
    }
    private static final Log LOG = LogFactory.getLog(CadreFileDomainServiceImpl.class);


    public void create(List<Map<String, Object>> paramList) {
        LOG.info("BakCadreTodoList_create param:{}", paramList);
        if (CollectionUtils.isEmpty(paramList)) {
            return;
        }
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        // Person keys for every param, in param order; a param with neither a pid nor a
        // DynamicObject person contributes 0.
        List<Long> pidList = paramList.stream().map(this::getPersonIndexIdFromParam).collect(Collectors.toList());
        // 获取待办中已经有的待处理待办,来做作废处理
        final String q = String.join(",", "operatestatus", "person", "eventsource", "modifier", "modifytime", "person");
        // Loads these people's pending items once, before the loop, so each param is matched in
        // memory instead of by a query per row.
        DynamicObject[] alreadyDOArr = REPOSITORY.query(q
            , new QFilter[]{new QFilter("person.personindexid", "in", pidList),
                new QFilter("operatestatus", "=", "1")});
        List<DynamicObject> dynamicObjectList = new ArrayList<>(paramList.size());
        List<DynamicObject> alreadyDOList = new ArrayList<>(alreadyDOArr.length);
        // Ids are allocated in one batch, one per param; i advances once per loop, so the k-th
        // param gets idArr[k].
        long[] idArr = ORM.create().genLongIds(REPOSITORY.getEntityName(), paramList.size());
        int i = 0;
        for (Map<String, Object> param : paramList) {
            // 获取key为pid的值,如果没有值,取person的personindexid
            final long pid = getPersonIndexIdFromParam(param);
            // Every pending item of this person is moved to status "4" and queued for update; if
            // two params carry the same pid, the same record is queued once per param.
            Arrays.stream(alreadyDOArr)
                    .filter(dy -> dy.getLong("person.personindexid") == pid)
                    .forEach(dynamicObject -> {
                        LOG.info("BakCadreTodoList_create_alreadyTodo pid:{}, id:{}", pid, dynamicObject.getLong("id"));
                        dynamicObject.set("operatestatus", "4");
                        dynamicObject.set("modifier", currUserId);
                        dynamicObject.set("modifytime", now);
                        alreadyDOList.add(dynamicObject);
                    });
            DynamicObject dynamicObject = REPOSITORY.generateEmptyDynamicObject();
            dynamicObjectList.add(dynamicObject);
            // id
            dynamicObject.set("id", idArr[i]);
            // 操作状态--待处理
            dynamicObject.set("operatestatus", "1");
            // 是否启用--启用
            dynamicObject.set("enable", "1");
            // 数据状态
            dynamicObject.set("status", "C");
            // 创建人--当前用户
            dynamicObject.set("creator", currUserId);
            // 创建日期--当前日期
            dynamicObject.set("createtime", now);
            // 修改人--当前用户
            dynamicObject.set("modifier", currUserId);
            dynamicObject.set("modifytime", now);
            // Runs after the defaults, so a non-null map value for an existing property, such as
            // operatestatus, overrides them; null values and keys with no matching property are
            // skipped.
            param.forEach((key, value) -> updateFromMap(dynamicObject, key, value));
            // Resets pid to null after the map copy, whatever value the map held.
            dynamicObject.set("pid", null);
            i++;
        }
        // 保存并处理已有的待处理
        try (TXHandle txHandle = TX.required("BakCadreTodoListCreate")) {
            try {
                REPOSITORY.save(dynamicObjectList.toArray(new DynamicObject[0]));
                if(!CollectionUtils.isEmpty(alreadyDOList)) {
                    REPOSITORY.update(alreadyDOList.toArray(new DynamicObject[0]));
                }
            } catch (Exception e) {
                txHandle.markRollback();
                LOG.error("BakCadreTodoListCreate error: ", e);
            }
        }
    }

    /**
     * Resolves the personindexid for one param: a non-null "pid" entry wins and is parsed from its
     * string form (String "1001" or Long 1001 both give 1001, a non-numeric value throws
     * NumberFormatException); otherwise a DynamicObject "person" supplies its personindexid; an
     * empty map, a missing person or a person of another type gives 0.
     */
    private Long getPersonIndexIdFromParam(Map<String, Object> param) {
        if (CollectionUtils.isEmpty(param)) {
            return 0L;
        }
        final Object pidObj = param.get("pid");
        if (Objects.nonNull(pidObj)) {
            return Long.parseLong(String.valueOf(pidObj));
        }
        final Object personObj = param.get("person");
        if (Objects.isNull(personObj)) {
            return 0L;
        }
        // 人员实体为动态实体
        if (personObj instanceof DynamicObject) {
            return ((DynamicObject) personObj).getLong("personindexid");
        }
        return 0L;
    }

    /**
     * Reads an id from a loosely typed value: a DynamicObject gives its id, a Long is unboxed, and
     * null or any other type, an Integer included, gives 0.
     */
    private long getLong(Object obj) {
        if (obj == null) {
            return 0L;
        }
        if (obj instanceof DynamicObject) {
            return ((DynamicObject) obj).getLong("id");
        }
        if (obj instanceof Long) {
            return (Long) obj;
        }
        return 0L;
    }

    /**
     * 从map设值待办实体，空值跳过
     *
     * @param dynamicObject 待办实体
     * @param key           键
     * @param value         值
     */
    private void updateFromMap(DynamicObject dynamicObject, String key, Object value) {
        // Null values are skipped so they cannot overwrite the defaults create has already set.
        if (Objects.isNull(value)) {
            return;
        }
        setValue(dynamicObject, key, value);
    }

    /**
     * Marks each given item ignored, stamps handler, handle time and reason, saves, then syncs the
     * cadre files; the array must carry person.personindexid and the after* fields that
     * updateBakCadreFile reads.
     */
    public void ignoreTodo(DynamicObject[] todoListDOArr, Object ignoreReason) {
        if(todoListDOArr == null || todoListDOArr.length == 0) {
            return;
        }
        LOG.info("BakCadreTodoList_Ignore dyObj: {}, ignoreReason:{}", Arrays.stream(todoListDOArr).map(dy -> dy.getLong("id")).collect(Collectors.toList()), ignoreReason);
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        for (DynamicObject dynamicObject : todoListDOArr) {
            // 操作状态--忽略
            dynamicObject.set("operatestatus", CadreTodoListOperateStatus.IGNORE.getCode());
            dynamicObject.set("handler", currUserId);
            dynamicObject.set("handletime", now);
            dynamicObject.set("ignorereason", ignoreReason);

        }
        REPOSITORY.save(todoListDOArr);

        updateBakCadreFile(todoListDOArr);
    }


    /**
     * Returns only the properties named in prop, a comma-separated list as used elsewhere in this
     * class, for the records whose id is in ids.
     */
    public DynamicObject[] queryByIds(String prop, List<Long> ids) {
        return REPOSITORY.query(prop, new QFilter[]{new QFilter("id", "in", ids)});
    }

    public void updateBakCadreFile(DynamicObject[] todoListDOArr) {
        if (todoListDOArr == null || todoListDOArr.length == 0) {
            return;
        }
        List<Long> pidList = Arrays.stream(todoListDOArr).map(dy -> dy.getLong("person.personindexid"))
                .collect(Collectors.toList());
        LOG.info("BakCadreTodoListDomainService.updateBakCadreFile pid:{}", pidList);
        // Loads only current-version files with businessstatus "1" for these people; items whose
        // person has no such file change nothing.
        DynamicObject[] bakCadreFileDOArr = HRBaseServiceHelper.create("soebs_bakcadrefile").loadDynamicObjectArray(new QFilter[]{
            new QFilter("person.personindexid", "in", pidList),
            new QFilter("businessstatus", "=", "1"),
            new QFilter("iscurrentversion", "=", '1')});

        for (DynamicObject todoListDO : todoListDOArr) {
            long pid = todoListDO.getLong("person.personindexid");
            // Only the first matching file is used per item; if several items share a person, a
            // later item can overwrite the fields set by an earlier one.
            Arrays.stream(bakCadreFileDOArr)
                    .filter(dy -> dy.getLong("person.personindexid") == pid)
                    .findFirst()
                    .ifPresent(bakCadreFileDO -> {
                        // The after* org fields are copied only when the item's afterdepemp
                        // differs from the file's depemp, both read through PropUtils.getIdDot
                        // keys; when they match, the file keeps its values.
                        if (todoListDO.getLong(PropUtils.getIdDot("afterdepemp")) != bakCadreFileDO.getLong(PropUtils.getIdDot("depemp"))) {
                            bakCadreFileDO.set("company", todoListDO.get("aftercompany"));
                            bakCadreFileDO.set("adminorg", todoListDO.get("afteradminorg"));
                            bakCadreFileDO.set("position", todoListDO.get("afterposition"));
                            bakCadreFileDO.set("stdposition", todoListDO.get("afterstdposition"));
                            bakCadreFileDO.set("job", todoListDO.get("afterjob"));
                            bakCadreFileDO.set("org", todoListDO.get("afterorg"));
                        }
                    });
        }
        // Every loaded file is sent, including those left unchanged; when none were loaded, the
        // call only logs a warning and returns.
        invokeHisModelService(Lists.newArrayList(bakCadreFileDOArr));
    }

    /**
     * Saves the given objects as new versions through the history model; all objects must belong
     * to one entity, since the entity number is taken from the first.
     */
    public void invokeHisModelService(List<DynamicObject> dynamicObjectList) {
        if(CollectionUtils.isEmpty(dynamicObjectList)) {
            LOG.warn("invokeHisModelService param:{}", dynamicObjectList);
                return;
        }
        // 生效开始日期为空时置为当前日期
        Date now = new Date();
        for (DynamicObject dynamicObject : dynamicObjectList) {
            // Fills an empty bsed with the current time on the originals before cloning, so the
            // clones carry it; objects without a bsed property are left untouched.
            if (dynamicObject.containsProperty("bsed") && dynamicObject.get("bsed") == null){
                dynamicObject.set("bsed", now);
            }
        }
        LOG.info("invokeHisModelService param:{}", dynamicObjectList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        // 调用his模型
        final HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        // The history model receives clones with freshly generated ids, not the caller's objects,
        // which keep their own ids.
        hisVersionParamBo.setHisDyns(dynamicObjectList.stream().map(this::getCloneDataForHisModel).toArray(DynamicObject[]::new));
        hisVersionParamBo.setEffImmediately(true);
        hisVersionParamBo.setAtomicTrans(true);
        hisVersionParamBo.setEntityNumber(dynamicObjectList.get(0).getDynamicObjectType().getName());
        hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
        hisVersionParamBo.setEventId(null);
        // A null response (NullPointerException from requireNonNull), a non-success code turned
        // into KDBizException, or any other failure marks the transaction for rollback and is
        // rethrown to the caller.
        try (final TXHandle requiresNew = TX.required("invokeHisModelService")) {
            try {
                final HisResponse<VersionChangeRespData> response = HisModelController.getInstance().hisVersionChange(hisVersionParamBo);
                Objects.requireNonNull(response);
                LOG.info("invokeHisModelService result:{},msg:{}", response.getCode(), response.getErrorMessage());
                if (!HRStringUtils.equals(response.getCode(), EnumResponseCode.SUCCESS.getCode())) {
                    throw new KDBizException(String.format(Locale.ROOT, "invoke hisChangeService error\uff1a%s", response.getErrorMessage()));
                }
            } catch (Exception e) {
                requiresNew.markRollback();
                throw e;
            }
        }
    }

    /**
     * 克隆实体用于发起模型后日志变更
     * 把克隆的实体Id重新赋值
     *
     * @param dynamicObject 克隆对象
     * @return dynamicObject 实体
     */
    private DynamicObject getCloneDataForHisModel(DynamicObject dynamicObject) {
        // Builds an empty object of the same entity, copies the source's values into it, then
        // assigns a new id so the copy is a distinct record.
        String entityName = dynamicObject.getDataEntityType().getName();
        DynamicObject clone = new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
        // 赋值属性
        HRDynamicObjectUtils.copy(dynamicObject, clone, true);
        clone.set("id", ORM.create().genLongId(entityName));
        return clone;
    }

    /**
     * Loads the pending items of the given people and hands them to quitFinishTodo; a null or
     * empty list does nothing.
     */
    public void finishTodo(List<Long> pidList, Object quitType, Object appointInfo) {
        LOG.info("BakCadreTodoListDomainService,finishTodo pidList:{}", pidList);
        if (CollectionUtils.isEmpty(pidList)) {
            return;
        }
        DynamicObject[] dynamicObjects = REPOSITORY.loadDynamicObjectArray(new QFilter[]{
                new QFilter("person.personindexid", "in", pidList),
                new QFilter("operatestatus", "=", "1")});
        quitFinishTodo(dynamicObjects,quitType,appointInfo);
    }

    /**
     * 离职的代办处理成已办
     */
    public void quitFinishTodo(DynamicObject[] dynamicObjects, Object quitType, Object appointInfo) {
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return;
        }
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        // quitType is written even when null, while appointInfo is written only when non-null, so
        // a null appointInfo keeps the stored value; the removal application link is cleared and
        // the status becomes "2".
        for (DynamicObject dynamicObject : dynamicObjects) {
            // 离任类型
            dynamicObject.set("quittype", quitType);
            if(appointInfo != null) {
                dynamicObject.set("appointinfo", appointInfo);
            }
            // 修改时间
            dynamicObject.set("modifytime", now);
            // 修改人
            dynamicObject.set("modifier", currUserId);
            // 清空已选离任申请流程
            dynamicObject.set("removebakapply", null);
            // 处理时间
            dynamicObject.set("handletime", now);
            dynamicObject.set("handler", currUserId);
            // 已办状态
            dynamicObject.set("operatestatus", "2");
        }
        REPOSITORY.save(dynamicObjects);
    }

    /**
     * 将待处理的后备干部待办与离任申请单绑定
     */
    public void updateBakCadreWhenSaveOrSubmit(List<Long> pidList, Long removebakappid, String removebakapply) {
        LOG.info("BakCadreTodoListDomainService,finishTodo pidList:{}", pidList);
        if (CollectionUtils.isEmpty(pidList)) {
            return;
        }
        // Binds every pending item of these people to the removal application by both its id and
        // its removebakapply text; items in other statuses are not touched.
        DynamicObject[] dynamicObjects = REPOSITORY.loadDynamicObjectArray(new QFilter[]{
            new QFilter("person.personindexid", "in", pidList),
            new QFilter("operatestatus", "=", "1")});
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("removebakapply",removebakapply);
            dynamicObject.set("removebakappid",removebakappid);
        }
        REPOSITORY.save(dynamicObjects);
    }

    /**
     * 判断当前人员是否有后备干部待办
     */
    public boolean isHaveBacCadreTodoByPersonId(Long pid){
        // True when at least one pending item exists for the person; items that are done, ignored
        // or in status "4" do not count.
        boolean isHaveOrNot = false;
        DynamicObject[] dynamicObjects = REPOSITORY.loadDynamicObjectArray(new QFilter[]{
                new QFilter("person.personindexid", "=",  pid),
                new QFilter("operatestatus", "=", "1")});
        if(dynamicObjects.length >0){
            isHaveOrNot = true;
        }
        return isHaveOrNot;
    }


    /**
     * Moves every pending item of the given people to status "4" without creating replacements,
     * the same step create applies to older items.
     */
    public void invalidTodo(List<Long> pidList) {
        LOG.info("BakCadreTodoListDomainService.invalidTodo param:{}", pidList);
        final String q = String.join(",", "operatestatus", "person", "eventsource", "modifier", "modifytime");
        DynamicObject[] alreadyDOArr = REPOSITORY.query(q
                , new QFilter[]{new QFilter("person.personindexid", "in", pidList),
                    new QFilter("operatestatus", "=", "1")});
        LOG.info("BakCadreTodoListDomainService.invalidTodo todoDOId:{}", Arrays.stream(alreadyDOArr).map(object -> object.getLong("id")).collect(Collectors.toList()));
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        for (DynamicObject dynamicObject : alreadyDOArr) {
            dynamicObject.set("operatestatus", "4");
            dynamicObject.set("modifier", currUserId);
            dynamicObject.set("modifytime", now);
        }
        REPOSITORY.save(alreadyDOArr);
    }

    /**
     * Sets the value only when the entity declares a property named key, so unknown map keys are
     * ignored instead of being set.
     */
    private void setValue(DynamicObject dynamicObject, String key, Object value) {
        if (dynamicObject.getDynamicObjectType().getProperty(key) != null) {
            dynamicObject.set(key, value);
        }
    }

    /**
     * Refreshes the after* fields of the person's pending item from the post-change position
     * relation; nothing is saved when no pending item exists or when empposorgrelInfo is null,
     * since the save sits inside that branch.
     */
    public void updateBakCadreTodo(BakCadreInfoPreDTO bakCadrePreInfo) {
        DynamicObject org = bakCadrePreInfo.getOrg();
        DynamicObject bakCadreFile = bakCadrePreInfo.getBakCadreFile();
        DynamicObject empposorgrelInfo = bakCadrePreInfo.getEmpposorgrelInfo();
        Long personPid = bakCadrePreInfo.getPersonPid();

        DynamicObject bakCadreTodoListDO = REPOSITORY.loadDynamicObject(new QFilter[]{
            new QFilter("person.personindexid", "=", personPid),
            new QFilter("operatestatus", "=", "1")});
        if (bakCadreTodoListDO == null) {
            LOG.info("BakCadreTodoListDomainService bakCadreTodoListDO is  null ");
            return;
        }
        if (empposorgrelInfo != null) {
            bakCadreTodoListDO.set("aftercompany", empposorgrelInfo.getDynamicObject("company"));
            bakCadreTodoListDO.set("afteradminorg", empposorgrelInfo.getDynamicObject("adminorg"));
            bakCadreTodoListDO.set("afterposition", empposorgrelInfo.getDynamicObject("position"));
            bakCadreTodoListDO.set("afterstdposition", empposorgrelInfo.getDynamicObject("stdposition"));
            bakCadreTodoListDO.set("afterjob", empposorgrelInfo.getDynamicObject("job"));
            bakCadreTodoListDO.set("afterdepemp", empposorgrelInfo.getDynamicObject("depemp"));
            LOG.info("BakCadreTodoListDomainService empposorgrelInfo is not null ");
            // afterorg comes from org when given; otherwise from the cadre file's org, which also
            // copies the file's removal application link; with both null, afterorg and the link
            // keep their stored values.
            if (org != null) {
                LOG.info("BakCadreTodoListDomainService org is not noll and orgId is :{}", org.getLong("id"));
                bakCadreTodoListDO.set("afterorg", org);
            } else if (bakCadreFile != null) {
                LOG.info("BakCadreTodoListDomainService org is null and bakCadreFile is not null");
                bakCadreTodoListDO.set("afterorg", bakCadreFile.getDynamicObject("org"));
                bakCadreTodoListDO.set("removebakapply",bakCadreFile.getString("removebakapply"));
                bakCadreTodoListDO.set("removebakappid",bakCadreFile.getLong("removebakappid"));
            }
            REPOSITORY.saveOne(bakCadreTodoListDO);
        }
    }
}
