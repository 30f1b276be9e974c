/*
 * Static helpers for consuming cadre-related messages: they call HR services to gather a person's
 * position relation, personnel file and base info into CadreInfoPreDTO objects, turn those DTOs
 * into parameter maps keyed by cadre-file field names, and pass the maps to the cadre file and
 * to-do domain services. Single-record and batch variants follow the same path: employee ids →
 * cadre appointment records → their depemp ids → position relations → personnel files → DTOs →
 * parameter maps → create or modify. The service instances sit in static fields resolved once at
 * class load and are shared by every call. Creating a cadre file is followed by sorting and an MQ
 * notification with person ids, and creating a to-do first invalidates earlier to-dos for the same
 * pid. Many methods catch exceptions, log them and return a partial, empty or null result instead
 * of throwing.
 */
package kd.sihc.soebs.business.message.apiconsumer.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;
import kd.sihc.soebs.business.application.service.cadre.CadreFileApplicationService;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileDomainService;
import kd.sihc.soebs.business.domain.cadrefile.CadreTodoListDomainService;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreTodoListDomainServiceImpl;
import kd.sihc.soebs.business.domain.config.CadreInfoParamConfigService;
import kd.sihc.soebs.business.domain.manageorg.ManageOrgService;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.util.MQMessageUtil;
import kd.sihc.soebs.common.constants.dto.request.CadreInfoPreDTO;
import kd.sihc.soebs.common.util.PropUtils;

/**
 * 队列- 队列消费- 干部信息处理Helper
 * 提供各种Helper工具方法
 *
 */
public class CadreInfoConsumerHelper {

    private static final Log LOG = LogFactory.getLog(CadreInfoConsumerHelper.class);

    /**
     * The query, domain, config and manage-org services are looked up once when the class loads
     * and are shared by every static method; the file and to-do domain services are obtained by
     * their implementation classes.
     */
    private final static CadreFileQueryService CADRE_FILE_QUERY_SERVICE = ServiceFactory.getService(CadreFileQueryService.class);

    private final static CadreFileDomainService CADRE_FILE_SERVICE = ServiceFactory.getService(CadreFileDomainServiceImpl.class);

    private final static CadreTodoListDomainService CADRE_TODO_SERVICE = ServiceFactory.getService(CadreTodoListDomainServiceImpl.class);

    private final static CadreInfoParamConfigService CADRE_TODO_CONFIG_SERVICE = ServiceFactory.getService(CadreInfoParamConfigService.class);

    private final static ManageOrgService MANAGE_ORG_SERVICE = ServiceFactory.getService(ManageOrgService.class);

    /**
     * Builds a DTO from a map holding person_id, depemp_id, employee_id and cmpemp_id; all four
     * must be present, since each value is read with toString and a missing key throws a
     * NullPointerException. It then fetches the position relation of the depemp id and the
     * person's base info, taking the pid from personindexid and the name from name. The admin org
     * id is set only when the relation lookup succeeded and carries adminorg_id, because
     * getEmpposorgrelsByDepId returns null on failure instead of throwing.
     */
    public static CadreInfoPreDTO getCadrePreInfoDTO(Map<String, Long> perInfo) {

        CadreInfoPreDTO cadInfoDto = new CadreInfoPreDTO();

        Long personId = Long.parseLong(perInfo.get("person_id").toString());
        cadInfoDto.setPersonId(personId);

        Long depempId = Long.parseLong(perInfo.get("depemp_id").toString());
        cadInfoDto.setDepempId(depempId);

        Long employeeId = Long.parseLong(perInfo.get("employee_id").toString());
        cadInfoDto.setEmployeeId(employeeId);

        Long cmpempId = Long.parseLong(perInfo.get("cmpemp_id").toString());
        cadInfoDto.setCmpempId(cmpempId);

        Map<String,Object> empposorgrelInfo = getEmpposorgrelsByDepId(depempId);
        cadInfoDto.setEmpposorgrelInfo(empposorgrelInfo);

        Map<String,Object> personBaseInfo = getPersonBaseInfo(personId);

        Long personindexid = Long.parseLong(personBaseInfo.get("personindexid").toString());
        cadInfoDto.setPersonPid(personindexid);

        cadInfoDto.setPersonName(personBaseInfo.get("name").toString());

        if(empposorgrelInfo != null && empposorgrelInfo.get("adminorg_id") != null) {
            Long admOrgId = Long.parseLong(empposorgrelInfo.get("adminorg_id").toString());
            cadInfoDto.setAdmOrgId(admOrgId);
        }

        return cadInfoDto;
    }

    /**
     * Variant where depemp_id and cmpemp_id are optional, while person_id and employee_id are
     * still required. No position relation is looked up, so empposorgrelInfo and admOrgId stay
     * unset; only the person base info is fetched, for pid and name.
     */
    public static CadreInfoPreDTO getCadrePreInfoDTOForCADMApi(Map<String, Long> perInfo) {
        CadreInfoPreDTO cadInfoDto = new CadreInfoPreDTO();

        Long personId = Long.parseLong(perInfo.get("person_id").toString());
        cadInfoDto.setPersonId(personId);

        if(perInfo.get("depemp_id") != null) {
            Long depempId = Long.parseLong(perInfo.get("depemp_id").toString());
            cadInfoDto.setDepempId(depempId);
        }

        Long employeeId = Long.parseLong(perInfo.get("employee_id").toString());
        cadInfoDto.setEmployeeId(employeeId);
        if(perInfo.get("cmpemp_id") != null) {
        Long cmpempId = Long.parseLong(perInfo.get("cmpemp_id").toString());
        cadInfoDto.setCmpempId(cmpempId);
        }

        Map<String, Object> personBaseInfo = getPersonBaseInfo(personId);

        Long personindexid = Long.parseLong(personBaseInfo.get("personindexid").toString());
        cadInfoDto.setPersonPid(personindexid);

        String personName = personBaseInfo.get("name").toString();
        cadInfoDto.setPersonName(personName);

        return cadInfoDto;
    }

