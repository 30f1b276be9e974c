/*
 * Decides which cadre management scope (soebs_manageorg record) covers a person and detects
 * overlapping scope definitions. generateJudgeObj turns one record into a list of ManageOrg
 * combinations, each holding admin-org ids, cadre category ids, job level ids and job grade ids.
 * judgeRepeat compares two such lists and reports combinations whose four id lists all intersect.
 * errorMessage turns those reports into localized text, and matchManageOrg runs the same
 * comparison for a single id tuple against every enabled record. The static helpers are shared by
 * all callers of the singleton.
 */
package kd.sihc.soebs.business.domain.manageorg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.constants.ManageOrgConstants;
import kd.sihc.soebs.common.entity.ManageOrg;
import kd.sihc.soebs.common.util.PropUtils;

public class ManageOrgService implements ManageOrgConstants {

    /**
     * Each helper is bound to one entity number and is used for all loads from that entity.
     */
    private static final HRBaseServiceHelper ADMIN_SERVICE = new HRBaseServiceHelper("haos_adminorghr");

    private static final HRBaseServiceHelper CADRE_SERVICE = new HRBaseServiceHelper("hbss_cadrecategory");

    private static final HRBaseServiceHelper JOB_LEVEL_SERVICE = new HRBaseServiceHelper("hbjm_joblevelhr");

    private static final HRBaseServiceHelper JOB_GRADE_SERVICE = new HRBaseServiceHelper("hbjm_jobgradehr");

    private static final HRBaseServiceHelper MANAGE_SERVICE = new HRBaseServiceHelper("soebs_manageorg");

    /**
     * The holder class is initialized on the first getInstance call, which creates the instance
     * lazily.
     */
    private static class Instance {
        // JVM保证单例
        private static final ManageOrgService INSTANCE = new ManageOrgService();
    }

    public static ManageOrgService getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Loads every soebs_manageorg record matching the filter, including any conditions already
     * joined to it with and().
     */
    public DynamicObject[] getManageOrg(QFilter qFilter) {
        return MANAGE_SERVICE.loadDynamicObjectArray(new QFilter[] {qFilter});
    }

    /**
     * Returns the first enabled record whose manageorg field equals the id, or null when none
     * matches.
     */
    public DynamicObject getManageOrgById(Long manageOrgId) {
        QFilter qFilter = new QFilter("manageorg", "=", manageOrgId);
        qFilter.and(new QFilter("enable", "=", "1"));
        DynamicObject[] manageOrg = getManageOrg(qFilter);
        if (manageOrg.length == 0) {
            return null;
        } else {
            return manageOrg[0];
        }
    }

    /**
     * Collects the referenced manageorg ids of all enabled records into a set, so records that
     * point at the same scope appear once.
     */
    public Set<Long> getManageOrgByRef() {
        QFilter enableQFilter = new QFilter("enable", "=", "1");
        DynamicObject[] manageOrg = getManageOrg(enableQFilter);
        return Arrays
            .stream(manageOrg).map(dy -> dy.getLong(PropUtils.getIdDot("manageorg"))).collect(Collectors.toSet());
    }

