package kd.sihc.soebs.business.message.apiconsumer.helper;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadrePeroidService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreTodoListDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.request.BakCadreInfoPreDTO;

/**
 *
 * <p>
 * 人员档案任免(调动)事件消息业务处理
 *
 */

public class BakCadreInfoConsumerHelper {
    private static final Log LOG = LogFactory.getLog(BakCadreInfoConsumerHelper.class);
    private static final BakCadreTodoListDomainService BAK_CADRE_TODO_SERVICE =   ServiceFactory.getService(BakCadreTodoListDomainService.class);
    /**
     * Bound to the soecadm_appremaffairs entity; each of getAppCadreTypeByBillId,
     * getAposTypeByBillId and getAppCompanyBillId loads one record through it, filtered by id.
     */
    private static HRBaseServiceHelper APPREMAFFAIRS_SERVICEHELPER = new HRBaseServiceHelper("soecadm_appremaffairs");

    /**
     *
     * 查询人员变动后基本信息
     *
     */
    public static BakCadreInfoPreDTO getBakCadrePreInfoDTO(Map<String, Long> perInfo, String busType, Long personindexid) {
        LOG.info("BakCadreInfoPreDTO start");
        BakCadreInfoPreDTO bakCreateInfoDto = new BakCadreInfoPreDTO();
        // Any exception is logged and swallowed, so callers get the DTO with only the fields set
        // before the failure. A missing map key, for example, throws a NullPointerException at
        // toString.
        try{
            Long personId = Long.parseLong(perInfo.get("person_id").toString());
            bakCreateInfoDto.setPersonId(personId);
            Long employeeId = Long.parseLong(perInfo.get("employee_id").toString());
            // busType "0" skips the cmpemp, main-position and org lookups, leaving only person id,
            // personPid and the file set. A null busType throws here and is caught below.
            if(!busType.equals("0")){
                LOG.info("BakCadreInfoConsumerHelper-person-name,busType is : {}", busType);
                Long cmpempId = Long.parseLong(perInfo.get("cmpemp_id").toString());
                bakCreateInfoDto.setCmpempId(cmpempId);
                // Queries with a single employee id and uses element 0. If the array came back
                // empty, the indexing would throw and be caught below.
                DynamicObject mainEmployee = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(Collections.singletonList(employeeId))[0];
                // A null main position leaves empposorgrelInfo unset, which getBakCadreTodoParam
                // treats as having no after-position data.
                if (null != mainEmployee) {
                    bakCreateInfoDto.setEmpposorgrelInfo(mainEmployee);
                }
                DynamicObject orgDyn = BakCadreApplicationService.getInstance().getOrgByEmployeeId(employeeId);
                bakCreateInfoDto.setOrg(orgDyn);
            }
            // The person index id comes from the caller, not from perInfo, and is also the key
            // used to find the backup-cadre file.
            bakCreateInfoDto.setPersonPid(personindexid);
            DynamicObject  bakCadreFile = BakCadreFileService.queryBakCadreFileByPerson(personindexid);
            bakCreateInfoDto.setBakCadreFile(bakCadreFile);
            LOG.info("BakCadreInfoPreDTO end");
        }catch (Exception e){
            LOG.error("getBakCadrePreInfoDTO error:", e);
        }
        return bakCreateInfoDto;
    }

    /**
     * Unlike the method above, this has no try/catch, so any failure propagates to the caller.
     * Every parse needs its key (person_id, depemp_id, employee_id, cmpemp_id) present in perInfo.
     */
    public static BakCadreInfoPreDTO getBakCadrePreInfoDTOApi(Map<String, Long> perInfo) {
        BakCadreInfoPreDTO bakCreateInfoDto = new BakCadreInfoPreDTO();
        Long personId = Long.parseLong(perInfo.get("person_id").toString());
        bakCreateInfoDto.setPersonId(personId);
        Long depEmpId = Long.parseLong(perInfo.get("depemp_id").toString());
        Long employeeId = Long.parseLong(perInfo.get("employee_id").toString());
        Long cmpempId = Long.parseLong(perInfo.get("cmpemp_id").toString());
        DynamicObject mainEmployee = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(Collections.singletonList(employeeId))[0];
        if (null != mainEmployee) {
            bakCreateInfoDto.setEmpposorgrelInfo(mainEmployee);
        }
        DynamicObject orgDyn = BakCadreApplicationService.getInstance().getOrgByEmployeeId(employeeId);
        bakCreateInfoDto.setOrg(orgDyn);
        // Here the person index id and the name come from the person's base info rather than from
        // a parameter.
        Map<String, Object> personBaseInfo = CadreInfoConsumerHelper.getPersonBaseInfo(personId);
        Long personindexid = Long.parseLong(personBaseInfo.get("personindexid").toString());
        bakCreateInfoDto.setPersonPid(personindexid);
        String personName = personBaseInfo.get("name").toString();
        bakCreateInfoDto.setPersonName(personName);
        DynamicObject  bakCadreFile = BakCadreFileService.queryBakCadreFileByPerson(personindexid);
        bakCreateInfoDto.setBakCadreFile(bakCadreFile);
        return bakCreateInfoDto;
    }