    /**
     * Builds a DTO from one position relation map as returned by getEmpOrgrel, read with the keys
     * person_id, depemp_id and adminorg_id but employee and cmpemp. The personnel file is fetched
     * by depemp id and supplies the pid and name. Any exception is logged and the DTO comes back
     * filled only up to the failing step; a null map yields an empty DTO.
     */
    public static CadreInfoPreDTO getCadrePreInfoDTOByEmpp(Map<String, Object> empposorgrelInfo) {

        CadreInfoPreDTO createInfoDto = new CadreInfoPreDTO();

        try {
            Long personId = Long.parseLong(empposorgrelInfo.get("person_id").toString());
            createInfoDto.setPersonId(personId);

            Long depempId = Long.parseLong(empposorgrelInfo.get("depemp_id").toString());
            createInfoDto.setDepempId(depempId);

            Long employeeId = Long.parseLong(empposorgrelInfo.get("employee").toString());
            createInfoDto.setEmployeeId(employeeId);

            Long cmpempId = Long.parseLong(empposorgrelInfo.get("cmpemp").toString());
            createInfoDto.setCmpempId(cmpempId);


            createInfoDto.setEmpposorgrelInfo(empposorgrelInfo);

            DynamicObject erManFile = getErmanFileByDepEmpId(depempId);
            createInfoDto.setErManFile(erManFile);

            // Without a personnel file, pid and name stay unset, and getCadreFileParam and
            // getCadreTodoParam add no fields for this DTO.
            if (erManFile != null) {
                DynamicObject personDO = erManFile.getDynamicObject("person");
                createInfoDto.setPersonPid(personDO.getLong("personindexid"));
                createInfoDto.setPersonName(personDO.getString("name"));
            }

            // Read last, so a missing adminorg_id still leaves the file, pid and name already set.
            Long admOrgId = Long.parseLong(empposorgrelInfo.get("adminorg_id").toString());
            createInfoDto.setAdmOrgId(admOrgId);

        } catch (Exception exp) {
            LOG.error("CadreInfoConsumerHelper getCadrePreInfoDTOByEmpp### Exception", exp);
        }
        return createInfoDto;
    }

    /**
     * Batch form for rows from listEmpOrgrels enriched by getMaxGradeEmppByEmployeeId(List): these
     * use the plain keys person, depemp, employee, cmpemp and adminorg plus the added cadretypeId.
     * Ids are parsed first and collected so the personnel files of all rows are fetched in one
     * service call. Null or empty input gives an empty list.
     */
    public static List<CadreInfoPreDTO> getCadrePreInfoDTOByEmpp(List<Map<String,Object>> empposorgrelInfos){
        if (CollectionUtils.isEmpty(empposorgrelInfos)) {
            return Collections.emptyList();
        }
        List<CadreInfoPreDTO> cadreInfoPreDTOS = new ArrayList<>(empposorgrelInfos.size());
        List<Long> depempIds = new ArrayList<>(empposorgrelInfos.size());
        try {

            // Each DTO is added to the result before its fields are parsed, so if a row throws,
            // the exception is logged, the result keeps that partly filled DTO and later rows are
            // not processed.
            for (Map<String, Object> empposorgrelInfo : empposorgrelInfos) {
                CadreInfoPreDTO createInfoDto = new CadreInfoPreDTO();
                cadreInfoPreDTOS.add(createInfoDto);
                Long personId = Long.parseLong(empposorgrelInfo.get("person").toString());
                createInfoDto.setPersonId(personId);

                Long depempId = Long.parseLong(empposorgrelInfo.get("depemp").toString());
                createInfoDto.setDepempId(depempId);

                depempIds.add(depempId);

                Long employeeId = Long.parseLong(empposorgrelInfo.get("employee").toString());
                createInfoDto.setEmployeeId(employeeId);

                Long cmpempId = Long.parseLong(empposorgrelInfo.get("cmpemp").toString());
                createInfoDto.setCmpempId(cmpempId);

                createInfoDto.setEmpposorgrelInfo(empposorgrelInfo);

                Long admOrgId = Long.parseLong(empposorgrelInfo.get("adminorg").toString());
                createInfoDto.setAdmOrgId(admOrgId);

                createInfoDto.setCadrecategory(Long.parseLong(empposorgrelInfo.get("cadretypeId").toString()));
            }

            // One call for all collected depemp ids; each DTO is then matched to the first file
            // whose depemp id equals its own, and a DTO with no match keeps no file, pid or name.
            DynamicObject[] erManFileArr = getErmanFileByDepEmpId(depempIds);

            for (CadreInfoPreDTO cadreInfoPreDTO : cadreInfoPreDTOS) {

                Long depempId = cadreInfoPreDTO.getDepempId();

                Arrays.stream(erManFileArr)
                        .filter(dy -> dy.getLong(PropUtils.getIdDot("depemp")) == depempId)
                        .findFirst()
                        .ifPresent(erManFile -> {
                            cadreInfoPreDTO.setErManFile(erManFile);

                            DynamicObject personDO = erManFile.getDynamicObject("person");
                            cadreInfoPreDTO.setPersonPid(personDO.getLong("personindexid"));
                            cadreInfoPreDTO.setPersonName(personDO.getString("name"));
                        });
            }
        } catch (Exception exp) {
            LOG.error("CadreInfoConsumerHelper getCadrePreInfoDTOByEmpp### Exception", exp);
        }
        return cadreInfoPreDTOS;
    }

    /**
     * Calls the hpfs change service for a change record and unwraps its response: success is cast
     * to boolean, and the payload sits at data.data as a list whose first element is returned when
     * it is a non-empty map. When success is false (the errorMsg is logged) or no such first row
     * exists, an empty map is returned.
     */
    public static Map<String,Object> getChgInfoByRecordId(Long recordId) {

        Map<String,Object> res = (Map<String, Object>) HRMServiceHelper.invokeHRService("hpfs",
                "IHPFSPersonChgService", "getChgInfoByRecordId",
                new Object[] {recordId});

        boolean reqResult = (boolean) res.get("success");

        Map<String,Object> fourDataMap = new HashMap<>(4);

        if (reqResult) {
            Map<String, Object> data = (Map) res.get("data");
            ArrayList<Map<String, Object>> fourData = (ArrayList<Map<String, Object>>) data.get("data");
            if (null != fourData && !CollectionUtils.isEmpty(fourData.get(0))) {
                fourDataMap = fourData.get(0);
            }
        } else {
            LOG.info("CadreInfoConsumerHelper-fourData-error:{}", res.get("errorMsg"));
        }
        return fourDataMap;
    }

    /**
     * Resolves the managing org for an admin org and cadre category, refined by the employee's job
     * level and grade. Level and grade default to 0 when the employee has no job relation or the
     * field is empty, so matchManageOrg receives for example (admOrgId, cadreCategoryId, 0, 0) for
     * an employee without either. Any exception is logged and null is returned, so callers must
     * handle a null result.
     */
    public static Long getManageOrg(Long admOrgId,Long cadreCategoryId, Long employeeId) {
        LOG.info("CadreInfoConsumerHelper-getManageOrg param admOrgId:{};cadrecategory:{};employeeId:{}",admOrgId,cadreCategoryId,employeeId);
        try {
            Long jobLevelId = 0L;
            Long jobGradeId = 0L;

            DynamicObject empJobRelList = SihcIHRPIPersonService.getEmpJobRelByEmployee(employeeId,"employee,joblevel,jobgrade");
            if(!HRObjectUtils.isEmpty(empJobRelList)){
                if(!HRObjectUtils.isEmpty(empJobRelList.get("joblevel"))){
                    jobLevelId = empJobRelList.getLong("joblevel.id");
                }
                if(!HRObjectUtils.isEmpty(empJobRelList.get("jobgrade"))){
                    jobGradeId = empJobRelList.getLong("jobgrade.id");
                }
            }
            Long manageOrg = MANAGE_ORG_SERVICE.matchManageOrg(admOrgId, cadreCategoryId, jobLevelId, jobGradeId);
            LOG.info("CadreInfoConsumerHelper-getManageOrg param is admOrgId:{},cadreCategoryId:{},jobLevelId:{},jobGradeId:{}, result manageOrg is :{}", admOrgId, cadreCategoryId, jobLevelId, jobGradeId, manageOrg);
            return manageOrg;
        } catch (Exception exp) {
            LOG.error("CadreInfoConsumerHelper-getManageOrg Exception", exp);
            return null;
        }

    }

