/*
 * Plain mutable holder for one cadre file processing record: date, type, result, opinion and
 * impact period. Its setters do no validation.
 */
package kd.sihc.soebs.common.constants.cadre;

import java.util.Date;

/**
 * 干部档案处理(处分等)记录
 */
public class CadreFileProcessDto {

    /** 处理日期 */
    private Date processingDate;

    /** 处理类型 */
    private String processingType;

    /** 处理结果 */
    private String processingResult;

    /** 处理意见 */
    private String handleOpi;

    /** 影响期(月) */
    private int impactPeriod;

    /**
     * Returns the stored Date reference itself, so mutating it through the returned object changes
     * this record too.
     */
    public Date getProcessingDate() {
        return processingDate;
    }

    public void setProcessingDate(Date processingDate) {
        this.processingDate = processingDate;
    }

    public String getProcessingType() {
        return processingType;
    }

    public void setProcessingType(String processingType) {
        this.processingType = processingType;
    }

    public String getProcessingResult() {
        return processingResult;
    }

    public void setProcessingResult(String processingResult) {
        this.processingResult = processingResult;
    }

    public String getHandleOpi() {
        return handleOpi;
    }

    public void setHandleOpi(String handleOpi) {
        this.handleOpi = handleOpi;
    }

    /**
     * A primitive int, so an unset impact period reads as 0, the same as an explicit zero months.
     */
    public int getImpactPeriod() {
        return impactPeriod;
    }

    public void setImpactPeriod(int impactPeriod) {
        this.impactPeriod = impactPeriod;
    }
}
