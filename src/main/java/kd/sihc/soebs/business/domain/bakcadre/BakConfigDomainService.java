/*
 * Keeps the expiry-exit fields of reserve cadre files (expiry date, expiry status, reminder date,
 * change reason) in line with the exit rules configured per managing organization. Rule groups are
 * loaded and keyed by each organization in their scope. Each rule either applies one unified
 * period and reminder, or picks a period from the file's current training targets. Files are
 * updated in memory and, in the config-driven paths, saved in bulk. Each change to a file stages a
 * remark in an inheritable thread-local map keyed by file id, which generateBakCadreRecord later
 * turns into change records on a pooled thread.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import com.google.common.collect.Maps;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;
import kd.sihc.soebs.business.domain.config.bo.BakCadreFileConfigBO;
import kd.sihc.soebs.business.domain.config.bo.NotSameBakCadreConfigBO;
import kd.sihc.soebs.business.domain.config.bo.SameBakCadreConfigBO;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.PropUtils;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Stateless apart from the shared remark thread-local, so one instance serves all callers through
 * getInstance.
 */
public class BakConfigDomainService {

    /**
     * Single shared instance returned by getInstance.
     */
    private static final BakConfigDomainService SERVICE = new BakConfigDomainService();

    /**
     * Repository for the exit rule configurations, whose group entries carry the rule sub-entries,
     * organization scopes and per-target rows.
     */
    private static final HRBaseServiceHelper REPOSITORY = HRBaseServiceHelper.create("soebs_bakconfig");

    /**
     * Repository for reserve cadre files, the records whose expiry fields this class sets and
     * saves.
     */
    private static final HRBaseServiceHelper REPOSITORY_FILE = HRBaseServiceHelper.create("soebs_bakcadrefile");
    /**
     * Repository for the reserve periods that hold each file's training info, linked to the file
     * through the bakcadre field.
     */
    private static final HRBaseServiceHelper REPOSITORY_FILE_PERIOD = HRBaseServiceHelper.create("soecs_bakcadreperiod");

    /**
     * Repository for scheduler plans, used only to switch the reminder job on or off.
     */
    private static final HRBaseServiceHelper REPOSITORY_JOB_PLAN = HRBaseServiceHelper.create("sch_schedule");

    private static final Log LOG = LogFactory.getLog(BakConfigDomainService.class);

    /**
     * Per-thread map from file id to the change-record remark built when that file's expiry data
     * changes; each thread starts with its own empty HashMap via initialValue.
     */
    private static final InheritableThreadLocal<Map<Long, String>> BAK_RECORD_REMARK_TL = new InheritableThreadLocal<Map<Long, String>>() {
        @Override
        protected Map<Long, String> initialValue() {
            // Fresh mutable map, so updateExpProperty and clearExpProperty can put into it without
            // a null check.
            return new HashMap<>(16);
        }
    };


    public static BakConfigDomainService getInstance() {
        return SERVICE;
    }

    /**
     * 管理后备发送提醒消息的调度计划
     * @param isEnable true:启用 false:禁用
     */
    @PublicMethod
    public void manageSendMsgJobPlan(boolean isEnable) {
        // Fixed id of the one schedule plan this method controls.
        Object jobPlanId = "3R=22TEPMJ5X";
        DynamicObject jobPlanDO = REPOSITORY_JOB_PLAN.loadSingle(jobPlanId);
        LOG.info("BakConfigDomainService.manageSendMsgJobPlan result:{}", isEnable ? "enable" : "disable");
        // Status "1" means enabled and "0" means disabled; the plan is saved only when the
        // requested state differs from the stored one.
        if (isEnable) {
            if (HRStringUtils.equals(jobPlanDO.getString("status"), "1")) {
                //已开启
                return;
            }
            //正常状态
            jobPlanDO.set("status","1");
        } else {
            if (HRStringUtils.equals(jobPlanDO.getString("status"), "0")) {
                //已禁用
                return;
            }
            //禁用状态
            jobPlanDO.set("status", "0");
        }
        // Reached only when the status was actually changed, so repeated calls with the same flag
        // write nothing.
        REPOSITORY_JOB_PLAN.saveOne(jobPlanDO);
    }

    /**
     * 根据管理组织查询后备到期退出规则
     * @param manageOrgIdList List<Long> 组织id
     * @return Map<Long,DynamicObject> key：组织id  value：规则分组dy
     */
    @PublicMethod
    public Map<Long, DynamicObject> queryBakQuitConfig(List<Long> manageOrgIdList){
        LOG.info("BakConfigDomainService.queryBakQuitConfig.param:{}", manageOrgIdList);
        // Loads every enabled configuration that has at least one requested organization in any
        // group's scope; the filter works per configuration, so groups covering other
        // organizations come along too.
        DynamicObject[] dynamicObjects = REPOSITORY.loadDynamicObjectArray(new QFilter[]{
                new QFilter("groupentity.rulecadsubentity.orgscopes.fbasedataid", "in", manageOrgIdList),
                new QFilter("enable", "=", "1")});
        // Flattens all groups of all loaded configurations into one list before they are keyed by
        // organization.
        List<DynamicObject> groupDOList = Arrays.stream(dynamicObjects)
                .map(config -> config.getDynamicObjectCollection("groupentity"))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

        // The resulting map can hold organizations that were not requested, so callers look up
        // their own org id instead of iterating the map.
        return convertGroupToMap(groupDOList);
    }

