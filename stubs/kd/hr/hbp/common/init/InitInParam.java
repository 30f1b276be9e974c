// Stand-in for the Kingdee HR platform: input of one data-init run.
package kd.hr.hbp.common.init;

public class InitInParam {
    private final Long batchNumber;

    public InitInParam(Long batchNumber) {
        this.batchNumber = batchNumber;
    }

    public Long getBatchNumber() {
        return batchNumber;
    }
}
