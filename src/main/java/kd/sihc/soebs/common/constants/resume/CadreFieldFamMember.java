/*
 * Carries one family-member row of a cadre resume as a mutable bean with no validation, so any
 * field may be null and readers must check before use. The relation is held twice, as an id for
 * matching in code and as a display text, while the business id is a String rather than a Long
 * like the other ids.
 */
package kd.sihc.soebs.common.constants.resume;

import java.util.Date;

/**
 * 干部履历家庭成员
 */
public class CadreFieldFamMember {

    /** 关系id,1010 配偶 */
    private Long familyMemShipId;

    /** 关系 */
    private String familyMemShip;

    /** 姓名 */
    private String name;

    /** 工作单位及职务 */
    private String workJob;

    /** 政治面貌id */
    private Long politicalStatus;

    /** 出生日期 */
    private Date birthday;

    /** 家庭成员业务id */
    private String boId;

    /**
     * Boxed Long, so null means the relation is unknown; compare it with equals rather than ==
     * against another Long, and guard against null before unboxing.
     */
    public Long getFamilyMemShipId() {
        return familyMemShipId;
    }

    public void setFamilyMemShipId(Long familyMemShipId) {
        this.familyMemShipId = familyMemShipId;
    }

    public String getFamilyMemShip() {
        return familyMemShip;
    }

    public void setFamilyMemShip(String familyMemShip) {
        this.familyMemShip = familyMemShip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWorkJob() {
        return workJob;
    }

    public void setWorkJob(String workJob) {
        this.workJob = workJob;
    }

    public Long getPoliticalStatus() {
        return politicalStatus;
    }

    public void setPoliticalStatus(Long politicalStatus) {
        this.politicalStatus = politicalStatus;
    }

    /**
     * The getter returns the stored Date object itself, so changing the returned value also
     * changes this bean.
     */
    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getBoId() {
        return boId;
    }

    public void setBoId(String boId) {
        this.boId = boId;
    }
}