    /**
     * Returns false only when both ids are equal by equals; manageOrgApp must be non-null, while a
     * null manageOrgCadreFile compares unequal and yields true. For example 501 against 501 gives
     * false, and 501 against 502 gives true.
     */
    public static boolean isManageOrgChange(Long manageOrgApp, Long manageOrgCadreFile) {
        boolean res = true;
        LOG.info("CadreInfoConsumerHelper-isManageOrgChange param manageOrgApp:{};manageOrgCadreFile:{}",manageOrgApp,manageOrgCadreFile);
        if(manageOrgApp.equals(manageOrgCadreFile)){
            res = false;
        }
        return res;
    }

    /**
     * 判断干部任职信息的最高任职部门和干部库中的所属部门是否不一致
     * @param cadreOrTodoInfo
     * @param cadreFile
     * @return 不一致时返回true
     */
    public static boolean isUpdateCadreFileApp(CadreInfoPreDTO cadreOrTodoInfo,DynamicObject cadreFile) {
        boolean res = false;
        Long maxGradeDepempId = cadreOrTodoInfo.getDepempId();
        // With no cadre file the comparison is against 0L, so any real depemp id is reported as
        // different; an existing cadre file must have a non-null depemp reference, and the DTO's
        // depemp id must be non-null.
        Long cadreFileDepempId = 0L;
        if (cadreFile != null) {
            cadreFileDepempId = cadreFile.getDynamicObject("depemp").getLong("id");
        }
        LOG.info("CadreInfoConsumerHelper-isUpdateCadreFileApp maxGradeDepempId={},cadreFileDepempId={}", maxGradeDepempId, cadreFileDepempId);
        if (!maxGradeDepempId.equals(cadreFileDepempId)) {
            // 异动任职信息最高职数部门和干部库所属部门不一致，采用消息更新干部信息
            res = true;
        }
        return res;
    }

    /**
     * Ranks a position type: 1010 gives 2 when isMainPosApp is true and 1 otherwise, 1020 gives 0,
     * and any other type also gives 0; posType must be non-null.
     */
    private static int getPosGrade(Long posType,boolean isMainPosApp) {
        int posGrade = 0;
        if (posType.equals(1010L) && isMainPosApp) {
            posGrade = 2;
        } else if (posType.equals(1010L) && !isMainPosApp) {
            posGrade = 1;
        } else if (posType.equals(1020L)) {
            posGrade = 0;
        }
        return posGrade;
    }

    /**
     * 描述：从变动数据中取出任职记录ID，调用hspm服务获取对应的人事档案
     * @param fourDataMap
     * @return 人事档案，未取到时返回null
     */
    public static DynamicObject getErmanFiles(Map<String,Object> fourDataMap){
        // Expects the hrpi_depemp entry to be a map whose boid is a Long, and returns null when
        // the entry is absent. An empty entry still sends an empty id list to the hspm service.
        // Only the first returned file is used, and null is returned when none comes back.
        Map<String, Object> depemp = (Map<String, Object>) fourDataMap.get("hrpi_depemp");
        if (null == depemp) { return null; }
        List<Long> depEmpIds = new ArrayList<>(depemp.size());
        if (!CollectionUtils.isEmpty(depemp)) {
            Long depEmpId = (Long) depemp.get("boid");
            depEmpIds.add(depEmpId);
        }
        DynamicObject[] getErmanFiles = (DynamicObject[])HRMServiceHelper.invokeHRService("hspm",
                "IHSPMService", "getErmanFileByDepempId",
                new Object[] {depEmpIds});
        if (getErmanFiles == null || getErmanFiles.length == 0) { return null; }
        return getErmanFiles[0];
    }

    /**
     * 描述：根据任职记录ID提供人事档案
     * @param depEmpId
     * @return 人事档案
     */
    public static DynamicObject getErmanFileByDepEmpId(Long depEmpId){
        // A null id sends an empty list to the hspm service; the first element of the returned
        // array is taken, so callers need a depemp id that has a personnel file.
        List<Long> depEmpIds = new ArrayList<>(1);
        if (depEmpId != null ){
            depEmpIds.add(depEmpId);
        }
        DynamicObject[] getErmanFiles = (DynamicObject[])HRMServiceHelper.invokeHRService("hspm",
                "IHSPMService", "getErmanFileByDepempId",
                new Object[] {depEmpIds});
        return getErmanFiles[0];
    }

    /**
     * Batch lookup passing the whole id list to the hspm service in one call; callers in this
     * class match the results by depemp id rather than by array position.
     */
    public static DynamicObject[] getErmanFileByDepEmpId(List<Long> depEmpIds){

        return (DynamicObject[])HRMServiceHelper.invokeHRService("hspm",
                "IHSPMService", "getErmanFileByDepempId",
                new Object[] {depEmpIds});
    }

    /**
     * 描述：根据人员内码提供所有的任职记录
     * @param personId
     * @return List<Map<String, Object>>
     */
    public static List<Map<String, Object>> getListEmpposorgrelsByPerId(Long personId){
        // A null person id yields an empty list without calling the service; otherwise the service
        // result is returned as is.
        List<Map<String, Object>> listEmpposorgrels = new ArrayList<>(0);
        if(personId != null) {
            listEmpposorgrels = (List<Map<String, Object>>)DispatchServiceHelper.invokeBizService("hrmp", "hrpi", "IHRPIPersonService",
                    "listEmpposorgrels",
                    new Object[]{personId});
        }
        return listEmpposorgrels;
    }