    /**
     * 封装比对对象
     *
     * @param dynamicObject 当前数据的动态对象
     * @return 封装好的对象
     */
    public Map<String, List<ManageOrg>> generateJudgeObj(DynamicObject dynamicObject) {
        // A null record yields an empty map; otherwise the map has exactly one entry, keyed by the
        // record's name.
        Map<String, List<ManageOrg>> judgeMap = new HashMap<>(16);
        if (dynamicObject != null) {
            // 分录对象
            List<ManageOrg> manageOrgList = new ArrayList<>(10);
            // 动态对象
            DynamicObjectCollection groupCol = dynamicObject.getDynamicObjectCollection("groupentity");

            // 将其他无限制的id存储
            QFilter noLimitQFilter = new QFilter("enable", "=", "1");
            // 任职资格无限制
            noLimitQFilter.and(new QFilter("status", "=", "C"));
            // The no-limit cadre list holds every enabled category with status C, loaded once per
            // call and shared by each combination whose nolimit flag is set.
            List<Long> cadreNoLimitId = new ArrayList<>(10);
            Arrays.stream(CADRE_SERVICE.loadDynamicObjectArray(new QFilter[] {noLimitQFilter}))
                .forEach(dy -> cadreNoLimitId.add(dy.getLong("id")));

            List<Long> jobLevelNoLimitId = new ArrayList<>(10);
            // Job levels and grades are loaded with no filter, so no-limit means every record in
            // those tables.
            Arrays.stream(JOB_LEVEL_SERVICE.loadDynamicObjectArray(new QFilter[0]))
                .forEach(dy -> jobLevelNoLimitId.add(dy.getLong("id")));
            // 职位等级为空
            jobLevelNoLimitId.add(0L);

            List<Long> jobGradeNoLimitId = new ArrayList<>(10);
            Arrays.stream(JOB_GRADE_SERVICE.loadDynamicObjectArray(new QFilter[0]))
                .forEach(dy -> jobGradeNoLimitId.add(dy.getLong("id")));
            jobGradeNoLimitId.add(0L);

            // 遍历
            for (DynamicObject group : groupCol) {
                DynamicObjectCollection subCol = group.getDynamicObjectCollection("subentryentity");
                String groupName = group.getString("groupname");
                // 封装机构
                for (DynamicObject sub : subCol) {
                    DynamicObject admOrg = sub.getDynamicObject("admorg");
                    List<Long> admOrgId = new ArrayList<>(10);
                    // 含下级
                    if (sub.getBoolean("includesub")) {
                        String admOrgNumber = admOrg.getString("structlongnumber");
                        QFilter qFilter =
                            new QFilter("structlongnumber", "like", admOrgNumber + "%")
                                .and(new QFilter("iscurrentversion", "=", "1"))
                                .and(new QFilter("status", "=", "C"))
                                .and(new QFilter("enable", "=", "1"));
                        DynamicObject[] admList = ADMIN_SERVICE.loadDynamicObjectArray(new QFilter[] {qFilter});
                        Arrays.stream(admList).forEach(dy -> admOrgId.add(dy.getLong("id")));

                    } else {
                        admOrgId.add(admOrg.getLong("id"));
                    }
                    String admOrgName = admOrg.getString("name");

                    // Only the first cadsubentity row of the group is read; the group needs at
                    // least one such row, or get(0) throws.
                    DynamicObject cadCol = group.getDynamicObjectCollection("cadsubentity").get(0);
                    // 任职资格
                    List<Long> cadreCategoryId;
                    // 判断是否为无限制
                    if (cadCol.getBoolean("nolimit")) {
                        cadreCategoryId = cadreNoLimitId;
                    } else {
                        List<Long> cadreId = new ArrayList<>(10);
                        // Each selected id is read from fbasedataid_id of the multi-select row.
                        cadCol.getDynamicObjectCollection("cadrecategory")
                            .forEach(dy -> cadreId.add(dy.getLong("fbasedataid_id")));
                        cadreCategoryId = cadreId;
                    }
                    // 职位等级
                    List<Long> jobLevelId;
                    if (cadCol.getBoolean("levelnolimit")) {
                        jobLevelId = jobLevelNoLimitId;
                    } else {
                        List<Long> levelId = new ArrayList<>(10);
                        cadCol.getDynamicObjectCollection("joblevel")
                            .forEach(dy -> levelId.add(dy.getLong("fbasedataid_id")));
                        jobLevelId = levelId;
                    }
                    // 职务职级
                    List<Long> jobGradeId;
                    if (cadCol.getBoolean("gradenolimit")) {
                        jobGradeId = jobGradeNoLimitId;
                    } else {
                        List<Long> gradeId = new ArrayList<>(10);
                        cadCol.getDynamicObjectCollection("jobgrade")
                            .forEach(dy -> gradeId.add(dy.getLong("fbasedataid_id")));
                        jobGradeId = gradeId;
                    }

                    ManageOrg manageOrg =
                        new ManageOrg(groupName, admOrgName, admOrgId, cadreCategoryId, jobLevelId, jobGradeId);
                    manageOrgList.add(manageOrg);
                }
            }

            // The record name later identifies the other scope in judgeRepeat's result and in
            // errorMessage.
            String name = dynamicObject.getString("name");
            judgeMap.put(name, manageOrgList);
        }
        return judgeMap;
    }