    /**
     * 处理修改规则配置后的后备人员档案的到期退出信息
     * @param groupDOList List<DynamicObject> 规则分组实体
     */
    @PublicMethod(isUseless = true)
    public void handleBakCadreFileWhenCreateOrUpdateConfigByRule(List<DynamicObject> groupDOList) {
        // Nothing to recompute when no groups are given; this also avoids querying files with an
        // empty organization list.
        if (CollectionUtils.isEmpty(groupDOList)) {
            return;
        }
        // Logs the parent configuration's id, name and number plus each group's id and name, so
        // the input can be traced without dumping whole entities.
        LOG.info("BakConfigDomainService.handleBakCadreFileWhenCreateOrUpdateConfig.param:{}", groupDOList
                .stream()
                .map(group -> {
                    Map<String, Object> map1 = Maps.newHashMapWithExpectedSize(groupDOList.size());
                    DynamicObject parent = ((DynamicObject) group.getParent());
                    if (Objects.nonNull(parent)) {
                        map1.put("configId", parent.get("id"));
                        map1.put("configName", parent.get("name"));
                        map1.put("configNumber", parent.get("number"));
                    }
                    map1.put("groupId",group.get("id"));
                    map1.put("groupname",group.get("groupname"));
                    return  map1;
                })
                .collect(Collectors.toList()));
        // Keys each group by every organization in its scope; the key set is the list of
        // organizations whose files must be recomputed.
        Map<Long, DynamicObject> map = convertGroupToMap(groupDOList);
        DynamicObject[] bakCadreFileDOArr = getBakCadreFileDOArr(map.keySet());
        LOG.info("BakConfigDomainService.handleBakCadreFileWhenCreateOrUpdateConfig.bakCadreFile:{}", Arrays.stream(bakCadreFileDOArr).map(dy -> dy.getLong("id")).collect(Collectors.toList()));

        // Loads the current, open-ended reserve periods of the found files in one query, so the
        // loop below needs no further database calls.
        DynamicObject[] filePeriodDOArr = getBakCadreFilePeriodDOArr(Arrays.stream(bakCadreFileDOArr).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        LOG.info("BakConfigDomainService.handleBakCadreFileWhenCreateOrUpdateConfig.filePeriod:{}", Arrays.stream(filePeriodDOArr).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("bakcadre"), (v1, v2) -> v1)));