    /**
     *
     * 查询主要任职履历
     *
     * */
    public static DynamicObject getPrimaryErmanFile(Long personId){

        // Calls the hspm IHSPMService remotely by method name and casts the result to a
        // DynamicObject.
        return   (DynamicObject) HRMServiceHelper.invokeBizService("hr", "hspm", "IHSPMService", "getPrimaryErmanfFile",
                new Object[] { personId });
    }

    /**
     * 查询后备信息
     */
    public static List<Long> queryBakCadreTrainTargetIds(Long personindexid){
        return BakCadrePeroidService.queryBakCadreTrainTargetIds(personindexid);
    }

    /**
     * True only when the cadre category on the affairs record is among the person's training
     * target ids. For example, targets [101, 205] with category 205 give true. A missing record
     * yields category 0, so the result is true only if 0 is in the list.
     */
    public static boolean isAppTargetOrNot(String personName, Long personindexid, Long affairsId) {
        boolean res = false;
        List<Long> trainTargetIds = queryBakCadreTrainTargetIds(personindexid);
        Long cadretypeId = getAppCadreTypeByBillId(affairsId);
        LOG.info("BakCadreInfoConsumerHelper-isAppTargetOrNot-person-name: {},trainTargetIds:{}, affairsId：{}, cadretypeId：{}",personName, trainTargetIds, affairsId, cadretypeId);
        if( trainTargetIds.contains(cadretypeId)){
            res = true;
            LOG.info("BakCadreInfoConsumerHelper-person-name: {},isAppTargetOrNot is true",personName);
        }
        return res;
    }

    /**
     * True only when the affairs record's position type id is 1020. A missing record yields 0,
     * which gives false.
     */
    public static boolean isAppParttimeCadre(String personName, Long affairsId) {
        boolean res = false;
        Long aposTypeId = getAposTypeByBillId(affairsId);
        LOG.info("BakCadreInfoConsumerHelper-isAppParttimeCadre-person-name: {},affairsId:{}, aposTypeId：{}",personName, affairsId, aposTypeId);
        if( aposTypeId.equals(1020L)){
            res = true;
        }
        return res;
    }

    /**
     * Starts true and turns false only when the affairs company equals bakCadreCompId. For
     * example, 300 vs 300 gives false and 300 vs 410 gives true. A missing record yields 0, and a
     * null bakCadreCompId never matches, so either gives true.
     */
    public static boolean isCompanyChange(String personName, Long bakCadreCompId, Long affairsId) {
        boolean res = true;
        Long appCompanyId = getAppCompanyBillId(affairsId);
        LOG.info("BakCadreInfoConsumerHelper-isCompanyChange-person-name: {},appCompanyId:{}, bakCadreCompId：{}",personName, appCompanyId,bakCadreCompId);
        if( appCompanyId.equals(bakCadreCompId)){
            res = false;
            LOG.info("BakCadreInfoConsumerHelper-isCompanyChange-person-name: {},isCompanyChange is false",personName);
        }
        return res;
    }

    public static void createBakCadreToDo(Map<String, Object> cadreTodoParam) {
        LOG.info("BakCadreInfoConsumerHelper create CadreTodo start");
        // The domain service's create takes a list, so the single parameter map is wrapped in a
        // one-element list.
        List<Map<String, Object>> cadreTodoParams = new ArrayList<>(1);
        cadreTodoParams.add(cadreTodoParam);
        BAK_CADRE_TODO_SERVICE.create(cadreTodoParams);
        LOG.info("BakCadreInfoConsumerHelper create CadreTodo end");
    }

