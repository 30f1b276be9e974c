/*
 * Gathers a person's resume source data from HR master data and returns it as plain maps and lists
 * keyed by entity name. Most sections come from the remote hrpi IHRPIPersonService, called with
 * the person id and an attachment entity name. Job history and appointment records are queried
 * directly, after the person id is widened to every current, effective person record sharing its
 * personindexid. Reference fields are flattened to name or id strings through
 * getDynamicObjectField, so callers receive strings rather than entity objects. The cadre-file
 * overload first resolves the person and employee ids and then builds the same map.
 */
package kd.sihc.soebs.business.domain.cadrecv.impl;

import com.google.common.collect.Lists;
import com.kingdee.bos.qing.util.MapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

public class CadreFieldExternalService {

    private static final Log logger = LogFactory.getLog(CadreFieldExternalService.class);

    private static final HRBaseServiceHelper HRPI_EMPLOYEE = new HRBaseServiceHelper("hrpi_employee");

    private static final HRBaseServiceHelper PERSON_HELPER = new HRBaseServiceHelper("hrpi_person");

    private static final HRBaseServiceHelper APPREMREL_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_appointremoverel");

    private static final HRBaseServiceHelper HRPI_EMPPOSORGREL = new HRBaseServiceHelper("hrpi_empposorgrel");

    /**
     * 是否当前版本
     */
    private static final QFilter IS_CURRENT_VERSION = new QFilter("iscurrentversion", QCP.equals, '1');

    /**
     * 有效数据状态
     */
    private static final QFilter EFFECTIVE_DATA_STATUS = new QFilter("datastatus", QCP.equals, "1");



    /**功能描述: 获取简历来源数据
     * @Return Map<String, Object> 结果数据
     */
    public static Map<String, Object> getCadreResumeSource(Long personId, Long employeeId) {
        // Each key is the source entity name and holds that getter's result unchanged, so a value
        // may be a map, a list, an empty collection, or null for soecs_cafilenontsprop when
        // getCadFile finds no record.
        Map<String, Object> resumeSource = new HashMap<>(16);
        resumeSource.put("hrpi_person", getPersonInfo(personId));
        resumeSource.put("hrpi_pereduexp", getEducationalInfo(personId));
        resumeSource.put("hrpi_empposorgrel", getEmpPosOrgRel(personId));
        resumeSource.put("hrpi_percre", getPerCre(personId));
        resumeSource.put("hrpi_perrprecord", getPerRecord(personId));
        resumeSource.put("hrpi_partymember", getPartyMember(personId));
        resumeSource.put("hrpi_preworkexp", getPreWorkExp(personId));
        resumeSource.put("hrpi_appointremoverel", getAppointRemoveRelDyn(personId));
        resumeSource.put("hrpi_familymemb", getFamilyMemb(personId));
        resumeSource.put("hrpi_emptrainfile", getEmpTrainFile(personId));
        resumeSource.put("hrpi_languageskills", getLanguageSkill(personId));
        resumeSource.put("hrpi_perocpqual", getPerocpqual(personId));
        resumeSource.put("hrpi_perregion", getPerRegionList(personId));
        resumeSource.put("soecs_cafilenontsprop", getCadFile(personId));
        return resumeSource;
    }

