/*
 * Holds one cadre management scope as four id lists that callers test against each other. No
 * constructor leaves a list null: missing lists become immutable empty lists. The two-name form
 * carries only a group name and the name of the group it repeats, with every list empty. Lists
 * passed in are stored and returned by the getters as given, not copied.
 */
package kd.sihc.soebs.common.entity;

import java.util.Collections;
import java.util.List;

/**
 * 干部管理范围的一条判定对象:行政组织、干部类别、职位等级、职务职级四组id均相交才算重叠。
 * 职位等级/职务职级为空时记为 0L(与"无限制"列表中的 0L 相交)。
 */
public class ManageOrg {

    /** 分组名称 */
    private final String groupName;

    /** 重复的分组名称 */
    private final String repeatGroupName;

    private final List<Long> admOrgId;

    private final List<Long> cadreCategoryId;

    private final List<Long> jobLevelId;

    private final List<Long> jobGradeId;

    public ManageOrg(String groupName, String admOrgName, List<Long> admOrgId, List<Long> cadreCategoryId,
            List<Long> jobLevelId, List<Long> jobGradeId) {
        this.groupName = groupName;
        this.repeatGroupName = null;
        this.admOrgId = nonNull(admOrgId);
        this.cadreCategoryId = nonNull(cadreCategoryId);
        this.jobLevelId = nonNull(jobLevelId);
        this.jobGradeId = nonNull(jobGradeId);
    }

    public ManageOrg(String groupName, String repeatGroupName) {
        this.groupName = groupName;
        this.repeatGroupName = repeatGroupName;
        this.admOrgId = Collections.emptyList();
        this.cadreCategoryId = Collections.emptyList();
        this.jobLevelId = Collections.emptyList();
        this.jobGradeId = Collections.emptyList();
    }

    /**
     * Only the level and grade are zero-filled; for example (10L, 20L, null, 5L) gives [10], [20],
     * [0] and [5], while a null org or category stays as a [null] element.
     */
    public ManageOrg(Long admOrgId, Long cadreCategoryId, Long jobLevelId, Long jobGradeId) {
        this(null, null, Collections.singletonList(admOrgId), Collections.singletonList(cadreCategoryId),
                Collections.singletonList(orZero(jobLevelId)), Collections.singletonList(orZero(jobGradeId)));
    }

    /**
     * Level and grade both become [0L].
     */
    public ManageOrg(Long admOrgId, Long cadreCategoryId) {
        this(admOrgId, cadreCategoryId, null, null);
    }

    /**
     * The empty list returned here is immutable, so adding to a list of an object built from nulls
     * throws UnsupportedOperationException.
     */
    private static List<Long> nonNull(List<Long> ids) {
        return ids == null ? Collections.emptyList() : ids;
    }

    private static Long orZero(Long id) {
        return id == null ? Long.valueOf(0L) : id;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getRepeatGroupName() {
        return repeatGroupName;
    }

    public List<Long> getAdmOrgId() {
        return admOrgId;
    }

    public List<Long> getCadreCategoryId() {
        return cadreCategoryId;
    }

    public List<Long> getJobLevelId() {
        return jobLevelId;
    }

    public List<Long> getJobGradeId() {
        return jobGradeId;
    }
}