    public static void updateBakCadre(BakCadreInfoPreDTO bakCadreInfo) {
        boolean isHaveBacCadreTodo = BAK_CADRE_TODO_SERVICE.isHaveBacCadreTodoByPersonId(bakCadreInfo.getPersonPid());
        //如果待办存在则不更新后备表
        if(isHaveBacCadreTodo){
            BAK_CADRE_TODO_SERVICE.updateBakCadreTodo(bakCadreInfo);
            LOG.info("BakCadreInfoConsumerHelper updateBakCadre isHaveBacCadreTodo is true");
        }else{
            LOG.info("BakCadreInfoConsumerHelper updateBakCadre start");
            // This branch requires both the main position relation and the file to be set on the
            // DTO. A DTO built with busType "0" has no relation, so getDynamicObject would fail on
            // null.
            DynamicObject empposorgrelInfo = bakCadreInfo.getEmpposorgrelInfo();
            DynamicObject bakCadreDO = bakCadreInfo.getBakCadreFile();
            // Copies the org and six position fields from the current main position onto the file
            // before saving it.
            bakCadreDO.set("org",bakCadreInfo.getOrg());
            bakCadreDO.set("depemp",empposorgrelInfo.getDynamicObject("depemp"));
            bakCadreDO.set("company",empposorgrelInfo.getDynamicObject("company"));
            bakCadreDO.set("adminorg",empposorgrelInfo.getDynamicObject("adminorg"));
            bakCadreDO.set("position",empposorgrelInfo.getDynamicObject("position"));
            bakCadreDO.set("job",empposorgrelInfo.getDynamicObject("job"));
            bakCadreDO.set("stdposition",empposorgrelInfo.getDynamicObject("stdposition"));
            // The file is saved through a freshly created domain service instance via its
            // history-model service, not through the shared instance.
            BakCadreTodoListDomainService bakCadreService = new BakCadreTodoListDomainService();
            bakCadreService.invokeHisModelService(Lists.newArrayList(bakCadreDO));
            LOG.info("BakCadreInfoConsumerHelper updateBakCadre end");
        }
    }

    public static Long getBillIdByRecordId(Long recordId) {
        // Resolves a change record to its bill id through the hpfs person change service. The
        // response must contain a Boolean "success".
        Map<String, Object> changeAll = (Map<String, Object>) DispatchServiceHelper.invokeBizService("hr", "hpfs",
                "IHPFSPersonChgService", "getChgInfoDetailByRecordId", new Object[]{recordId});
        LOG.info("CoordinationService changeAll {}", changeAll);
        Boolean success = (Boolean) changeAll.get("success");
        if (!success) {
            LOG.info("CoordinationService getChgInfoDetailByRecordId return fail");
            // 0L signals failure, the same sentinel the affairs lookups use for "not found".
            return 0L;
        }
        Map changeData = (Map<String, Object>) changeAll.get("data");
        // The "data" map must hold billId as a Long, since it is cast directly.
        Long billId = (Long) changeData.get("billId");
        return billId;
    }

    public static Long getAppCadreTypeByBillId(Long affairsId) {
        // Stays 0L when no affairs record matches the id.
        Long appCadrecategoryId = 0L;
        QFilter qFilter = new QFilter("id", "=", affairsId);
        DynamicObject affairsDO = APPREMAFFAIRS_SERVICEHELPER.loadDynamicObject(qFilter);
        if (affairsDO != null) {
            appCadrecategoryId = affairsDO.getLong("appcadrecategory.id");
        }
        return appCadrecategoryId;
    }

    public static Long getAposTypeByBillId(Long affairsId) {
        // Stays 0L when no affairs record matches, which makes isAppParttimeCadre return false.
        Long aposTypeId = 0L;
        QFilter qFilter = new QFilter("id", "=", affairsId);
        DynamicObject affairsDO = APPREMAFFAIRS_SERVICEHELPER.loadDynamicObject(qFilter);
        if (affairsDO != null) {
            aposTypeId= affairsDO.getLong("apostype.id");
        }
        return aposTypeId;
    }

    public static Long getAppCompanyBillId(Long affairsId) {
        // Stays 0L when no affairs record matches, so isCompanyChange then reports a change unless
        // the compared id is also 0.
        Long appCompanyId = 0L;
        QFilter qFilter = new QFilter("id", "=", affairsId);
        DynamicObject affairsDO = APPREMAFFAIRS_SERVICEHELPER.loadDynamicObject(qFilter);
        if (affairsDO != null) {
            appCompanyId= affairsDO.getLong("acompany.id");
        }
        return appCompanyId;
    }