    /**
     * 筛选重复数据
     * 
     * @param curObj 当前数据
     * @param obj 其他数据
     * @return 重复数据
     */
    public Map<String, List<ManageOrg>> judgeRepeat(Map<String, List<ManageOrg>> curObj,
        Map<String, List<ManageOrg>> obj) {
        Map<String, List<ManageOrg>> repeat = new HashMap<>(16);
        // Only the first entry of each map is used, which matches the single-entry maps built by
        // generateJudgeObj.
        List<ManageOrg> curManageOrgList = curObj.values().stream().findFirst().orElseGet(ArrayList::new);
        List<ManageOrg> manageOrgList = obj.values().stream().findFirst().orElseGet(ArrayList::new);

        List<ManageOrg> manageOrgRepeat = new ArrayList<>(curManageOrgList.size());
        // A current combination repeats another when its org, cadre, level and grade lists each
        // share at least one id, checked in that order and stopping at the first empty
        // intersection. Example: orgs [1,2] vs [2,3], cadre [7] vs [7,8], and levels and grades
        // both containing 0, share 2, 7 and 0, so it matches.
        for (ManageOrg curManageOrg : curManageOrgList) {
            Set<Long> admRepeat = new HashSet<>(curManageOrg.getAdmOrgId().size());
            Set<Long> cadRepeat = new HashSet<>(curManageOrg.getCadreCategoryId().size());
            Set<Long> levelRepeat = new HashSet<>(curManageOrg.getJobLevelId().size());
            Set<Long> gradeRepeat = new HashSet<>(curManageOrg.getJobGradeId().size());
            boolean flag = false;
            List<String> groupNameRepeat = new ArrayList<>(10);
            for (ManageOrg manageOrg : manageOrgList) {
                // The four sets are reused for every other combination, so they are emptied before
                // each comparison.
                admRepeat.clear();
                cadRepeat.clear();
                levelRepeat.clear();
                gradeRepeat.clear();
                // 相同的管理组织存在相交的任职资格中心
                admRepeat
                    .addAll(curManageOrg.getAdmOrgId().stream().filter(dy -> manageOrg.getAdmOrgId().contains(dy))
                        .collect(Collectors.toSet()));
                if (admRepeat.size() > 0) {
                    // 相同的任职资格存在相交的职位等级
                    cadRepeat.addAll(
                        curManageOrg.getCadreCategoryId().stream().filter(dy -> manageOrg.getCadreCategoryId().contains(dy))
                            .collect(Collectors.toSet()));
                    if (cadRepeat.size() > 0) {
                        // 相同的职位等级存在相交的职务职级
                        levelRepeat
                            .addAll(
                                curManageOrg.getJobLevelId().stream().filter(dy -> manageOrg.getJobLevelId().contains(dy))
                                    .collect(Collectors.toSet()));
                        if (levelRepeat.size() > 0) {
                            gradeRepeat
                                .addAll(curManageOrg.getJobGradeId().stream()
                                    .filter(dy -> manageOrg.getJobGradeId().contains(dy)).collect(Collectors.toSet()));
                            if (gradeRepeat.size() > 0) {
                                flag = true;
                                groupNameRepeat.add(manageOrg.getGroupName());
                            }
                        }
                    }
                }
            }
            // Records the current group name with the names of every other group it overlapped,
            // joined by the "、" separator.
            if (flag) {
                ManageOrg mangeOrgRepeat =
                    new ManageOrg(curManageOrg.getGroupName(), String.join("、", groupNameRepeat));
                manageOrgRepeat.add(mangeOrgRepeat);
            }
        }
        // The result is keyed by the other record's name, and null rather than an empty map means
        // nothing overlapped.
        if (manageOrgRepeat.size() > 0) {
            String repeatNum = obj.keySet().stream().findFirst().orElse("");
            repeat.put(repeatNum, manageOrgRepeat);
            return repeat;
        } else {
            return null;
        }
    }

