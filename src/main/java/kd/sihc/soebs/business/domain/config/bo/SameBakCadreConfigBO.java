/*
 * Carries one period and one reminder-day count that apply to every objective of an organization,
 * and all of its values are fixed at construction.
 */
package kd.sihc.soebs.business.domain.config.bo;

/**
 * 各培养目标相同的到期规则：培养期（月）与到期前提醒天数；operateType 为 "delete" 时清空到期信息
 */
public class SameBakCadreConfigBO extends BakCadreFileConfigBO {

    private final String operateType;

    /**
     * These are primitive ints, so they cannot be null and hold whatever the caller passed,
     * including 0.
     */
    private final int period;

    private final int remindDays;

    public SameBakCadreConfigBO(Long manageOrgId, String operateType, int period, int remindDays) {
        super(manageOrgId);
        this.operateType = operateType;
        this.period = period;
        this.remindDays = remindDays;
    }

    public String getOperateType() {
        return operateType;
    }

    public int getPeriod() {
        return period;
    }

    public int getRemindDays() {
        return remindDays;
    }
}