    /**
     * 根据人员ID获取人员基本信息
     */
    public static Map<String, Object> getPersonBaseInfo(long personId) {
        // personId is a primitive long, so passing a null Long throws on unboxing before the
        // service is called.
        return (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp", "hrpi", "IHRPIPersonService", "getPersonBaseInfo", new Object[]{personId});
    }

    /**
     * 描述：根据任职记录ID调用IHRPIDepempService的getEmpOrgrel方法返回任职信息
     * 入参：任职记录ID
     * 返回：集合类型Map<String, Object>，调用失败时返回null
     * @return Map<String,Object>
     */
    public static Map<String,Object> getEmpposorgrelsByDepId(Long depempId){
        // Service failures are logged at info level and turn into a null return, which
        // getCadrePreInfoDTO and getMaxGradeEmppByEmployeeId both check for.
        Map<String, Object> empposorgrelsInfo = null;
        try {
            empposorgrelsInfo = (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp", "hrpi", "IHRPIDepempService", "getEmpOrgrel",
                    new Object[]{depempId});
        } catch (Exception exp){
            LOG.info("CadreInfoConsumerHelper-getEmpposorgrelsByDepId fail, please check depemp and empposorgrel status depempId:{}",depempId);
        }
        return empposorgrelsInfo;
    }

    /**
     * Batch form without a try/catch, so service exceptions reach the caller. Rows from this
     * service are read elsewhere with the plain keys depemp, company, position, stdposition and
     * job rather than the _id keys of the single form.
     */
    public static List<Map<String,Object>> getEmpposorgrelsByDepId(List<Long>depempIds){
        return (List<Map<String, Object>>) DispatchServiceHelper.invokeBizService("hrmp", "hrpi", "IHRPIDepempService", "listEmpOrgrels",
                new Object[]{depempIds});
    }

    /**
     * 描述：根据人员employeeID提供记录该employeeID主任职的最高职数任职经历，注意比较PK_depemp字段，提供匹配的任职记录：
     * @return Map<String,Object>
     */
    public static Map<String, Object> getMaxGradeEmppByEmployeeId(Long employeeId) {
        // Follows employee id → cadre appointment record → its depemp id → position relation of
        // that depemp. Returns null for a null id, a missing record, a record whose businessstatus
        // is 2, or a failed relation lookup.
        if (employeeId != null) {
            DynamicObject empcadreDO = CADRE_FILE_QUERY_SERVICE.queryCadreEmpcadre(employeeId);
            if (empcadreDO == null) {
                LOG.info("CadreInfoConsumerHelper-getMaxGradeEmppByEmployeeId is null employeeId:{}", employeeId);
                return null;
            } else {
                String empcadBusinessStatus2 = empcadreDO.getString("businessstatus");
                if (empcadBusinessStatus2.equals("2")) {
                    LOG.info("CadreInfoConsumerHelper-getMaxGradeEmppByEmployeeId emp cadBusinessStatus is 2 employeeId:{}", employeeId);
                    return null;
                }
            }
            Long empcadDepempId = empcadreDO.getDynamicObject("depemp").getLong("id");
            Map<String, Object> maxGradeEmpp = CadreInfoConsumerHelper.getEmpposorgrelsByDepId(empcadDepempId);
            if (maxGradeEmpp == null) {
                LOG.info("CadreInfoConsumerHelper-getMaxGradeEmppByEmployeeId-getEmpposorgrelsByDepId is null empcadDepempId:{}", empcadDepempId);
                return null;
            } else  {
                //补充干部的类别和层级信息
                Long cadretypeId = empcadreDO.getDynamicObject("cadretype").getLong("id");
                // Puts the category into the map returned by getEmpOrgrel, so it travels with the
                // relation data to updateCadreFileByEmployeeId, which parses cadretypeId from it.
                maxGradeEmpp.put("cadretypeId", cadretypeId);
            }
            return maxGradeEmpp;
        }
        return null;
    }


    /**
     * Batch form: an empty input list gives an empty list, but when the query finds no appointment
     * records the method returns null.
     */
    public static List<Map<String, Object>> getMaxGradeEmppByEmployeeId(List<Long> employeeIdList) {
        if (CollectionUtils.isEmpty(employeeIdList)) {
            return Collections.emptyList();
        }
        DynamicObject[] empcadreDOArr = CADRE_FILE_QUERY_SERVICE.queryCadreEmpcadre(employeeIdList);
        if (empcadreDOArr == null || empcadreDOArr.length == 0) {
            LOG.info("CadreInfoConsumerHelper-getMaxGradeEmppByEmployeeId is null employeeId:{}", employeeIdList);
            return null;
        }

        // Only records whose businessstatus is 1 contribute depemp ids, so records in other
        // statuses drop out before the relation lookup.
        List<Long> depEmpIdList = Arrays.stream(empcadreDOArr)
                .filter(empcadreDO -> HRStringUtils.equals(empcadreDO.getString("businessstatus"), "1"))
                .map(dy -> dy.getLong(PropUtils.getIdDot("depemp")))
                .collect(Collectors.toList());

        // Relations for all active depemp ids are fetched in one call; errors from this call reach
        // the caller.
        List<Map<String, Object>>  empposorgrels = getEmpposorgrelsByDepId(depEmpIdList);

        // Each relation row is matched to the first appointment record with the same depemp id,
        // and that record's cadretype id is added as cadretypeId; getCadrePreInfoDTOByEmpp(List)
        // parses that key for every row.
        for (Map<String, Object> empposorgrel : empposorgrels) {
            Arrays.stream(empcadreDOArr)
                    .filter(dy -> dy.getLong(PropUtils.getIdDot("depemp")) == Long.parseLong(empposorgrel.get("depemp").toString()))
                    .findFirst()
                    .ifPresent(dynamicObject -> {

                        // 补充干部的类别和层级信息
                        Long cadretypeId = dynamicObject.getDynamicObject("cadretype").getLong("id");
                        empposorgrel.put("cadretypeId",cadretypeId);

                    });
        }
        return empposorgrels;
    }

    /**
     * Instance method, unlike the other members: reads person_id from the employee map returned by
     * the hrpi employee service and returns null when no map comes back.
     */
    public Long getPersonId(Long employeeId) {
        //通过employeeId查询出员工表
        Map<String, Object> employeeMap = (Map<String, Object>) DispatchServiceHelper.
                invokeBizService("hrmp", "hrpi", "IHRPIEmployeeService",
                        "getEmployee", new Object[]{employeeId});
        if (employeeMap != null) {
            return (Long) employeeMap.get("person_id");
        }
        return null;
    }

    /**
     * Decides cadre status from the appointment record: no record or businessstatus 2 gives false,
     * an end date that is null or falls in year 2999 gives true, and any other end date gives
     * false. For example an end date in 2999 returns true, while one in an earlier year returns
     * false. If the lookup or a field read throws, the exception is logged and the method returns
     * true.
     */
    public static boolean isCadreOrNot(Long employeeId) {
        boolean isCadre = true;
        try {
            DynamicObject empcadreDO = CADRE_FILE_QUERY_SERVICE.queryCadreEmpcadre(employeeId);
            if (empcadreDO == null) {
                //说明在干部任免信息表中不存在，该人员视为非干部
                LOG.info("CadreInfoConsumerHelper-getMaxGradeEmppByEmployeeId is null employeeId:{}", employeeId);
                return false;
            } else {
                String empcadBusinessStatus2 = empcadreDO.getString("businessstatus");
                //干部任免信息表中任免状态为2则视为非干部
                if (empcadBusinessStatus2.equals("2")) {
                    LOG.info("CadreInfoConsumerHelper-getMaxGradeEmppByEmployeeId emp cadBusinessStatus is 2");
                    return false;
                }
            }
            //上述情况都不符合的话，需要判断结束日期是否为空
            Date empcadreDOEndDate = empcadreDO.getDate("enddate");
            if (empcadreDOEndDate == null) {//如果enddate为空的话说明这个人员是干部，返回true
                return isCadre;
            } else{
                if (HRDateTimeUtils.getYear(empcadreDOEndDate) == 2999) {
                    //如果enddate是2999的话说明这个人员是干部，返回true
                    return isCadre;
                } else {
                    LOG.info("CadreInfoConsumerHelper-isCadreOrNot-have enddate-empcadreDOEndDate is :{}",empcadreDOEndDate);
                    return false;
                }
            }
        } catch(Exception exp) {
            LOG.error("isCadreOrNot### Exception", exp);
        }
        return isCadre;
    }

    /**
     * 判断系统参数是否需要拉起待办消息，true：需要拉起；false：不需要拉起
     * @return boolean
     */
    public static boolean isCadreToDoOrNot(){
        return CADRE_TODO_CONFIG_SERVICE.getConfig();
    }

    /**
     * 创建干部信息
     */
    public static void createCadreFile(Map<String, Object> cadreFileParam) {
        LOG.info("CadreInfoConsumerHelper create cadreFiles start");
        // The single map is wrapped in a one-element list because the domain service takes lists.
        // Sorting and the MQ message run only when at least one file was created, and the ids are
        // collected after sorting.
        List<Map<String, Object>> cadreFileParams = new ArrayList<>(1);
        cadreFileParams.add(cadreFileParam);
        List<DynamicObject> cadreFiles = CADRE_FILE_SERVICE.createCadreFile(cadreFileParams);
        if(cadreFiles.size() > 0) {

            LOG.info("CadreInfoConsumerHelper create cadreFiles sortCadreFile start");
            ServiceFactory.getService(CadreFileApplicationService.class).sortCadreFile(cadreFiles);
            LOG.info("CadreInfoConsumerHelper create cadreFiles sortCadreFile end");

            List<Long> personIds = new ArrayList<>(cadreFiles.size());
            for(DynamicObject cadreFile : cadreFiles) {
                // This reads person.id, so the message lists person ids, not pids, whatever the
                // local variable is called.
                Long personPid = cadreFile.getLong("person.id");
                personIds.add(personPid);
            }
            LOG.info("CadreInfoConsumerHelper create cadreFiles sentMQMsg start personIdList is:{}" , personIds);

            sendMQMsg("createCadreFile", personIds);

            LOG.info("CadreInfoConsumerHelper create cadreFiles sentMQMsg end");
        }
        LOG.info("CadreInfoConsumerHelper create cadreFiles end");
    }

    /**
     * Serialises a map with the keys msgtype and msgcontent to JSON with fastjson and publishes it
     * to the soebs_mq_msgs queue; for example msgType createCadreFile with ids [10, 11] sends an
     * object whose msgcontent is [10,11]. Serialisation or send exceptions are logged and not
     * rethrown.
     */
    public static void sendMQMsg(String msgType, List<Long> personIds){
        Map<String, Object> paramMap = new HashMap<>(2);
        try {

            paramMap.put("msgtype", msgType);
            paramMap.put("msgcontent", personIds);

            String paramMapStr = JSONObject.toJSONString(paramMap);
            MQMessageUtil.sendMQMessage("kd.sihc.soebs.soebs_mq_msgs", paramMapStr);
            LOG.info("CadreInfoConsumerHelper sendMQMsg msg Info is: {}" , paramMapStr);

        } catch (Exception e) {
            LOG.error("CadreInfoConsumerHelper sendMQMsg  failed!", e);
        }
    }


    /**
     * Pauses the thread for the given whole seconds, for example 3 gives 3000 ms; the long literal
     * keeps the multiplication in long arithmetic. An interrupt is logged and the method returns
     * early.
     */
    private static void sleep(int seconds) {
        try {
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            LOG.error(e);
        }
    }

    /**
     * Invalidation runs before create, so the new to-do is not itself invalidated; if invalidation
     * throws, the catch skips the create as well. All exceptions are logged and not rethrown, so
     * the caller cannot tell whether a to-do was created.
     */
    public static void createCadreToDo(Map<String, Object> cadreTodoParam) {
        try {
            //通过pid使上一条待办信息失效
            if (cadreTodoParam.get("pid") != null) {
                //防止数据重复insert，待办有效数据只保留一条
                Long pid = Long.parseLong(cadreTodoParam.get("pid").toString());
                LOG.info("CadreInfoConsumerHelper createCadreToDo pid is:{}",pid);
                CadreInfoConsumerHelper.invalidCadreToDo(pid);
            }
            LOG.info("CadreInfoConsumerHelper create CadreTodo start");
            List<Map<String, Object>> cadreTodoParams = new ArrayList<>(1);
            cadreTodoParams.add(cadreTodoParam);
            CADRE_TODO_SERVICE.create(cadreTodoParams);
            LOG.info("CadreInfoConsumerHelper create CadreTodo end");

        } catch (Exception exp) {
            LOG.error("CadreInfoConsumerHelper createCadreToDo### Exception", exp);
        }
    }

    /**
     * Wraps one pid in a list for the to-do domain service, which invalidates to-dos by a list of
     * pids.
     */
    public static void invalidCadreToDo(Long personPid) {
        LOG.info("CadreInfoConsumerHelper invalidCadreToDo start personPid is: {}",personPid);
        List<Long> personPids = new ArrayList<>(1);
        personPids.add(personPid);
        CADRE_TODO_SERVICE.invalidTodo(personPids);
        LOG.info("CadreInfoConsumerHelper invalidCadreToDo end");
    }

    /**
     * The single-map form wraps the map in a one-element list; the list form below passes the maps
     * straight to modifyCadreFile.
     */
    public static void updateCadreFile(Map<String, Object> cadreFileParam) {
        LOG.info("CadreInfoConsumerHelper update cadreFiles start");
        List<Map<String, Object>> cadreFileParams = new ArrayList<>(1);
        cadreFileParams.add(cadreFileParam);
        CADRE_FILE_SERVICE.modifyCadreFile(cadreFileParams);
        LOG.info("CadreInfoConsumerHelper update cadreFiles end");
    }

    public static void updateCadreFile(List<Map<String, Object>> cadreFileParams) {
        LOG.info("CadreInfoConsumerHelper update cadreFiles start");
        CADRE_FILE_SERVICE.modifyCadreFile(cadreFileParams);
        LOG.info("CadreInfoConsumerHelper update cadreFiles end");
    }

    /**
     * 根据变动后的人事档案ID批量更新干部信息
     * @param emp2manageOrg
     */
    public static void updateCadreFileByEmployeeId(Map<Long, Long> emp2manageOrg) {
        // Keys are employee ids and values the manage org to set. The path is employee ids →
        // active max-grade relations → DTOs → parameter maps, then one modifyCadreFile call; any
        // exception before that call is logged and nothing is updated.
        try {
            // This lookup returns null when no appointment records exist and an empty list when
            // the key set is empty.
            List<Map<String, Object>> maxGradeEmpposorgrelInfos = getMaxGradeEmppByEmployeeId(new ArrayList<>(emp2manageOrg.keySet()));

            List<CadreInfoPreDTO> cadreOrTodoInfos = getCadrePreInfoDTOByEmpp(maxGradeEmpposorgrelInfos);
            // 附加管理组织
            emp2manageOrg.forEach((employeeId, manageOrgId) -> {
                cadreOrTodoInfos.stream()
                .filter(cadreInfoPreDTO -> Objects.equals(cadreInfoPreDTO.getEmployeeId(), employeeId))
                .forEach( cadreInfoPreDTO -> cadreInfoPreDTO.setManageOrg(manageOrgId));
            });

            List<Map<String, Object>> cadreFileParams = new ArrayList<>(cadreOrTodoInfos.size());

            for (CadreInfoPreDTO cadreOrTodoInfo : cadreOrTodoInfos) {
                Map<String, Object> cadreFileParam = getCadreFileParamBatch(cadreOrTodoInfo);
                cadreFileParams.add(cadreFileParam);
            }

            // The fallback runs only when no parameter map was built at all; each employee row
            // found in hrpi_employee then yields a map with just pid, taken from
            // person.personindexid, and manageorg. Employees whose row is not found are skipped.
            if (CollectionUtils.isEmpty(cadreFileParams)){
                // 未取到任职信息时，仅按人员更新管理组织
                Set<Long> employeeIdSet = emp2manageOrg.keySet();

                DynamicObject[] employeeDOArr = HRBaseServiceHelper.create("hrpi_employee").loadDynamicObjectArray(employeeIdSet.toArray());
                emp2manageOrg.forEach((employeeId, manageOrgId) -> {
                    Arrays.stream(employeeDOArr).filter(employeeDO -> employeeId.longValue() == employeeDO.getLong("id"))
                            .findFirst()
                            .ifPresent(employeeDO -> {
                                Map<String, Object> param = new HashMap<>(16);
                                cadreFileParams.add(param);
                                param.put("pid", employeeDO.getLong("person.personindexid"));
                                param.put("manageorg", getDObyTypeAndId("haos_adminorghr", manageOrgId));
                            });
                });
            }

            updateCadreFile(cadreFileParams);

        } catch (Exception exp) {
            LOG.error("updateCadreFileByEmployeeId### Exception", exp);
        }
    }

    /**
     * 根据变动后的人事档案ID更新干部信息
     * @param employeeId
     * @param manageOrg
     */
    public static void updateCadreFileByEmployeeId(Long employeeId, Long manageOrg) {
        // Single-employee form: when no max-grade relation exists, the DTO builder logs and
        // returns an empty DTO, the later read of adminorg_id then throws, and the outer catch
        // logs it, so nothing is updated. Otherwise the category from the appointment record and
        // the given manage org are set on the DTO before the parameter map is built.
        try {
            Map<String, Object> maxGradeEmpposorgrelInfo = getMaxGradeEmppByEmployeeId(employeeId);
            CadreInfoPreDTO cadreOrTodoInfo = CadreInfoConsumerHelper.getCadrePreInfoDTOByEmpp(maxGradeEmpposorgrelInfo);
            Long admOrgIdMax = Long.parseLong(maxGradeEmpposorgrelInfo.get("adminorg_id").toString());
            Long cadretypeIdMax = Long.parseLong(maxGradeEmpposorgrelInfo.get("cadretypeId").toString());

            cadreOrTodoInfo.setManageOrg(manageOrg);

            cadreOrTodoInfo.setCadrecategory(cadretypeIdMax);

            Map<String, Object> cadreFileParam = getCadreFileParam(cadreOrTodoInfo);
            updateCadreFile(cadreFileParam);
        } catch (Exception exp) {
            LOG.error("updateCadreFileByEmployeeId### Exception", exp);
        }
    }

    /**
     * 查看干部库中是否已经存在干部档案
     */
    public static boolean isHaveCadreFileOrNotByPid(Long personPid) {
        // True when the query service finds a cadre file for the pid; no status is checked, unlike
        // isHaveCadreFileInEffect.
        boolean ishave = false;
        DynamicObject cadreFile = CadreInfoConsumerHelper.getCadreByPersonPid(personPid);
        if (cadreFile != null) { ishave = true; }
        return ishave;
    }

    /**
     * 查看DynamicObject数据是否存在
     */
    public static boolean isHaveCadreFileOrNotByDO(DynamicObject cadreFile) {
        boolean ishave = false;
        if (cadreFile != null) { ishave = true; }
        return ishave;
    }

    /**
     * 查看DynamicObject数据状态是否有效
     */
    public static boolean isHaveCadreFileInEffect(DynamicObject cadreFile) {
        // Only businessstatus "1" counts as in effect; a null file gives false, and an existing
        // file must have a non-null status.
        boolean ishave = false;
        if (cadreFile != null) {
            String businessstatus = cadreFile.getString("businessstatus");
            if(businessstatus.equals("1")){
                ishave = true;
            }
        }
        return ishave;
    }

    public static DynamicObject getCadreByPersonPid(Long personPid) {
        DynamicObject cadreFileDO = CADRE_FILE_QUERY_SERVICE.queryCadreFileByPersonPid(personPid);
        return cadreFileDO;
    }

    /**
     * Each getCadreBy wrapper delegates to the matching query service method and logs its argument
     * and the result length, so the query service must return a non-null array.
     */
    public static DynamicObject[] getCadreByPersonPids(List<Long> personPids) {
        LOG.info("CadreInfoConsumerHelper getCadreByPersonPids param is :{}",personPids);
        DynamicObject[] cadreFileDO = CADRE_FILE_QUERY_SERVICE.queryCadreFilesByPersonPids(personPids);
        LOG.info("CadreInfoConsumerHelper getCadreByPersonPids result queyr length is :{}",cadreFileDO.length);
        return cadreFileDO;
    }

    public static DynamicObject[] getCadreByPersonPidsEffect(List<Long> personPids) {
        LOG.info("CadreInfoConsumerHelper getCadreByPersonPidsEffect param is :{}",personPids);
        DynamicObject[] cadreFileDO = CADRE_FILE_QUERY_SERVICE.queryCadreFilesByPersonPidsEffect(personPids);
        LOG.info("CadreInfoConsumerHelper getCadreByPersonPidsEffect result queyr length is :{}",cadreFileDO.length);
        return cadreFileDO;
    }

    public static DynamicObject[] getCadreByPersonIds(List<Long> personIds) {
        LOG.info("CadreInfoConsumerHelper getCadreByPersonIds param is :{}",personIds);
        DynamicObject[] cadreFileDO = CADRE_FILE_QUERY_SERVICE.queryCadreFilesByPersonIds(personIds);
        LOG.info("CadreInfoConsumerHelper getCadreByPersonIds result queyr length is :{}",cadreFileDO.length);
        return cadreFileDO;
    }

    public static DynamicObject[] getCadreByPersonIdsEffect(List<Long> personIds) {
        LOG.info("CadreInfoConsumerHelper getCadreByPersonIdsEffect param is :{}",personIds);
        DynamicObject[] cadreFileDO = CADRE_FILE_QUERY_SERVICE.queryCadreFilesByPersonIdsEffect(personIds);
        LOG.info("CadreInfoConsumerHelper getCadreByPersonIdsEffect result queyr length is :{}",cadreFileDO.length);
        return cadreFileDO;
    }

    public static DynamicObject[] getCadreByEmployeeIds(List<Long> employeeIds) {
        LOG.info("CadreInfoConsumerHelper getCadreByEmployeeIds param is :{}",employeeIds);
        DynamicObject[] cadreFileDO = CADRE_FILE_QUERY_SERVICE.queryCadreFilesByEmployeeIds(employeeIds);
        LOG.info("CadreInfoConsumerHelper getCadreByEmployeeIds result queyr length is :{}",cadreFileDO.length);
        return cadreFileDO;
    }

    public static DynamicObject[] getCadreByEmployeeIdsEffect(List<Long> employeeIds) {
        LOG.info("CadreInfoConsumerHelper getCadreByEmployeeIdsEffect param is :{}",employeeIds);
        DynamicObject[] cadreFileDO = CADRE_FILE_QUERY_SERVICE.queryCadreFilesByEmployeeIdsEffect(employeeIds);
        LOG.info("CadreInfoConsumerHelper getCadreByEmployeeIdsEffect result queyr length is :{}",cadreFileDO.length);
        return cadreFileDO;
    }



    /**
     * 描述：从Map<String, Object> 中返回人员内码hrpi_person/personinfo_id
     * @param  fourDataMap,type
     * @return personId
     */
    public static Long getPersonInfoId(Map<String, Object> fourDataMap, String personType){
        // Reads the boid of the change map's entry for the given key, such as hrpi_person; returns
        // 0L rather than null when the entry is missing or empty. A boid that is not a Long throws
        // ClassCastException.
        Long personId = 0L;
        Map<String, Object>  personInfoIds = (Map<String, Object>) fourDataMap.get(personType);
        if (null != personInfoIds) {
            if(!CollectionUtils.isEmpty(personInfoIds)){
                personId = (Long) personInfoIds.get("boid");
            }
        }
        return personId;
    }

    /**
     * Builds to-do fields as plain Long ids, unlike getCadreTodoParamByCardreFile, which copies
     * DynamicObject references from an existing cadre file. Fields are filled only when both the
     * personnel file and the position relation are present, reading the _id keys of a getEmpOrgrel
     * map. A parse failure is logged and the partly filled map is returned.
     */
    public static Map<String,Object> getCadreTodoParam(CadreInfoPreDTO cadrePreInfo) {

        Map<String,Object> cadreTodoParam = new HashMap<>(16);

        Map<String,Object> empposorgrelInfo = cadrePreInfo.getEmpposorgrelInfo();
        DynamicObject erManFileDO = cadrePreInfo.getErManFile();
        try {

            if (erManFileDO != null && empposorgrelInfo != null) {

                cadreTodoParam.put("depemp", cadrePreInfo.getDepempId());
                cadreTodoParam.put("employee", cadrePreInfo.getEmployeeId());
                LOG.info("CadreInfoConsumerHelper-msg: cadreTodoParam  employeeId is  {}" ,cadrePreInfo.getEmployeeId());
                cadreTodoParam.put("cadrecategory",cadrePreInfo.getCadrecategory());
                cadreTodoParam.put("adminorg",cadrePreInfo.getAdmOrgId());
                Long companyId = Long.parseLong(empposorgrelInfo.get("company_id").toString());
                cadreTodoParam.put("company", companyId);
                Long positionId = Long.parseLong(empposorgrelInfo.get("position_id").toString());
                cadreTodoParam.put("position", positionId);
                Long stdpositionId = Long.parseLong(empposorgrelInfo.get("stdposition_id").toString());
                cadreTodoParam.put("stdposition", stdpositionId);
                Long jobId = Long.parseLong(empposorgrelInfo.get("job_id").toString());
                cadreTodoParam.put("job", jobId);
                cadreTodoParam.put("manageorg", cadrePreInfo.getManageOrg());
                Long org = erManFileDO.getLong("org.id");
                cadreTodoParam.put("org", org);
                cadreTodoParam.put("person", cadrePreInfo.getPersonId());
                cadreTodoParam.put("pid", cadrePreInfo.getPersonPid());
                // Labor relation type and status come from the employee on the personnel file, not
                // from the position relation.
                DynamicObject employee = erManFileDO.getDynamicObject("employee");

                Long laborreltypeId = employee.getLong("laborreltype.id");
                cadreTodoParam.put("emprelationtype", laborreltypeId);
                Long laborrelstatusId = employee.getLong("laborrelstatus.id");
                cadreTodoParam.put("laborrelstatus", laborrelstatusId);
            }

        } catch (Exception exp) {
            LOG.error("CadreInfoConsumerHelper getCadreTodoParam### Exception", exp);
        }
        return cadreTodoParam;
    }

    /**
     * Copies references from an existing cadre file, with pid taken from person.personindexid; a
     * null file gives an empty map.
     */
    public static Map<String,Object> getCadreTodoParamByCardreFile(DynamicObject cadreFile) {

        Map<String,Object> cadreTodoParam = new HashMap<>(16);

        if (cadreFile != null) {

            cadreTodoParam.put("depemp", cadreFile.getDynamicObject("depemp"));
            cadreTodoParam.put("employee", cadreFile.getDynamicObject("employee"));
            cadreTodoParam.put("cadrecategory",cadreFile.getDynamicObject("cadrecategory"));
            cadreTodoParam.put("adminorg",cadreFile.getDynamicObject("adminorg"));
            cadreTodoParam.put("company", cadreFile.getDynamicObject("company"));
            cadreTodoParam.put("position", cadreFile.getDynamicObject("position"));
            cadreTodoParam.put("stdposition",cadreFile.getDynamicObject("stdposition"));
            cadreTodoParam.put("job", cadreFile.getDynamicObject("job"));
            cadreTodoParam.put("manageorg", cadreFile.getDynamicObject("manageorg"));
            cadreTodoParam.put("org", cadreFile.getDynamicObject("org"));
            cadreTodoParam.put("person", cadreFile.getDynamicObject("person"));
            cadreTodoParam.put("pid", cadreFile.getLong("person.personindexid"));
            cadreTodoParam.put("emprelationtype", cadreFile.getDynamicObject("emprelationtype"));
            cadreTodoParam.put("laborrelstatus", cadreFile.getDynamicObject("laborrelstatus"));

        }
        return cadreTodoParam;
    }



    /**
     * Builds cadre file fields as reference objects whose only set value is the id, via
     * getDObyTypeAndId, while employee, org and person are taken whole from the personnel file. It
     * reads the _id keys of a getEmpOrgrel map and sets manageorg whenever the block runs, even
     * when the DTO's manage org is null. Without a personnel file or relation the map is empty.
     */
    public static Map<String,Object> getCadreFileParam(CadreInfoPreDTO cadrePreInfo) {

        Map<String,Object> cadreFileParam = new HashMap<>(16);

        Map<String,Object> empposorgrelInfo = cadrePreInfo.getEmpposorgrelInfo();
        DynamicObject erManFileDO = cadrePreInfo.getErManFile();
        if (erManFileDO != null && empposorgrelInfo != null) {

            DynamicObject employee = erManFileDO.getDynamicObject("employee");
            cadreFileParam.put("employee", employee);


            cadreFileParam.put("depemp",getDObyTypeAndId("hrpi_depemp",cadrePreInfo.getDepempId()));

            cadreFileParam.put("cadrecategory",getDObyTypeAndId("hbss_cadrecategory",cadrePreInfo.getCadrecategory()));
            cadreFileParam.put("adminorg",getDObyTypeAndId("haos_adminorghr",cadrePreInfo.getAdmOrgId()));

            Long companyId = Long.parseLong(empposorgrelInfo.get("company_id").toString());
            cadreFileParam.put("company", getDObyTypeAndId("haos_adminorghr",companyId));

            Long positionId = Long.parseLong(empposorgrelInfo.get("position_id").toString());
            cadreFileParam.put("position", getDObyTypeAndId("hbpm_positionhr",positionId));

            Long stdpositionId = Long.parseLong(empposorgrelInfo.get("stdposition_id").toString());
            cadreFileParam.put("stdposition", getDObyTypeAndId("hbpm_stposition",stdpositionId));

            Long jobId = Long.parseLong(empposorgrelInfo.get("job_id").toString());
            cadreFileParam.put("job", getDObyTypeAndId("hbjm_jobhr",jobId));



            cadreFileParam.put("manageorg", getDObyTypeAndId("haos_adminorghr",cadrePreInfo.getManageOrg()));

            cadreFileParam.put("org", erManFileDO.getDynamicObject("org"));
            cadreFileParam.put("person", erManFileDO.getDynamicObject("person"));
            cadreFileParam.put("pid", cadrePreInfo.getPersonPid());

            DynamicObject laborreltypeDO = employee.getDynamicObject("laborreltype");
            cadreFileParam.put("emprelationtype", laborreltypeDO);
            DynamicObject laborrelstatusDO = employee.getDynamicObject("laborrelstatus");
            cadreFileParam.put("laborrelstatus", laborrelstatusDO);

        }
        return cadreFileParam;
    }

    /**
     * Same as getCadreFileParam but for listEmpOrgrels rows, reading the plain keys company,
     * position, stdposition and job. manageorg is added outside the file check and only for a
     * non-null, non-zero id, so a DTO without a personnel file but with manage org 501 yields a
     * map holding only manageorg.
     */
    public static Map<String,Object> getCadreFileParamBatch(CadreInfoPreDTO cadrePreInfo) {

        Map<String,Object> cadreFileParam = new HashMap<>(16);

        Map<String,Object> empposorgrelInfo = cadrePreInfo.getEmpposorgrelInfo();
        DynamicObject erManFileDO = cadrePreInfo.getErManFile();
        if (erManFileDO != null && empposorgrelInfo != null) {

            DynamicObject employee = erManFileDO.getDynamicObject("employee");
            cadreFileParam.put("employee", employee);


            cadreFileParam.put("depemp",getDObyTypeAndId("hrpi_depemp",cadrePreInfo.getDepempId()));

            cadreFileParam.put("cadrecategory",getDObyTypeAndId("hbss_cadrecategory",cadrePreInfo.getCadrecategory()));
            cadreFileParam.put("adminorg",getDObyTypeAndId("haos_adminorghr",cadrePreInfo.getAdmOrgId()));

            Long companyId = Long.parseLong(empposorgrelInfo.get("company").toString());
            cadreFileParam.put("company", getDObyTypeAndId("haos_adminorghr",companyId));

            Long positionId = Long.parseLong(empposorgrelInfo.get("position").toString());
            cadreFileParam.put("position", getDObyTypeAndId("hbpm_positionhr",positionId));

            Long stdpositionId = Long.parseLong(empposorgrelInfo.get("stdposition").toString());
            cadreFileParam.put("stdposition", getDObyTypeAndId("hbpm_stposition",stdpositionId));

            Long jobId = Long.parseLong(empposorgrelInfo.get("job").toString());
            cadreFileParam.put("job", getDObyTypeAndId("hbjm_jobhr",jobId));

            cadreFileParam.put("org", erManFileDO.getDynamicObject("org"));
            cadreFileParam.put("person", erManFileDO.getDynamicObject("person"));
            cadreFileParam.put("pid", cadrePreInfo.getPersonPid());

            DynamicObject laborreltypeDO = employee.getDynamicObject("laborreltype");
            cadreFileParam.put("emprelationtype", laborreltypeDO);
            DynamicObject laborrelstatusDO = employee.getDynamicObject("laborrelstatus");
            cadreFileParam.put("laborrelstatus", laborrelstatusDO);

        }

        if (cadrePreInfo.getManageOrg() != null && cadrePreInfo.getManageOrg() != 0){
            cadreFileParam.put("manageorg", getDObyTypeAndId("haos_adminorghr",cadrePreInfo.getManageOrg()));
        }

        return cadreFileParam;
    }

    /**
     * Creates an empty object of the named entity type and sets only its id, so it can serve as a
     * reference value in a parameter map without loading the record.
     */
    private static DynamicObject getDObyTypeAndId(String type,Long id){
        DynamicObject typeDO = HRBaseServiceHelper.create(type).generateEmptyDynamicObject();
        typeDO.set("id",id);
        return typeDO;
    }

    /**
     * Defaults to true; only a present isChangeCadreInfo whose String.valueOf is exactly "0" gives
     * false, so both the number 0 and the string "0" turn it off, while "false" or a missing key
     * leave it on.
     */
    public static boolean isChangeCadreInfo(Map<String, Object> msgContent) {

        boolean isChangeCadreInfoOrNot = true;

        LOG.info("CadreInfoConsumerHelper-msgContent.isChangeCadreInfo is :{}", msgContent.get("isChangeCadreInfo"));
        if (msgContent.get("isChangeCadreInfo") != null) {
            String isChangeCadreInfoMsg = String.valueOf(msgContent.get("isChangeCadreInfo"));
            if (isChangeCadreInfoMsg.equals("0")) { isChangeCadreInfoOrNot = false; }
        }
        return isChangeCadreInfoOrNot;
    }
}
