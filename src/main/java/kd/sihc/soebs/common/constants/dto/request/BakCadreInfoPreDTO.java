/*
 * Gathers what a reserve-cadre personnel event needs to know about one person: ids, name, main
 * position record, file management org, the reserve-cadre file, appointment flag, event source and
 * exit type. DynamicObject fields are held by reference, and all fields start null.
 */
package kd.sihc.soebs.common.constants.dto.request;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 后备干部人事事件预处理信息
 */
public class BakCadreInfoPreDTO {

    /** 人员id */
    private Long personId;

    /** 企业人id */
    private Long cmpempId;

    /** 主任职经历(hrpi_empposorgrel) */
    private DynamicObject empposorgrelInfo;

    /** 档案管理组织 */
    private DynamicObject org;

    /** 人员索引id */
    private Long personPid;

    /** 后备干部档案,为空表示不是后备干部 */
    private DynamicObject bakCadreFile;

    /** 姓名 */
    private String personName;

    /** 是否任用为培养目标岗位:1 是,0 否 */
    private String appointinfo;

    /** 事件来源 */
    private String eventsource;

    /** 退出类型(soecs_bcexittype) */
    private Long quittype;

    /**
     * personId, cmpempId and personPid are three different identifiers, so take care not to swap
     * them when filling this object.
     */
    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getCmpempId() {
        return cmpempId;
    }

    public void setCmpempId(Long cmpempId) {
        this.cmpempId = cmpempId;
    }

    public DynamicObject getEmpposorgrelInfo() {
        return empposorgrelInfo;
    }

    public void setEmpposorgrelInfo(DynamicObject empposorgrelInfo) {
        this.empposorgrelInfo = empposorgrelInfo;
    }

    public DynamicObject getOrg() {
        return org;
    }

    public void setOrg(DynamicObject org) {
        this.org = org;
    }

    public Long getPersonPid() {
        return personPid;
    }

    public void setPersonPid(Long personPid) {
        this.personPid = personPid;
    }

    /**
     * Test for null before reading from the file, because null is the not-a-reserve-cadre case and
     * not missing data.
     */
    public DynamicObject getBakCadreFile() {
        return bakCadreFile;
    }

    public void setBakCadreFile(DynamicObject bakCadreFile) {
        this.bakCadreFile = bakCadreFile;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    /**
     * A String flag, so compare it to "1" or "0" with equals; it is null until set.
     */
    public String getAppointinfo() {
        return appointinfo;
    }

    public void setAppointinfo(String appointinfo) {
        this.appointinfo = appointinfo;
    }

    public String getEventsource() {
        return eventsource;
    }

    public void setEventsource(String eventsource) {
        this.eventsource = eventsource;
    }

    /**
     * Holds the id of an exit type record as a boxed Long, which stays null until set.
     */
    public Long getQuittype() {
        return quittype;
    }

    public void setQuittype(Long quittype) {
        this.quittype = quittype;
    }
}