    /**
     * 封装错误信息
     *
     * @param repeatObj 重复编号
     * @return 提示信息
     */
    public List<String> errorMessage(List<Map<String, List<ManageOrg>>> repeatObj) {
        // Each entry must be non-null, because judgeRepeat returns null when nothing repeats;
        // every repeated combination adds one message.
        List<String> errorMessage = new ArrayList<>(repeatObj.size());
        for (Map<String, List<ManageOrg>> repeatMap : repeatObj) {
            List<ManageOrg> repeatManageList = repeatMap.values().stream().findFirst().orElseGet(ArrayList::new);
            for(ManageOrg repeatManage : repeatManageList){
                // Placeholders: 1 is the current group name, 2 is the other record's name taken
                // from the map key, 3 is the joined names of the overlapping groups.
                errorMessage.add(String.format(ResManager.loadKDString("“%1$s”组合，与“%2$s”干部管理范围的“%3$s”组合存在重复。",
                    "ManageOrg_0", "sihc-soebs-business", new Object[0]), repeatManage.getGroupName(),
                    repeatMap.keySet().stream().findFirst().orElse(""),repeatManage.getRepeatGroupName()));
            }
        }
        return errorMessage;
    }

    /**
     * 干部管理范围匹配
     * 
     * @param admOrgId 机构id
     * @param cadreCategoryId 任职资格id
     * @param jobLevelId 任职等级id
     * @param jobGradeId 职务职级id
     * @return 干部管理范围or null
     */
    public Long matchManageOrg(Long admOrgId, Long cadreCategoryId, Long jobLevelId, Long jobGradeId) {
        // Wraps the four ids as a single combination under an empty key, so judgeRepeat compares
        // it against each combination of a record.
        ManageOrg org = new ManageOrg(admOrgId, cadreCategoryId, jobLevelId, jobGradeId);
        // 封装当前数据对象
        Map<String, List<ManageOrg>> curObj = new HashMap<>(1);
        Long manageOrgId = null;
        curObj.put("", Collections.singletonList(org));
        // 挨个干部管理范围数据对象进行判断,只要有一个有重复数据则表示匹配成功并终止
        QFilter qFilter = new QFilter("enable", "=", "1");
        DynamicObject[] manageOrgArray = MANAGE_SERVICE.loadDynamicObjectArray(new QFilter[] {qFilter});
        // Records are checked in load order and the first overlapping record that has a manageorg
        // reference wins; an overlapping record without one is skipped. Each iteration reloads the
        // cadre, level and grade tables through generateJudgeObj.
        for (DynamicObject manageOrgDyn : manageOrgArray) {
            // 将干部管理范围数据封装为对象
            Map<String, List<ManageOrg>> map = generateJudgeObj(manageOrgDyn);
            // 筛选重复数据，不为null时表示匹配成功
            Map<String, List<ManageOrg>> repeatMap = judgeRepeat(curObj, map);
            if(repeatMap != null){
                DynamicObject manageOrg = manageOrgDyn.getDynamicObject("manageorg");
                if(manageOrg != null){
                    // Returns boid of the referenced scope rather than its id; null is returned
                    // when no record matches.
                    manageOrgId =  manageOrg.getLong("boid");
                    break;
                }
            }
        }
        return manageOrgId;
    }
    @Deprecated
    public Long matchManageOrg(Long admOrgId, Long cadreCategoryId) {
        // Follows the same search as the four-argument version but builds the combination from
        // only an org id and a cadre category id.
        ManageOrg org = new ManageOrg(admOrgId, cadreCategoryId);
        // 封装当前数据对象
        Map<String, List<ManageOrg>> curObj = new HashMap<>(1);
        Long manageOrgId = null;
        curObj.put("", Collections.singletonList(org));
        // 挨个干部管理范围数据对象进行判断,只要有一个有重复数据则表示匹配成功并终止
        QFilter qFilter = new QFilter("enable", "=", "1");
        DynamicObject[] dynamicObjects = MANAGE_SERVICE.loadDynamicObjectArray(new QFilter[] {qFilter});
        // Stops at the first overlapping record whose manageorg reference is present, leaving null
        // when none qualifies.
        for (int index = 0; index < dynamicObjects.length; index++) {
            // 将干部管理范围数据封装为对象
            Map<String, List<ManageOrg>> map = generateJudgeObj(dynamicObjects[index]);
            // 筛选重复数据，不为null时表示匹配成功
            Map<String, List<ManageOrg>> repeatMap = judgeRepeat(curObj, map);
            if(repeatMap != null){
                DynamicObject manageOrg = dynamicObjects[index].getDynamicObject("manageorg");
                if(manageOrg != null){
                    manageOrgId =  manageOrg.getLong("boid");
                    break;
                }
            }
        }
        return manageOrgId;
    }
}
