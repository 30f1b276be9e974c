/*
 * Gathers one person's identifiers, org and category ids, name, position-relation data as a field
 * map, and the personnel file, for handling a cadre personnel event. Unlike BakCadreInfoPreDTO,
 * the position relation is held as a Map and not as a DynamicObject.
 */
package kd.sihc.soebs.common.constants.dto.request;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 干部人事事件预处理信息
 */
public class CadreInfoPreDTO {

    /** 人员id */
    private Long personId;

    /** 任职经历id */
    private Long depempId;

    /** 员工id */
    private Long employeeId;

    /** 企业人id */
    private Long cmpempId;

    /** 人员索引id */
    private Long personPid;

    /** 行政组织id */
    private Long admOrgId;

    /** 干部类别id */
    private Long cadrecategory;

    /** 干部管理组织id */
    private Long manageOrg;

    /** 姓名 */
    private String personName;

    /** 任职经历 */
    private Map<String, Object> empposorgrelInfo;

    /** 人事档案(hspm_ermanfile) */
    private DynamicObject erManFile;

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    /**
     * The position experience id, which is different from employeeId and cmpempId; all of them are
     * boxed and null until set.
     */
    public Long getDepempId() {
        return depempId;
    }

    public void setDepempId(Long depempId) {
        this.depempId = depempId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getCmpempId() {
        return cmpempId;
    }

    public void setCmpempId(Long cmpempId) {
        this.cmpempId = cmpempId;
    }

    public Long getPersonPid() {
        return personPid;
    }

    public void setPersonPid(Long personPid) {
        this.personPid = personPid;
    }

    public Long getAdmOrgId() {
        return admOrgId;
    }

    public void setAdmOrgId(Long admOrgId) {
        this.admOrgId = admOrgId;
    }

    /**
     * cadrecategory and manageOrg hold ids as Long values, not loaded objects.
     */
    public Long getCadrecategory() {
        return cadrecategory;
    }

    public void setCadrecategory(Long cadrecategory) {
        this.cadrecategory = cadrecategory;
    }

    public Long getManageOrg() {
        return manageOrg;
    }

    public void setManageOrg(Long manageOrg) {
        this.manageOrg = manageOrg;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    /**
     * The map is stored and returned by reference, so later edits by whoever filled it are visible
     * here.
     */
    public Map<String, Object> getEmpposorgrelInfo() {
        return empposorgrelInfo;
    }

    public void setEmpposorgrelInfo(Map<String, Object> empposorgrelInfo) {
        this.empposorgrelInfo = empposorgrelInfo;
    }

    /**
     * The only loaded entity object in this class; every other reference here is an id, a name or
     * a map.
     */
    public DynamicObject getErManFile() {
        return erManFile;
    }

    public void setErManFile(DynamicObject erManFile) {
        this.erManFile = erManFile;
    }
}