    /**
     * 获取人员基础信息
     */
    public static Map<String, Object> getPersonInfo(Long personId) {
        // Returns the hrpi IHRPIPersonService getPersonInfo result for the id as the person
        // section of the resume source.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
            "getPersonInfo", new Object[] {personId});
    }

    /**
     * 人员教育经历
     */
    public static List<Map<String, Object>> getEducationalInfo(Long personId) {
        // listPersonAttachs takes the person id and an attachment entity name; the same call with
        // other entity names backs the certificate, record, party, work, family, training,
        // language, qualification and region getters.
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi",
            "IHRPIPersonService", "listPersonAttachs", new Object[] {personId, "hrpi_pereduexp"});
    }

    /**
     * 人员工作履历
     */
    public static List<Map<String, Object>> getEmpPosOrgRel(Long personId) {
        // Widens to all person ids sharing this person's personindexid, so job history stored
        // under the other person records is included; an empty expansion (null, 0 or an unknown
        // person) returns an empty list before any query.
        List<Long> idList = getAllPerson(personId);
        if (idList.size() == 0) {
            return Collections.emptyList();
        }
        QFilter personIdFilter = new QFilter("person", QCP.in, idList);
        String selectFields = "id,boid,startdate,isprimary,enddate,adminorg,position,postype,company,job,apositiontype,stdposition,businessstatus";
        // Reads only current, effective rows, newest startdate first, and the returned list keeps
        // that order.
        DynamicObject[] dynObjs =
            HRPI_EMPPOSORGREL.query(selectFields, new QFilter[] {personIdFilter, IS_CURRENT_VERSION, EFFECTIVE_DATA_STATUS},
                "startdate DESC");
        if (Objects.isNull(dynObjs) || dynObjs.length == 0) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> list = Lists.newArrayListWithCapacity(dynObjs.length);
        for (DynamicObject dynObj : dynObjs) {
            // Reference fields become their name strings, or an empty string when unset; postype
            // is kept as its id under postype_id, while apositiontype and businessstatus are
            // copied raw.
            Map<String, Object> map = new HashMap<>(8);
            map.put("startdate", dynObj.get("startdate"));
            map.put("enddate", dynObj.get("enddate"));
            map.put("id", dynObj.get("id"));
            map.put("boid", dynObj.get("boid"));
            map.put("isprimary", dynObj.get("isprimary"));
            map.put("company", getDynamicObjectField(dynObj.getDynamicObject("company"), "name"));
            map.put("adminorg", getDynamicObjectField(dynObj.getDynamicObject("adminorg"), "name"));
            map.put("postype_id", getDynamicObjectField(dynObj.getDynamicObject("postype"), "id"));
            map.put("apositiontype", dynObj.get("apositiontype"));
            map.put("position", getDynamicObjectField(dynObj.getDynamicObject("position"), "name"));
            map.put("job", getDynamicObjectField(dynObj.getDynamicObject("job"), "name"));
            map.put("stdposition", getDynamicObjectField(dynObj.getDynamicObject("stdposition"), "name"));
            map.put("businessstatus", dynObj.get("businessstatus"));
            list.add(map);
        }
        return list;
    }



    /**
     * 人才证书
     */
    public static List<Map<String, Object>> getPerCre(Long personId) {
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
            "listPersonAttachs", new Object[] {personId, "hrpi_percre"});
    }

    public static Map<String, Object> getCadFile(long personId) {
        // Queries soecs_cafilenontsprop by person with its own current-version filter and no
        // data-status filter, fetching only speciality and birthday.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soecs_cafilenontsprop");
        QFilter qFilterPersonId = new QFilter("person", QCP.equals, personId);
        QFilter qFilterIsCurrentVersion = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter[] qFilters = {qFilterPersonId, qFilterIsCurrentVersion};
        // 取需要的字段：专长、出生日期
        String selectFiled = "speciality,birthday";
        DynamicObject result = helper.queryOne(selectFiled, qFilters);
        logger.info("AppointExternalService-->getCafile-->result:{}", result);
        Map<String, Object> cadFile = new HashMap<>(16);
        // Returns null rather than an empty map when no current row exists, so readers of the
        // soecs_cafilenontsprop entry must handle null; speciality is taken as the current-locale
        // value of a multi-language field.
        if (!HRObjectUtils.isEmpty(result)) {
            cadFile.put("speciality", result.getLocaleString("speciality").getLocaleValue());
            cadFile.put("birthday", result.get("birthday"));
            return cadFile;
        }
        return null;
    }

    public static List<Map<String, Object>> getPerRecord(Long personId) {
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
            "listPersonAttachs", new Object[] {personId, "hrpi_perrprecord"});
    }

    /**
     * 党团情况
     */
    public static Map<String, Object> getPartyMember(Long personId) {
        // 1人对应1条党团记录
        List<Map<String, Object>> partyMemberList =
            (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
                "listPersonAttachs", new Object[] {personId, "hrpi_partymember"});
        // Only the first returned record is kept; with none, an empty map is returned so callers
        // can read keys without a null check.
        if (!partyMemberList.isEmpty()) {
            return partyMemberList.get(0);
        }
        return new HashMap<>(1);
    }

    public static List<Map<String, Object>> getPreWorkExp(Long personId) {
        // 1个人可多段经历
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
            "listPersonAttachs", new Object[] {personId, "hrpi_preworkexp"});
    }

    /**
     * 任免关系
     */
    public static List<Map<String, Object>> getAppointRemoveRelDyn(Long personId) {
        // Uses the same person-id widening as getEmpPosOrgRel and returns an empty list when it
        // yields nothing.
        List<Long> idList = getAllPerson(personId);
        if (idList.size() == 0) {
            return Collections.emptyList();
        }
        QFilter personIdFilter = new QFilter("person", QCP.in, idList);
        String selectFields =
            "empposrel,appointdate,dismissdate,boid,adminorgvid,positionvid,jobvid,stdpositionvid,apositiontype,postype,company";
        // Only current, effective rows, newest appointdate first.
        DynamicObject[] dynObjs =
            APPREMREL_SERVICE_HELPER.query(selectFields, new QFilter[] {personIdFilter, IS_CURRENT_VERSION, EFFECTIVE_DATA_STATUS},
                "appointdate DESC");
        if (Objects.isNull(dynObjs) || dynObjs.length == 0) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> list = Lists.newArrayListWithCapacity(dynObjs.length);
        for (DynamicObject dynObj : dynObjs) {
            // Renames appointdate and dismissdate to startdate and enddate and reads the version
            // references (adminorgvid, positionvid, jobvid, stdpositionvid) under the keys
            // getEmpPosOrgRel uses, so both lists can be read with the same date and name keys;
            // this one adds empposrel_id and lacks id, isprimary and businessstatus.
            Map<String, Object> map = new HashMap<>(8);
            map.put("startdate", dynObj.get("appointdate"));
            map.put("boid", dynObj.get("boid"));
            map.put("enddate", dynObj.get("dismissdate"));
            map.put("company", getDynamicObjectField(dynObj.getDynamicObject("company"), "name"));
            map.put("adminorg", getDynamicObjectField(dynObj.getDynamicObject("adminorgvid"), "name"));
            map.put("position", getDynamicObjectField(dynObj.getDynamicObject("positionvid"), "name"));
            map.put("apositiontype", dynObj.get("apositiontype"));
            map.put("postype_id", getDynamicObjectField(dynObj.getDynamicObject("postype"), "id"));
            map.put("job", getDynamicObjectField(dynObj.getDynamicObject("jobvid"), "name"));
            map.put("stdposition", getDynamicObjectField(dynObj.getDynamicObject("stdpositionvid"), "name"));
            map.put("empposrel_id", getDynamicObjectField(dynObj.getDynamicObject("empposrel"), "id"));
            list.add(map);
        }
        return list;

    }


    /**
     * A null object gives an empty string, otherwise getString of the field; for example, a row
     * with no company yields "" for company.
     */
    private static String getDynamicObjectField(DynamicObject dynObj, final String field) {
        return (String) Optional.ofNullable(dynObj).map(item -> item.getString(field))
            .orElse("");
    }

    /**
     * 人员全版本&&全分组
     *
     * @param employeeId employeeId
     * @return List<Long>
     */
    public static List<Long> getAllEmployee(Long employeeId) {
        // null and 0 both mean no employee and give an empty list without querying.
        if (employeeId == null || employeeId == 0L) {
            return Collections.emptyList();
        }

        // Step one: read the mid of the given employee's current, effective record.
        QFilter employeeIdFilter = new QFilter("id", QCP.in, employeeId);
        DynamicObject[] dynObjs =
            HRPI_EMPLOYEE.query("mid", new QFilter[] {employeeIdFilter, IS_CURRENT_VERSION, EFFECTIVE_DATA_STATUS},
                "startdate DESC");
        if (Objects.isNull(dynObjs) || dynObjs.length == 0) {
            return Collections.emptyList();
        }

        List<Long> midList = new ArrayList<>(dynObjs.length);
        for (DynamicObject dyObj : dynObjs) {
            midList.add(dyObj.getLong("mid"));
        }

        // Step two: collect the ids of every current, effective employee sharing those mids,
        // newest startdate first. Example: if employees 10 and 12 both have mid 3, input 10 yields
        // both ids, ordered by startdate.
        QFilter midFilter = new QFilter("mid", QCP.in, midList);
        DynamicObject[] employees = HRPI_EMPLOYEE.query("id",
            new QFilter[] {midFilter, IS_CURRENT_VERSION, EFFECTIVE_DATA_STATUS}, "startdate DESC");

        List<Long> idList = new ArrayList<>(employees.length);
        for (DynamicObject employee : employees) {
            idList.add(employee.getLong("id"));
        }

        return idList;
    }

    /**
     * 获取人员全版本-> List<Long>
     *
     * @param personId personId
     * @return List<Long>
     */
    public static List<Long> getAllPerson(Long personId) {
        // null and 0 give an empty list without querying.
        if (personId != null && personId != 0L) {
            QFilter personIdFilter = new QFilter("id", QCP.equals, personId);
            // Looks up the personindexid on the person's current, effective record; with no such
            // record the result is empty.
            DynamicObject dynObj =
                PERSON_HELPER.queryOne("personindexid", new QFilter[] {personIdFilter, IS_CURRENT_VERSION, EFFECTIVE_DATA_STATUS});
            if (Objects.isNull(dynObj)) {
                return Collections.emptyList();
            }
            // Returns every current, effective person id with that personindexid, the input id
            // included. Example: persons 100 and 205 sharing personindexid 7 give both ids for
            // either input.
            QFilter personIndexFilter = new QFilter("personindexid", QCP.equals, dynObj.getLong("personindexid"));
            DynamicObject[] persons =
                PERSON_HELPER.query("id", new QFilter[] {personIndexFilter, IS_CURRENT_VERSION, EFFECTIVE_DATA_STATUS});
            List<Long> idList = new ArrayList<>(persons.length);
            for (DynamicObject person : persons) {
                idList.add(person.getLong("id"));
            }
            return idList;
        } else {
            return Collections.emptyList();
        }

    }








    /**
     * 家庭成员资料
     */
    public static List<Map<String, Object>> getFamilyMemb(Long personId) {
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
            "listPersonAttachs", new Object[] {personId, "hrpi_familymemb"});
    }

    /**
     * 培训经历
     */
    public static List<Map<String, Object>> getEmpTrainFile(Long personId) {
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
            "listPersonAttachs", new Object[] {personId, "hrpi_emptrainfile"});
    }

    /**
     * 语言技能
     */
    public static List<Map<String, Object>> getLanguageSkill(Long personId) {
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
            "listPersonAttachs", new Object[] {personId, "hrpi_languageskills"});
    }

    /**
     * 职业资格
     */
    public static List<Map<String, Object>> getPerocpqual(Long personId) {
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
            "listPersonAttachs", new Object[] {personId, "hrpi_perocpqual"});
    }

    /**
     * 籍贯信息
     */
    public static Map<String, Object> getPerRegionList(Long personId) {
        // 1人对应1条籍贯记录
        List<Map<String, Object>> perRegionList =
            (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
                "listPersonAttachs", new Object[] {personId, "hrpi_perregion"});
        // Keeps only the first region record, or returns an empty map when the service returns
        // none.
        if (!perRegionList.isEmpty()) {
            return perRegionList.get(0);
        }
        return new HashMap<>(1);
    }

    /**
     * 校验人员是否离职
     */
    public static Boolean checkEmployeeStatus(Long personId) {
        // Sends a one-element list holding the person id, with the lookup type "person"; the
        // service answers with a map from id to Boolean.
        Map<Long, Boolean> returnMap = (Map<Long, Boolean>) HRMServiceHelper.invokeHRMPService("hrpi",
            "IHRPIEmployeeService", "checkEmployeeStatus", new Object[] {Collections.singletonList(personId), "person"});
        // true only when the map is non-empty and the person's entry is false; an empty or null
        // map gives false.
        if (MapUtils.isNotEmpty(returnMap) && !returnMap.get(personId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取干部档案简历来源数据
     */
    public static Map<String, Object> getCadreResumeSource(Long cadreFileId) {
        // Reads the employee and person references of one cadre file and passes their ids to the
        // two-argument overload; the file must exist, because the id reads are made on the query
        // result.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soebs_cadrefile");
        QFilter idFilter = new QFilter("id", QCP.equals, cadreFileId);
        DynamicObject cadreFile = serviceHelper.queryOne("employee,person", idFilter);
        Long employeeId = cadreFile.getLong("employee.id");
        Long personId = cadreFile.getLong("person.id");
        return getCadreResumeSource(personId, employeeId);
    }



}