    public static  Map<String, Object> getBakCadreTodoParam(BakCadreInfoPreDTO bakCadrePreInfo ){
        // Any exception is logged and swallowed, returning whatever entries were put before the
        // failure.
        Map<String, Object> bakCadreTodoParam = new HashMap<>(16);
        try{
            DynamicObject org = bakCadrePreInfo.getOrg();
            DynamicObject bakCadreFile = bakCadrePreInfo.getBakCadreFile();
            DynamicObject empposorgrelInfo = bakCadrePreInfo.getEmpposorgrelInfo();
            if(bakCadreFile!=null){
                // Before-change values come from the stored file.
                bakCadreTodoParam.put("org",bakCadreFile.getDynamicObject("org"));
                bakCadreTodoParam.put("manageorg",bakCadreFile.getDynamicObject("manageorg"));
                bakCadreTodoParam.put("person",bakCadreFile.getDynamicObject("person"));
                bakCadreTodoParam.put("employee",bakCadreFile.getDynamicObject("employee"));
                bakCadreTodoParam.put("depemp",bakCadreFile.getDynamicObject("depemp"));
                bakCadreTodoParam.put("company",bakCadreFile.getDynamicObject("company"));
                bakCadreTodoParam.put("adminorg",bakCadreFile.getDynamicObject("adminorg"));
                bakCadreTodoParam.put("position",bakCadreFile.getDynamicObject("position"));
                bakCadreTodoParam.put("job",bakCadreFile.getDynamicObject("job"));
                bakCadreTodoParam.put("stdposition",bakCadreFile.getDynamicObject("stdposition"));
                // The after-change fields start as copies of the file's values, so they stay equal
                // to the file when no current main position is known.
                bakCadreTodoParam.put("aftercompany",bakCadreFile.getDynamicObject("company"));
                bakCadreTodoParam.put("afteradminorg",bakCadreFile.getDynamicObject("adminorg"));
                bakCadreTodoParam.put("afterposition",bakCadreFile.getDynamicObject("position"));
                bakCadreTodoParam.put("afterjob",bakCadreFile.getDynamicObject("job"));
                bakCadreTodoParam.put("afterorg",bakCadreFile.getDynamicObject("org"));
                bakCadreTodoParam.put("removebakapply",bakCadreFile.getString("removebakapply"));
                bakCadreTodoParam.put("removebakappid",bakCadreFile.getLong("removebakappid"));
            }
            bakCadreTodoParam.put("cmpemp",bakCadrePreInfo.getCmpempId());
            bakCadreTodoParam.put("operatestatus","1");
            bakCadreTodoParam.put("eventsource",bakCadrePreInfo.getEventsource());
            bakCadreTodoParam.put("appointinfo",bakCadrePreInfo.getAppointinfo());
            bakCadreTodoParam.put("quittype",bakCadrePreInfo.getQuittype());
            // A current main position overwrites the after-values from the file. afterstdposition
            // and afterdepemp are only ever set here.
            if(empposorgrelInfo != null){
                bakCadreTodoParam.put("aftercompany",empposorgrelInfo.getDynamicObject("company"));
                bakCadreTodoParam.put("afteradminorg",empposorgrelInfo.getDynamicObject("adminorg"));
                bakCadreTodoParam.put("afterposition",empposorgrelInfo.getDynamicObject("position"));
                bakCadreTodoParam.put("afterjob",empposorgrelInfo.getDynamicObject("job"));
                bakCadreTodoParam.put("afterstdposition",empposorgrelInfo.getDynamicObject("stdposition"));
                bakCadreTodoParam.put("afterdepemp",empposorgrelInfo.getDynamicObject("depemp"));
                LOG.info("BakCadreInfoConsumerHelper empposorgrelInfo is not null ");
                // afterorg precedence: the DTO's org first, then the file's org. For example, with
                // DTO org null and a file present, afterorg is the file's org. With neither
                // present, afterorg stays absent.
                if(org!=null){
                    LOG.info("BakCadreInfoConsumerHelper org is not noll and orgId is :{}",org.getLong("id"));
                    bakCadreTodoParam.put("afterorg",org);
                }else if(org==null && bakCadreFile != null){
                    LOG.info("BakCadreInfoConsumerHelper org is null and bakCadreFile is not null");
                    bakCadreTodoParam.put("afterorg",bakCadreFile.getDynamicObject("org"));
                }
            }
        }catch (Exception e){
            LOG.error("getBakCadreTodoParam error:", e);
        }
        return bakCadreTodoParam;
    }
}