        for (DynamicObject bakCadreFileDO : bakCadreFileDOArr) {
            // 管理组织
            long manageOrgId = bakCadreFileDO.getLong(PropUtils.getIdDot("manageorg"));
            DynamicObject groupDO = map.get(manageOrgId);
            // Matches the file to its period by the period's bakcadre link; a missing period
            // passes null, which makes getDateConfig return null and the file's expiry fields are
            // cleared.
            DynamicObject filePeriodDO = Arrays.stream(filePeriodDOArr).filter(dy -> dy.getLong("bakcadre") == bakCadreFileDO.getLong("id")).findFirst().orElse(null);
            this.updateFileByRule(bakCadreFileDO, filePeriodDO, groupDO);
        }
        // Saves all files in one call; change records are not generated here.
        REPOSITORY_FILE.save(bakCadreFileDOArr);
    }

    /**
     * 处理修改退出规则配置后的后备人员档案的到期退出信息
     * @param bakCadreFileConfigBOList List<BakCadreFileConfigBO> 档案配置bo
     */
    @PublicMethod
    public void handleBakCadreFileWhenCreateOrUpdateConfig(List<BakCadreFileConfigBO> bakCadreFileConfigBOList) {
        // An empty list means no configuration changed, so no files are loaded.
        if (CollectionUtils.isEmpty(bakCadreFileConfigBOList)) {
            return;
        }
        LOG.info("BakConfigDomainService.handleBakCadreFileWhenCreateOrUpdateConfig param:{}", bakCadreFileConfigBOList);

        // Loads the active, current-version files of every organization named in the BOs.
        DynamicObject[] bakCadreFileDOArr = getBakCadreFileDOArr(bakCadreFileConfigBOList.stream().map(BakCadreFileConfigBO::getManageOrgId).collect(Collectors.toList()));
        LOG.info("BakConfigDomainService.handleBakCadreFileWhenCreateOrUpdateConfig.bakCadreFile:{}", Arrays.stream(bakCadreFileDOArr).map(dy -> dy.getLong("id")).collect(Collectors.toList()));

        DynamicObject[] filePeriodDOArr = getBakCadreFilePeriodDOArr(Arrays.stream(bakCadreFileDOArr).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        LOG.info("BakConfigDomainService.handleBakCadreFileWhenCreateOrUpdateConfig.filePeriod:{}", Arrays.stream(filePeriodDOArr).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("bakcadre") ,(v1, v2) ->v1)));

        for (DynamicObject bakCadreFileDO : bakCadreFileDOArr) {
            // 管理组织
            long manageOrgId = bakCadreFileDO.getLong(PropUtils.getIdDot("manageorg"));
            // Takes the first BO for the file's organization; if several BOs share an
            // organization, only the first one is applied.
            Optional<BakCadreFileConfigBO> first = bakCadreFileConfigBOList.stream().filter(bo -> manageOrgId == bo.getManageOrgId()).findFirst();
            if (first.isPresent()) {
                BakCadreFileConfigBO bakCadreFileConfigBO = first.get();

                // Unified-rule BOs need no training info, so they are applied before the period
                // lookup.
                if (bakCadreFileConfigBO instanceof SameBakCadreConfigBO) {
                    this.handleByModifyConfig_Same(bakCadreFileDO, (SameBakCadreConfigBO) bakCadreFileConfigBO);
                }
                if (bakCadreFileConfigBO instanceof NotSameBakCadreConfigBO) {
                    DynamicObject filePeriodDO = Arrays.stream(filePeriodDOArr).filter(dy -> dy.getLong("bakcadre") == bakCadreFileDO.getLong("id")).findFirst().orElse(null);
                    // A file with no open reserve period, or with a period but no training rows,
                    // cannot match any per-target rule, so its expiry data is cleared and the loop
                    // moves on.
                    if (filePeriodDO == null) {
                        this.clearExpProperty(bakCadreFileDO);
                        continue;
                    }
                    DynamicObjectCollection trainInfoColl = filePeriodDO.getDynamicObjectCollection("traininfo");
                    if (CollectionUtils.isEmpty(trainInfoColl)) {
                        this.clearExpProperty(bakCadreFileDO);
                        continue;
                    }
                    this.handleByModifyConfig_NotSame(bakCadreFileDO, trainInfoColl, (NotSameBakCadreConfigBO) bakCadreFileConfigBO);
                }
            }
        }
        // Saves before the change records are generated, so the records describe values that are
        // already stored.
        REPOSITORY_FILE.save(bakCadreFileDOArr);
        // Must come after the update loop, because the remarks it writes are the ones staged by
        // updateExpProperty and clearExpProperty above.
        this.generateBakCadreRecord(bakCadreFileDOArr);
    }

    /**
     * Decides among three outcomes for per-target rules. The file is cleared when the rule set is
     * empty or shares no target with the file. It is left unchanged when none of its targets is
     * among the effect targets. Otherwise it is updated with the longest matching period.
     */
    private void handleByModifyConfig_NotSame(DynamicObject bakCadreFileDO,
                                              DynamicObjectCollection trainInfoColl,
                                              NotSameBakCadreConfigBO notSameConfig) {
        // An empty rule list means the per-target rules were removed, so any existing expiry is
        // cleared.
        List<DynamicObject> all = notSameConfig.getAll();
        if (CollectionUtils.isEmpty(all)) {
            this.clearExpProperty(bakCadreFileDO);
        } else {
            // Ids of the training targets currently on the file's reserve period.
            List<Long> trainTargetIdList = trainInfoColl.stream().map(dy -> dy.getLong(PropUtils.getIdDot("traintarget"))).collect(Collectors.toList());
            // 档案中的所有变更后的培养目标都不在规则分录中,则清除到期信息
            if (!isContain(trainTargetIdList, notSameConfig.getAllTargetIdList())) {
                this.clearExpProperty(bakCadreFileDO);
                return;
            }

            // 没有满足到期配置规则
            List<Long> effectIdList = notSameConfig.getEffectTargetIdList();
            // Only targets in the BO's effect list trigger a recompute; a file whose targets were
            // not touched by this change keeps its current expiry.
            boolean isContain = isContain(trainTargetIdList, effectIdList);
            if (!isContain) {
                return;
            }

            // Can still return null when no configured row matches a target, in which case the
            // file is left as it is.
            Pair<Integer, Integer> configNotSame = this.getConfigNotSame(trainTargetIdList, notSameConfig.getAll());
            if (configNotSame == null) {
                return;
            }
            this.updateExpProperty(bakCadreFileDO, configNotSame.getLeft(), configNotSame.getRight());
        }
    }

    /**
     * For a unified rule, the operate type "delete" clears the expiry data and any other value
     * reapplies the BO's period and reminder days with the change reason set.
     */
    private void handleByModifyConfig_Same(DynamicObject bakCadreFileDO, SameBakCadreConfigBO bakCadreFileConfigBO) {
        if (HRStringUtils.equals(bakCadreFileConfigBO.getOperateType(), "delete")) {
            //清除
            this.clearExpProperty(bakCadreFileDO);
        } else {
            //更新
            this.updateExpProperty(bakCadreFileDO, bakCadreFileConfigBO.getPeriod(), bakCadreFileConfigBO.getRemindDays());
        }
    }

    private void generateBakCadreRecord(DynamicObject[] bakCadreFileDOArr) {
        // No files means no records to write and no task to submit.
        if (bakCadreFileDOArr == null || bakCadreFileDOArr.length == 0) {
            return;
        }
        // The records are written on a pooled thread, so the caller does not wait on them.
        ThreadPools.executeOnce("handleBakCadreFileWhenCreateOrUpdateConfig.saveBakCadreRecord", () -> {
            // Suspends any surrounding transaction, so record writes are not tied to a transaction
            // of the submitting thread.
            try (TXHandle ignored = TX.notSupported()) {
                // Reads the remark map through the inheritable thread-local as seen by the running
                // thread.
                Map<Long, String> map = BAK_RECORD_REMARK_TL.get();
                try {
                    Date now = new Date();
                    for (DynamicObject dynamicObject : bakCadreFileDOArr) {
                        String obj = map.get(dynamicObject.getLong("id"));
                        // Files with no staged remark had no expiry change, so no record is
                        // written for them.
                        if (HRStringUtils.isEmpty(obj)) {
                            continue;
                        }
                        // Writes one record per changed file with the person id, file id, type
                        // "2", the staged remark and one shared timestamp.
                        BakCadreRecordService.saveBakCadreRecord(dynamicObject.getLong(PropUtils.getIdDot("person")), dynamicObject.getLong("id"), "2", obj, now);
                    }
                    // Drops the map after use, so later work on this thread starts with an empty
                    // one and old remarks are not rewritten.
                    if (!CollectionUtils.isEmpty(BAK_RECORD_REMARK_TL.get())) {
                        BAK_RECORD_REMARK_TL.remove();
                    }
                } catch (Exception e) {
                    LOG.error("BakConfigDomainService.generateBakCadreRecord error: ", e);
                    // Also drops the map on failure, so a partial run does not leave stale remarks
                    // for the next task.
                    BAK_RECORD_REMARK_TL.remove();
                }
            }
        });
    }

    /**
     * True as soon as any element of source is found in target; an empty source always yields
     * false. For example, source [101, 102] and target [102] gives true.
     */
    private boolean isContain(List<?> source, List<?> target) {
        boolean flag = false;
        for (Object sourceObj : source) {
            if (target.contains(sourceObj)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 处理后备人员档案编辑保存后的后备到期退出规则
     * @param bakCadreFileDO 档案dy
     */
    @PublicMethod
    public void handleBakCadreFileWhenCreateOrUpdateFile(DynamicObject bakCadreFileDO) {
        // A null file is logged and ignored rather than thrown.
        if (bakCadreFileDO == null) {
            LOG.warn("BakConfigDomainService.handleBakCadreFileWhenCreateOrUpdateFile param is null");
            return;
        }
        LOG.info("BakConfigDomainService.handleBakCadreFileWhenCreateOrUpdateFile param:{}", bakCadreFileDO.getLong("id"));

        // Only the file's own organization is queried, and the returned map is then checked for
        // that key.
        long manageOrgId = bakCadreFileDO.getLong(PropUtils.getIdDot("manageorg"));
        Map<Long, DynamicObject> bakQuitConfig = this.queryBakQuitConfig(Collections.singletonList(manageOrgId));
        if (CollectionUtils.isEmpty(bakQuitConfig) || bakQuitConfig.get(manageOrgId) == null) {
            return;
        }
        DynamicObject groupDO = bakQuitConfig.get(manageOrgId);
        // A unified rule needs only the group; per-target rules also need the file's current
        // reserve period.
        if (this.ruleIsSame(groupDO)) {
            Pair<Integer, Integer> sameDateConfig = this.getSameDateConfig(groupDO);
            if (sameDateConfig != null) {
                // Changes the file in memory with the change reason set; the caller is expected to
                // save it.
                this.updateExpProperty(bakCadreFileDO, sameDateConfig.getLeft(), sameDateConfig.getRight());
            }
        } else {
            // The period is looked up by this file's id, and only the first returned period is
            // used.
            DynamicObject[] filePeriodDOArr = getBakCadreFilePeriodDOArr(Collections.singletonList(bakCadreFileDO.getLong("id")));
            if (filePeriodDOArr.length == 0) {
                LOG.warn("BakConfigDomainService.handleBakCadreFileWhenCreateOrUpdateFile filePeriodDOArr is empty");
                return;
            }
            DynamicObject filePeriodDO = filePeriodDOArr[0];
            DynamicObjectCollection trainInfoColl = filePeriodDO.getDynamicObjectCollection("traininfo");
            // Without training rows no per-target rule can match, so existing expiry data is
            // cleared.
            if (CollectionUtils.isEmpty(trainInfoColl)) {
                this.clearExpProperty(bakCadreFileDO);
                return;
            }
            // Recomputes from the rule and sets the change reason; a null config inside
            // updateFileByRule clears the fields.
            this.updateFileByRule(bakCadreFileDO, filePeriodDO, groupDO);
        }
    }

    /**
     * 处理后备人员档案创建保存后后备到期退出规则
     *
     * @param bakCadreFileDO 档案dy
     */
    @PublicMethod
    public void handleBakCadreFileWhenCreatFile(DynamicObject bakCadreFileDO) {
        if (bakCadreFileDO == null) {
            LOG.warn("BakConfigDomainService.handleBakCadreFileWhenCreateOrUpdateFile param is null");
            return;
        }
        // Logs both boid and id, because the period lookup below can use either of them.
        LOG.info("BakConfigDomainService.handleBakCadreFileWhenCreateOrUpdateFile boid:{},id:{}", bakCadreFileDO.getLong("boid"), bakCadreFileDO.getLong("id"));
        long manageOrgId = bakCadreFileDO.getLong(PropUtils.getIdDot("manageorg"));
        Map<Long, DynamicObject> bakQuitConfig = this.queryBakQuitConfig(Collections.singletonList(manageOrgId));
        if (CollectionUtils.isEmpty(bakQuitConfig) || bakQuitConfig.get(manageOrgId) == null) {
            return;
        }
        DynamicObject groupDO = bakQuitConfig.get(manageOrgId);
        if (this.ruleIsSame(groupDO)) {
            Pair<Integer, Integer> sameDateConfig = this.getSameDateConfig(groupDO);
            if (sameDateConfig != null) {
                // The false flag leaves delayreason unset for a newly created file.
                this.updateExpProperty(bakCadreFileDO, sameDateConfig.getLeft(), sameDateConfig.getRight(),false);
            }
        } else {
            DynamicObject[] filePeriodDOArr ;
            // When initdatasource is "1" the period is linked through the file's id; otherwise it
            // is linked through its boid.
            if("1".equals(bakCadreFileDO.getString("initdatasource"))){
                filePeriodDOArr = getBakCadreFilePeriodDOArr(Collections.singletonList(bakCadreFileDO.getLong("id")));
            }else {
                filePeriodDOArr = getBakCadreFilePeriodDOArr(Collections.singletonList(bakCadreFileDO.getLong("boid")));
            }
            if (filePeriodDOArr.length == 0) {
                LOG.warn("BakConfigDomainService.handleBakCadreFileWhenCreateOrUpdateFile filePeriodDOArr is empty");
                return;
            }
            DynamicObject filePeriodDO = filePeriodDOArr[0];
            DynamicObjectCollection trainInfoColl = filePeriodDO.getDynamicObjectCollection("traininfo");
            // Unlike the update path, a new file without training rows is left without expiry data
            // rather than cleared, since it has none yet.
            if (CollectionUtils.isEmpty(trainInfoColl)) {
                return;
            }
            // Computes expiry without setting a change reason.
            this.updateFileByRule(bakCadreFileDO, filePeriodDO, groupDO,false);
        }
    }

    /**
     * 处理多个后备人员档案创建后的后备到期退出规则
     * @param bakCadres 档案dy
     * @param bakPeroids 期间dy
     */
    public void handleBakCadreFileWhenCreatFileForMulit(List<DynamicObject> bakCadres,List<DynamicObject> bakPeroids) {
        // Batch form of handleBakCadreFileWhenCreatFile: one rule query covers all files'
        // organizations.
        List<Long> manageorgList = bakCadres.stream().map(dynamicObject -> dynamicObject.getLong( PropUtils.getIdDot("manageorg"))).collect(Collectors.toList());
        Map<Long, DynamicObject> bakQuitConfig = this.queryBakQuitConfig(manageorgList);

        // Periods are matched to files by person id rather than file id; Collectors.toMap throws
        // IllegalStateException if two periods share a person id.
        Map<Long, DynamicObject> bakPeroidMap = bakPeroids.stream().collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("person.id"),dynamicObject -> dynamicObject ));
        bakCadres.forEach(bakCadreFileDO-> {
            long manageOrgId = bakCadreFileDO.getLong(PropUtils.getIdDot("manageorg"));

            // Files whose organization has no rule group are skipped and keep their fields.
            if (bakQuitConfig.get(manageOrgId) != null) {
                DynamicObject groupDO = bakQuitConfig.get(manageOrgId);
                if (this.ruleIsSame(groupDO)) {
                    Pair<Integer, Integer> sameDateConfig = this.getSameDateConfig(groupDO);
                    if (sameDateConfig != null) {
                        this.updateExpProperty(bakCadreFileDO, sameDateConfig.getLeft(), sameDateConfig.getRight(),false);
                    }
                } else {
                    // Inside forEach, return skips only this file and goes on to the next.
                    if(bakPeroidMap.get(bakCadreFileDO.getLong("person.id")) == null){
                        return;
                    }
                    DynamicObject filePeriodDO = bakPeroidMap.get(bakCadreFileDO.getLong("person.id"));
                    DynamicObjectCollection trainInfoColl = filePeriodDO.getDynamicObjectCollection("traininfo");
                    if (CollectionUtils.isEmpty(trainInfoColl)) {
                        // Clears expiry data on a file with an empty training list;
                        // clearExpProperty does nothing if the file has no expiry date yet.
                        this.clearExpProperty(bakCadreFileDO);
                        return;
                    }
                    this.updateFileByRule(bakCadreFileDO, filePeriodDO, groupDO,false);
                }
            }
        });


    }



    /**
     * 根据后备期间和规则，计算出到期提醒天数配置项
     * @param periodDO 期间dy
     * @param manageOrgId 管理组织id
     * @return  Map<String,Object>
     *          "traindays" ：到期周期(月)
     *          "beforetipdays": 到期提醒天数
     *          "reason": 变更原因
     *          "hasconfig": 是否有规则
     */
    @PublicMethod
    public Map<String, Object> getExpRuleByPeriod(DynamicObject periodDO, Long manageOrgId) {
        // Builds a result in which "hasconfig" is always set, while "traindays", "beforetipdays"
        // and "reason" are present only when a rule applies.
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(4);
        Map<Long, DynamicObject> quitConfig = this.queryBakQuitConfig(Collections.singletonList(manageOrgId));
        Boolean hasConfig = Boolean.TRUE;
        if (CollectionUtils.isEmpty(quitConfig) || quitConfig.get(manageOrgId) == null) {
            hasConfig = Boolean.FALSE;
        } else {
            // Resolves either the unified rule or the longest matching per-target period for the
            // given period's training targets.
            Pair<Integer, Integer> dateConfig = this.getDateConfig(periodDO, quitConfig.get(manageOrgId));
            if (dateConfig == null) {
                hasConfig = Boolean.FALSE;
            } else {
                map.put("traindays", dateConfig.getLeft());
                // Can be -1 when the matching rule has no reminder days.
                map.put("beforetipdays", dateConfig.getRight());
                map.put("reason", getReason());
            }
        }
        map.put("hasconfig", hasConfig);
        return map;
    }

    /**
     * 处理删除规则后的后备档案信息
     * @param manageOrgIdList 组织id
     */
    @PublicMethod
    public void handleBakCadreFileWhenDeleteConfig(List<Long> manageOrgIdList) {
        // An empty list returns early, so the file query never gets an empty "in" filter.
        if (CollectionUtils.isEmpty(manageOrgIdList)) {
            return;
        }
        DynamicObject[] bakCadreFileDOArr = getBakCadreFileDOArr(manageOrgIdList);
        if (bakCadreFileDOArr == null || bakCadreFileDOArr.length == 0) {
            return;
        }
        // Clears the expiry fields of every active file in the given organizations, staging a
        // remark for each file that had an expiry date, and then saves them all.
        Arrays.stream(bakCadreFileDOArr).forEach(this::clearExpProperty);
        REPOSITORY_FILE.save(bakCadreFileDOArr);
    }

    /**
     * 到期退出，更新最新的到期提醒日期
     * @param bakCadreFileDOArr 后备档案
     */
    @PublicMethod
    public void updateExpTipDateByConfig(DynamicObject[] bakCadreFileDOArr) {
        // Null or empty input returns without querying.
        if (bakCadreFileDOArr == null || bakCadreFileDOArr.length == 0) {
            return;
        }
        // 后备档案id
        List<Long> bakCadreFileIdList = Arrays.stream(bakCadreFileDOArr)
                .map(dy -> dy.getLong("id"))
                .collect(Collectors.toList());
        LOG.info("BakConfigDomainService.updateExpTipDateByConfig param:{}", bakCadreFileIdList);
        // 管理组织
        List<Long> manageOrgIdList = Arrays.stream(bakCadreFileDOArr)
                .map(dy -> dy.getLong(PropUtils.getIdDot("manageorg")))
                .collect(Collectors.toList());
        // 退出规则
        Map<Long, DynamicObject> bakQuitConfig = this.queryBakQuitConfig(manageOrgIdList);
        // 期间
        DynamicObject[] bakCadreFilePeriodDOArr = getBakCadreFilePeriodDOArr(bakCadreFileIdList);

        for (DynamicObject bakCadreFileDO : bakCadreFileDOArr) {
            long manageOrgId = bakCadreFileDO.getLong(PropUtils.getIdDot("manageorg"));
            // 退出规则分组
            DynamicObject groupDO = bakQuitConfig.get(manageOrgId);
            if (groupDO == null) {
                continue;
            }
            // 期间
            Optional<DynamicObject> periodOp = Arrays.stream(bakCadreFilePeriodDOArr).filter(dy -> dy.getLong("bakcadre") == bakCadreFileDO.getLong("id")).findFirst();
            if (!periodOp.isPresent()) {
                continue;
            }
            // 配置
            Pair<Integer, Integer> dateConfig = this.getDateConfig(periodOp.get(), groupDO);
            if (dateConfig == null) {
                LOG.warn("BakConfigDomainService.getDateConfig dateConfig is null");
                continue;
            }
            Integer tipDateConfig = dateConfig.getRight();
            // Zero or -1 (no reminder configured) leaves the current reminder date in place.
            if (tipDateConfig <= 0) {
                continue;
            }
            Date expDate = bakCadreFileDO.getDate("expdate");
            // Changes are made in memory only; the caller saves the files.
            Date expTipDate = getExpTipDate(expDate, tipDateConfig);
            bakCadreFileDO.set("exptipdate", expTipDate);
        }
    }

    /**
     * 退出规则变更所对应的组织id信息
     * @param groupDOList 规则分组表
     * @return Map<Long, DynamicObject>
     *     key:组织id
     *   value:对应的规则分组dy
     */
    private Map<Long, DynamicObject> convertGroupToMap(List<DynamicObject> groupDOList) {
        // Maps each organization id in any sub-entry's scope to its group. When two groups cover
        // the same organization, the group that comes later in the list wins.
        Map<Long, DynamicObject> map = Maps.newHashMapWithExpectedSize(groupDOList.size());
        Map<Long, Long> logMap = Maps.newHashMapWithExpectedSize(groupDOList.size());
        for (DynamicObject group : groupDOList) {
            DynamicObjectCollection rulecadsubentity = group.getDynamicObjectCollection("rulecadsubentity");
            for (DynamicObject rulecadsub : rulecadsubentity) {
                DynamicObjectCollection orgscopes = rulecadsub.getDynamicObjectCollection("orgscopes");
                for (DynamicObject orgscope : orgscopes) {
                    // Reads the base data id of a multi-select organization scope row.
                    long orgId = orgscope.getLong("fbasedataid_id");
                    map.put(orgId, group);
                    logMap.put(orgId, group.getLong("id"));
                }
            }
        }
        // Logs organization id to group id instead of whole entities.
        LOG.info("BakConfigDomainService.queryBakQuitConfig.result:{}", logMap);
        return map;
    }

    private DynamicObject[] getBakCadreFilePeriodDOArr(List<Long> bakCadreFileIdList) {
        // Selects only the training targets and the file link, from current-version periods with
        // no end date, that is, the open period of each file.
        return REPOSITORY_FILE_PERIOD.query("traininfo.traintarget,bakcadre",
                new QFilter[]{new QFilter("bakcadre", "in", bakCadreFileIdList),
                        new QFilter("iscurrentversion", "=", '1'),
                        new QFilter("ideenddate", "is null", null)
                });
    }

    /**
     * 查询后备档案信息
     * @param manageOrgIdList 组织
     * @return DynamicObject[]
     */
    @PublicMethod
    public DynamicObject[] getBakCadreFileDOArr(Collection<Long> manageOrgIdList) {
        // Selects only the fields the expiry logic reads or writes, limited to current-version
        // files whose business status is "1".
        return REPOSITORY_FILE.query("manageorg,expstatus,expdate,exptipdate,createtime,delayreason,person,validdate",
                new QFilter[]{new QFilter("manageorg", "in", manageOrgIdList),
                        new QFilter("businessstatus", "=", "1"),
                        new QFilter("iscurrentversion", "=", '1')
                });
    }

    /**
     * 是否启用同一规则
     * @param groupDO 规则分组
     * @return boolean
     *      true:相同规则
     *      false:不同规则
     */
    private boolean ruleIsSame(DynamicObject groupDO) {
        // A group is unified only when it has exactly one rule sub-entry and that entry's
        // isunifyptime is "1"; zero or several sub-entries count as per-target rules.
        if (groupDO == null) {
            return false;
        }
        DynamicObjectCollection rulecadsubentity = groupDO.getDynamicObjectCollection("rulecadsubentity");
        if (CollectionUtils.isEmpty(rulecadsubentity) || rulecadsubentity.size() > 1) {
            return false;
        } else {
            DynamicObject ruleCadSub = rulecadsubentity.get(0);
            return HRStringUtils.equals(ruleCadSub.getString("isunifyptime"), "1");
        }
    }

    /**
     * 获取相同到期周期信息
     * @param groupDO 规则分组
     * @return Pair<Integer, Integer>
     *         left: 到期周期
     *         right:提醒天数 -1:无提醒
     */
    private Pair<Integer, Integer> getSameDateConfig(DynamicObject groupDO) {
        // Applies the same single-sub-entry check as ruleIsSame and returns null otherwise.
        if (groupDO == null) {
            return null;
        }
        DynamicObjectCollection rulecadsubentity = groupDO.getDynamicObjectCollection("rulecadsubentity");
        if (CollectionUtils.isEmpty(rulecadsubentity) || rulecadsubentity.size() > 1) {
            return null;
        }
        DynamicObject ruleCadSub = rulecadsubentity.get(0);
        // 到期周期
        int trainperiod = ruleCadSub.getInt("trainperiod");
        // 提醒天数
        int reminderdays = ruleCadSub.get("reminderdays") == null ? -1 : ruleCadSub.getInt("reminderdays");

        return Pair.of(trainperiod, reminderdays);
    }

    /**
     * 根据不同到期规则，获取配置的到期周期信息
     * @param filePeriodDO 期间dy
     * @param groupDO 规则分组
     * @return Pair<Integer, Integer>
     *      left:  到期周期
     *      right: 提前天数
     *        -1  ：无提醒
     */
    private Pair<Integer, Integer> getDateConfig(DynamicObject filePeriodDO, DynamicObject groupDO) {
        // Returns null when either input is missing or the group does not have exactly one rule
        // sub-entry; every caller treats null as "no rule applies".
        if (filePeriodDO == null) {
            return null;
        }
        if (groupDO == null) {
            return null;
        }
        DynamicObjectCollection rulecadsubentity = groupDO.getDynamicObjectCollection("rulecadsubentity");
        if (CollectionUtils.isEmpty(rulecadsubentity) || rulecadsubentity.size() > 1) {
            return null;
        }
        DynamicObject ruleCadSub = rulecadsubentity.get(0);
        // Unified rule: period and reminder come straight from the sub-entry, whatever the file's
        // training info is.
        if (HRStringUtils.equals(ruleCadSub.getString("isunifyptime"), "1")) {
            // 同一规则
            // 到期周期
            int trainperiod = ruleCadSub.getInt("trainperiod");
            // 提醒天数
            int reminderdays = ruleCadSub.get("reminderdays") == null ? -1 : ruleCadSub.getInt("reminderdays");
            return Pair.of(trainperiod, reminderdays);
        }
        // 不同规则
        // 规则配置
        DynamicObjectCollection trainInfoConfigColl = groupDO.getDynamicObjectCollection("subentryentity");
        if (CollectionUtils.isEmpty(trainInfoConfigColl)) {
            return null;
        }
        // 后备期间变更后培养目标
        DynamicObjectCollection bakCadreTrainInfoColl = filePeriodDO.getDynamicObjectCollection("traininfo");
        // No training rows on the period means nothing can match.
        if (CollectionUtils.isEmpty(bakCadreTrainInfoColl)) {
            return null;
        }
        List<Long> trainTargetIdList = bakCadreTrainInfoColl.stream()
                .map(dy -> dy.getLong(PropUtils.getIdDot("traintarget")))
                .collect(Collectors.toList());
        return this.getConfigNotSame(trainTargetIdList, trainInfoConfigColl);

    }

    /**
     * 获取不同到期规则的到期周期信息
     * @param trainTargetIdList 目标变更后培养目标
     * @param trainInfoConfigColl 配置规则
     * @return Pair<Integer, Integer>
     */
    private Pair<Integer, Integer> getConfigNotSame(List<Long> trainTargetIdList,
                                                           List<DynamicObject> trainInfoConfigColl) {
        // 培养目标id
        List<Long> configTargetIdList = trainInfoConfigColl.stream()
                .map(dy -> dy.getLong(PropUtils.getIdDot("trainobjective")))
                .collect(Collectors.toList());

        // 筛选出匹配后备信息中培训信息中培养目标的规则
        if (!this.isContain(configTargetIdList, trainTargetIdList)) {
            return null;
        }

        // 不同到期规则，取匹配的规则分录中最大周期和对应提示天数(无提示天数则为-1)
        int maxPeriod = -1;
        int tipPeriod = -1;

        // Keeps the longest period among matching rows. For example, with file targets [101, 102]
        // and rows 101:6 months and 10 days, 102:12 months with no reminder, and 103:24 months,
        // the result is (12, -1). If two matching rows both had 12 months with reminders 10 and
        // 15, the larger reminder, 15, is kept.
        for (DynamicObject trainInfoConfig : trainInfoConfigColl) {
            long trainobjective = trainInfoConfig.getLong(PropUtils.getIdDot("trainobjective"));
            if (!trainTargetIdList.contains(trainobjective)) {
                continue;
            }
            int trainperiodenty = trainInfoConfig.getInt("trainperiodenty");
            // A longer period resets the reminder to that row's value, or -1 when it has none,
            // even if an earlier row had a reminder.
            if (trainperiodenty > maxPeriod) {
                maxPeriod = trainperiodenty;
                tipPeriod = trainInfoConfig.get("reminderdaysenty") != null ? trainInfoConfig.getInt("reminderdaysenty") : -1;
            } else if (trainperiodenty == maxPeriod) {
                if (trainInfoConfig.get("reminderdaysenty") != null) {
                    tipPeriod = Math.max(tipPeriod, trainInfoConfig.getInt("reminderdaysenty"));
                }
            }
        }
        // Still -1 only if every matching row had a negative period, in which case no rule
        // applies.
        if (maxPeriod < 0) {
            return null;
        }
        LOG.info("BakConfigDomainService.getDateConfig dateConfig is： period:{}, tipPeriod:{}", maxPeriod, tipPeriod);
        return Pair.of(maxPeriod, tipPeriod);
    }

    private void updateFileByRule(DynamicObject bakCadreFileDO, DynamicObject filePeriodDO, DynamicObject groupDO,boolean isUpdateReason) {
        // With no applicable rule, the expiry fields are nulled directly, without the remark that
        // clearExpProperty would stage.
        Pair<Integer, Integer> dateConfig = this.getDateConfig(filePeriodDO, groupDO);
        if (dateConfig == null) {
            LOG.warn("BakConfigDomainService.updateFileByRule bakCadreFile:{} dateConfig is null", bakCadreFileDO.get("id"));
            bakCadreFileDO.set("expdate", null);
            bakCadreFileDO.set("exptipdate", null);
            bakCadreFileDO.set("expstatus", null);
            // The reason is written only when the caller asks, which keeps new files without a
            // change reason.
            if(isUpdateReason)
                bakCadreFileDO.set("delayreason",getReason());
            return;
        }
        this.updateExpProperty(bakCadreFileDO, dateConfig.getLeft(), dateConfig.getRight(),isUpdateReason);
    }
    /**
     * Default form used by the config and file-update paths: it always sets the change reason.
     */
    private void updateFileByRule(DynamicObject bakCadreFileDO, DynamicObject filePeriodDO, DynamicObject groupDO) {
        updateFileByRule(bakCadreFileDO,filePeriodDO,groupDO,true);
    }

    /**
     * 更新到期退出信息
     * @param bakCadreFileDO 后备档案dy
     * @param trainPeriod 到期周期(月)
     * @param reminderDays 到期提醒(天)
     *
     */
    private void updateExpProperty(DynamicObject bakCadreFileDO, int trainPeriod, int reminderDays) {
        // Default form: it always sets the change reason and stages a remark.
        updateExpProperty( bakCadreFileDO,  trainPeriod,  reminderDays, true);
    }

    private void updateExpProperty(DynamicObject bakCadreFileDO, int trainPeriod, int reminderDays,boolean isUpdateReason) {
        LOG.info("BakConfigDomainService.updateExpProperty bakCadreFile:{},trainPeriod:{},reminderDays:{}", bakCadreFileDO.get("id"), trainPeriod, reminderDays);
        // Read before the overwrite, so the remark can show the old date next to the new one.
        Date beforeExpDate = bakCadreFileDO.getDate("expdate");
        // 到期日
        Date expDate = this.getExpDate(bakCadreFileDO, trainPeriod);
        bakCadreFileDO.set("expdate", expDate);
        // 到期状态
        String expStatus = this.getExpStatus(expDate);
        bakCadreFileDO.set("expstatus", expStatus);
        // 到期提醒日
        Date expTipDate = null;
        // Zero or -1 gives no reminder date; for example, 30 gives a date 30 days before the
        // expiry date.
        if (reminderDays > 0) {
            expTipDate = getExpTipDate(expDate, reminderDays);
        }
        bakCadreFileDO.set("exptipdate", expTipDate);
        // Stays empty when the reason is not updated, so the remark is built without a reason
        // text.
        String reason = "";
        if(isUpdateReason){
            reason = getReason();
            bakCadreFileDO.set("delayreason",getReason());
        }


        // 组装修改记录
        String remark = ServiceFactory.getService(BakCadreApplicationService.class).combinedBakRecordNote(beforeExpDate, expDate, reason);
        Map<Long, String> map = BAK_RECORD_REMARK_TL.get();
        map.put(bakCadreFileDO.getLong("id"), remark);
        // Puts back the same map instance, which leaves the thread-local holding the map that was
        // just changed.
        BAK_RECORD_REMARK_TL.set(map);

        LOG.info("BakConfigDomainService.updateExpProperty bakCadreFile:{},expDate:{},expstatus:{},exptipdate:{}, isUpdateReason:{}"
                , bakCadreFileDO.get("id"), expDate, expStatus, expTipDate,isUpdateReason);

    }

    public String getReason(){
        // Localized change-reason text, used for delayreason and as the reason in remarks.
        return ResManager.loadKDString("因后备到期退出规则变更或档案培养情况变更。", "BakConfigDomainService_0",
                "sihc-soebs-business");
    }
    /**
     * 清除到期退出信息
     * @param bakCadreFileDO 后备档案
     */
    private void clearExpProperty(DynamicObject bakCadreFileDO) {
        // A file without an expiry date has nothing to clear, so no remark is staged and
        // delayreason is not overwritten.
        if (bakCadreFileDO.get("expdate") == null) {
            return;
        }
        // Remark for the change from the old expiry date to no expiry date, with the change
        // reason.
        String remark = ServiceFactory.getService(BakCadreApplicationService.class).combinedBakRecordNote( bakCadreFileDO.getDate("expdate"),null, getReason());
        Map<Long, String> map = BAK_RECORD_REMARK_TL.get();
        map.put(bakCadreFileDO.getLong("id"), remark);
        BAK_RECORD_REMARK_TL.set(map);
        bakCadreFileDO.set("expdate", null);
        bakCadreFileDO.set("exptipdate", null);
        bakCadreFileDO.set("expstatus", null);
        bakCadreFileDO.set("delayreason",getReason());
    }

    /**
     * 计算到期日
     * @param bakCadreFileDO 后备档案
     * @param trainPeriod 周期
     * @return Date 到期日
     */
    private Date getExpDate(DynamicObject bakCadreFileDO, int trainPeriod) {
        // Counts from the file's validdate field, even though the local variable is called
        // createTime.
        Date createTime = bakCadreFileDO.getDate("validdate");
        Date newDate = HRDateTimeUtils.addMonth(createTime, trainPeriod);
        // Subtracting one day makes the period end on the last day it covers: a file valid from
        // day D with a 12-month period expires the day before D, twelve months later.
        newDate = HRDateTimeUtils.addDay(newDate, -1L);
        return newDate;
    }

    private Date getExpTipDate(Date expDate, int reminderDays) {
        // Math.negateExact throws ArithmeticException for Integer.MIN_VALUE; the callers in this
        // class pass only positive values.
        return HRDateTimeUtils.addDay(expDate, Math.negateExact(reminderDays));
    }

    private String getExpStatus(Date expDate) {
        // Status "1" when the expiry date is already past and "2" when it is still ahead, so a
        // file can be created already expired.
        return (HRDateTimeUtils.isBeforeNow(expDate) ? "1" : "2");
    }

    /**
     * Sets expiry date, status and reminder date the same way updateExpProperty does, but stages
     * no remark and leaves delayreason alone.
     */
    public void setFileExpProperty(DynamicObject bakCadreFileDO, int trainPeriod, int reminderDays) {
        LOG.info("BakConfigDomainService.setFileExpProperty bakCadreFile:{},trainPeriod:{},reminderDays:{}", bakCadreFileDO.get("id"), trainPeriod, reminderDays);
        // 到期日
        Date expDate = this.getExpDate(bakCadreFileDO, trainPeriod);
        bakCadreFileDO.set("expdate", expDate);
        // 到期状态
        String expStatus = this.getExpStatus(expDate);
        bakCadreFileDO.set("expstatus", expStatus);
        // 到期提醒日
        Date expTipDate = null;
        if (reminderDays > 0) {
            expTipDate = getExpTipDate(expDate, reminderDays);
        }
        bakCadreFileDO.set("exptipdate", expTipDate);
    }


    /**
     * 标记服务内部可直接调用的公共方法的注解
     */
    @Target({ ElementType.METHOD })
    private @interface PublicMethod {
        /**
         * 为true表示该方法已不再使用
         */
        boolean isUseless() default false;
    }

}
