/*
 * Describes one resume segment: a time range, its text and its type. It can also carry optional
 * detail: company, department, certifier, the source records it came from, grouped appointments,
 * part-period concurrent posts and concurrent study entries. Three constructors cover the plain,
 * certified and company-department forms. expType, company, department, certifier and appEmpMap
 * can be set only through constructors; the remaining fields also have setters.
 */
package kd.sihc.soebs.common.constants.appointeditor;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 简历中的一段经历(按对象标识比较,不重写 equals)
 */
public class Experience {

    /** 开始时间 yyyy.MM */
    private String startDateTime;

    /** 结束时间 yyyy.MM,2999.12 或空表示至今 */
    private String endDateTime;

    /** 经历文本 */
    private String sinExperience;

    /** 类型:1010 任职,1020 兼职,1030 学习/工作经历,1040 有证明人的工作经历 */
    private String expType;

    /** 单位 */
    private String company;

    /** 部门 */
    private String department;

    /** 证明人 */
    private String certifier;

    /** 来源记录:id(任职经历)或 empposrel_id(任免记录) */
    private Map<String, String> appEmpMap;

    /** 业务对象id */
    private String boId;

    /** 任职:单位 -> 部门 -> 职务 */
    private Map<String, Map<String, String>> appointExp;

    /** 部分时段兼职:时间段 -> 单位部门 -> 职务 */
    private LinkedHashMap<String, Map<String, String>> partAppointExp;

    /** 同期学习经历 */
    private List<String> eduExp;

    /**
     * Leaves every field null; callers then fill in only the fields that have setters.
     */
    public Experience() {
    }

    /**
     * Base constructor that the two richer constructors call first.
     */
    public Experience(String startDateTime, String endDateTime, String sinExperience, String expType) {
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.sinExperience = sinExperience;
        this.expType = expType;
    }

    /**
     * Adds the certifier on top of the four base fields.
     */
    public Experience(String startDateTime, String endDateTime, String sinExperience, String expType, String certifier) {
        this(startDateTime, endDateTime, sinExperience, expType);
        this.certifier = certifier;
    }

    /**
     * Parameter order puts company and department before sinExperience; appEmpMap is stored by
     * reference, not copied.
     */
    public Experience(String startDateTime, String endDateTime, String company, String department,
            String sinExperience, String expType, Map<String, String> appEmpMap) {
        this(startDateTime, endDateTime, sinExperience, expType);
        this.company = company;
        this.department = department;
        this.appEmpMap = appEmpMap;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public String getSinExperience() {
        return sinExperience;
    }

    public void setSinExperience(String sinExperience) {
        this.sinExperience = sinExperience;
    }

    public String getExpType() {
        return expType;
    }

    public String getCompany() {
        return company;
    }

    public String getDepartment() {
        return department;
    }

    public String getCertifier() {
        return certifier;
    }

    public Map<String, String> getAppEmpMap() {
        return appEmpMap;
    }

    public String getBoId() {
        return boId;
    }

    public void setBoId(String boId) {
        this.boId = boId;
    }

    public Map<String, Map<String, String>> getAppointExp() {
        return appointExp;
    }

    /**
     * The nested map is stored by reference, so a caller that changes it later also changes this
     * object.
     */
    public void setAppointExp(Map<String, Map<String, String>> appointExp) {
        this.appointExp = appointExp;
    }

    public LinkedHashMap<String, Map<String, String>> getPartAppointExp() {
        return partAppointExp;
    }

    /**
     * Stores the LinkedHashMap as given; its insertion order is the order in which the periods are
     * iterated.
     */
    public void setPartAppointExp(LinkedHashMap<String, Map<String, String>> partAppointExp) {
        this.partAppointExp = partAppointExp;
    }

    public List<String> getEduExp() {
        return eduExp;
    }

    /**
     * The list reference is kept as given, so study entries added to it afterwards appear here
     * too.
     */
    public void setEduExp(List<String> eduExp) {
        this.eduExp = eduExp;
    }
}
