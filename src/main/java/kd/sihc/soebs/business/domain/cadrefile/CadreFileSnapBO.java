/*
 * Plain holder for cadre file snapshot values: creation source, new managing organisation, quit
 * type, quit reason, appointment situation and exit date. Each setter stores the given value as
 * is, with no validation or defaulting, so any field left unset stays null.
 */
package kd.sihc.soebs.business.domain.cadrefile;

import java.util.Date;

/**
 * @apiNote 干部档案快照BO
 *
 *
 */
public class CadreFileSnapBO {

    /**
     * 创建来源
     */
    private String createSource;

    /**
     * 新管理组织
     */
    private Long newManagerOrgId;

    /**
     * 退出类别
     */
    private Long quitTypeId;

    /**
     * 退出原因
     */
    private Object quitReason;

    /**
     * 任职情况
     */
    private String appSituation;

    /**
     * Date of exit; the setter keeps the caller's Date reference, so later changes to that object
     * show through this holder.
     */
    private Date exitDate;

    public String getCreateSource() {
        return createSource;
    }

    public void setCreateSource(String createSource) {
        this.createSource = createSource;
    }

    public Long getQuitTypeId() {
        return quitTypeId;
    }

    public void setQuitTypeId(Long quitTypeId) {
        this.quitTypeId = quitTypeId;
    }

    public Object getQuitReason() {
        return quitReason;
    }

    /**
     * Typed as Object, so any value is accepted and callers must know what they stored.
     */
    public void setQuitReason(Object quitReason) {
        this.quitReason = quitReason;
    }

    public Long getNewManagerOrgId() {
        return newManagerOrgId;
    }

    public void setNewManagerOrgId(Long newManagerOrgId) {
        this.newManagerOrgId = newManagerOrgId;
    }

    public String getAppSituation() {
        return appSituation;
    }

    public void setAppSituation(String appSituation) {
        this.appSituation = appSituation;
    }

    public Date getExitDate() {
        return exitDate;
    }

    public void setExitDate(Date exitDate) {
        this.exitDate = exitDate;
    }
}
