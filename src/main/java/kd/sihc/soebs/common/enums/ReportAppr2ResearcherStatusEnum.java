package kd.sihc.soebs.common.enums;

/**
 * 考察报告审批单状态变化对应的考察对象与考察任务状态。
 * 考察状态 surverystatus:A 初始化,B 已导入,C 已完成,D 审批中,E 已驳回,F 已终止;
 * 审批状态 approvestatus:A 暂存,C 审批通过,D 审批中,E 已驳回;
 * 任务状态 taskstatus:0 未开始,2 呈报中,3 已完成,4 已终止。
 * 代码未给出的取值(C、审批状态、任务状态 2)为本模块自定。
 */
public enum ReportAppr2ResearcherStatusEnum {

    /** 保存 */
    SAVE("B", "A", "2"),
    /** 提交并生效 */
    SUBMITANDEFFECT("C", "C", "3"),
    /** 驳回 */
    REJECT("E", "E", "4");

    private final String surveryStatus;

    private final String approveStatus;

    private final String taskStatus;

    ReportAppr2ResearcherStatusEnum(String surveryStatus, String approveStatus, String taskStatus) {
        this.surveryStatus = surveryStatus;
        this.approveStatus = approveStatus;
        this.taskStatus = taskStatus;
    }

    public String getSurveryStatus() {
        return surveryStatus;
    }

    public String getApproveStatus() {
        return approveStatus;
    }

    public String getTaskStatus() {
        return taskStatus;
    }
}
