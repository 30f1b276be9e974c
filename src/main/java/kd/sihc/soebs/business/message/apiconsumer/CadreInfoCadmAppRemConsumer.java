/*
 * Processes an appointment-or-removal message for one person and syncs the cadre file and to-dos
 * with the person's highest-grade appointment record. It differs from the current-appointment
 * consumer in two places. It loads the record and the cadre file first, and invalidates pending
 * to-dos whenever no effective file exists. When there is no highest-grade record, it checks
 * whether the person is still a cadre; if not, and an effective file exists, it raises a type "3"
 * to-do from that file and then reports success. Otherwise it resolves the management org, reads
 * the cadre file again and, depending on file state, org change and the to-do switch, creates a
 * to-do or file or updates the file, all through `CadreInfoConsumerHelper`.
 */
package kd.sihc.soebs.business.message.apiconsumer;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.common.constants.dto.request.CadreInfoPreDTO;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;

/**
 *
 * 任免消息消费者
 *
 * */
public class CadreInfoCadmAppRemConsumer {

  /**
   * One logger for the class; the prefixes in the log messages name the branch taken.
   */
  private static final Log LOG = LogFactory.getLog(CadreInfoCadmAppRemConsumer.class);

  /**
   * Returns true when the message is ignored or handled, including the no-record case. It returns
   * false with a localized `errInfo` only when no management org matches.
   */
  public static CadreMsgRes cadmAppRemConsumer(boolean isChangeCadreInfo, Map<String, Long> perInfo) {
    CadreMsgRes msgRes = new CadreMsgRes();
    //1、判断是否是关注的字段
    Long personId = perInfo.get("person_id");
    // Messages that don't touch the watched fields are reported as handled with no lookup.
    if(!isChangeCadreInfo){
      LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isChangeCadreInfo=false,personId={}",personId);
      msgRes.setBoolenRes(true);
      return msgRes;
    }
    //2、是的话转换实体
    CadreInfoPreDTO cadrePreInfo = CadreInfoConsumerHelper.getCadrePreInfoDTO(perInfo);
    LOG.info("CadreInfoCadmAppRemConsumer-getCadrePreInfoDTO depempId:{};employeeId:{},PersonName:{}",cadrePreInfo.getDepempId(),cadrePreInfo.getEmployeeId(),cadrePreInfo.getPersonName());
    //3、获取最高的干部任职信息
    Map<String,Object> maxGradeEmpposorgrelInfo = CadreInfoConsumerHelper.getMaxGradeEmppByEmployeeId(cadrePreInfo.getEmployeeId());
    //获取当前人员是否存在干部档案
    DynamicObject cadreFile = CadreInfoConsumerHelper.getCadreByPersonPid(cadrePreInfo.getPersonPid());
    // This first file check decides the early invalidation and the no-record branch; later
    // decisions use the second lookup.
    boolean isHaveCadreFileEffect =CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFile);
    // Runs before the record is checked, so an ineffective file clears pending to-dos even when
    // the method later stops at the missing-org failure.
    if(!isHaveCadreFileEffect){
      //失效干部待办
      CadreInfoConsumerHelper.invalidCadreToDo(cadrePreInfo.getPersonPid());
    }
    // A missing record is treated as a possible removal, not an error, so the result is true even
    // when nothing is written.
    if( maxGradeEmpposorgrelInfo == null){
      //当前人不是干部了
      boolean isCadreOrNot=CadreInfoConsumerHelper.isCadreOrNot(cadrePreInfo.getEmployeeId());
      // A type "3" to-do is raised only when the person is no longer a cadre and still has an
      // effective file. If the person is still a cadre, this path writes nothing and invalidates
      // nothing.
      if(!isCadreOrNot&&isHaveCadreFileEffect){
        //1、首先失效原来的待办
        LOG.info("CadreInfoCadmAppRemConsumer-cadmAppRemConsumer-cadreTodo isCadreOrNot is false and isHaveCadreFileEffect is true CadreOut start");
        // Needed here because the earlier invalidation ran only for ineffective files, and this
        // branch requires an effective one.
        CadreInfoConsumerHelper.invalidCadreToDo(cadrePreInfo.getPersonPid());
        // 7、创建一条待办、TODO_CADRETYPE设置为3、干部类别不做要求
        Map<String,Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFile);
        cadreTodoParam.put("eventsource", "3");
        cadreTodoParam.put("todotype", "3");
        // The to-do is tied to the org stored in the file, since no new org can be resolved
        // without a record.
        Long manageOrgCadreFile=cadreFile.getDynamicObject("manageorg").getLong("id");
        cadreTodoParam.put("manageorg",manageOrgCadreFile);
        // 调用创建干部待办接口
        CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
        LOG.info("CadreInfoCadmAppRemConsumer-cadmAppRemConsumer-cadreTodo CadreOut end");
      }
      msgRes.setBoolenRes(true);
      LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg:getMaxGradeEmppByEmployeeId=null");
      return msgRes;
    }
    // The 0 is replaced from the record's `employee` entry below, before any branch uses it.
    Long employeeIdNew = 0L;
    //2、获取最新的adminorg\cadretype等
    Long maxGradeEmpposorgrelInfoId =Long.parseLong( maxGradeEmpposorgrelInfo.get("id").toString());
    Long admOrgIdMax = Long.parseLong(maxGradeEmpposorgrelInfo.get("adminorg_id").toString());
    // Values are parsed from their `toString` form: "1001" or `1001L` gives 1001. A missing key
    // throws `NullPointerException`.
    Long cadretypeIdMaxGrade = Long.parseLong(maxGradeEmpposorgrelInfo.get("cadretypeId").toString());
    //3、获取最新的manageOrg
    Long manageOrgMaxGrade = CadreInfoConsumerHelper.getManageOrg(admOrgIdMax,cadretypeIdMaxGrade,cadrePreInfo.getEmployeeId());
    employeeIdNew = Long.parseLong(maxGradeEmpposorgrelInfo.get("employee").toString());
    LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg:getMaxGradeEmppByEmployeeId is not noll id={},admOrgIdMaxGrade={},cadretypeIdMaxGrade={}",maxGradeEmpposorgrelInfoId,admOrgIdMax,cadretypeIdMaxGrade);
    // On this failure, to-dos may already have been invalidated at the early step even though
    // nothing else is written.
    if( manageOrgMaxGrade == null){
      msgRes.setBoolenRes(false);
      String errInfo = ResManager.loadKDString("未匹配到对应干部管理权组织，请检查干部管理范围配置。", "MsgConsumerInfo_0", "sihc-soebs-business", new Object[0]);
      LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg:manageOrgMaxGrade=null");
      msgRes.setErrInfo(errInfo);
      return msgRes;
    }
    //4、获取当前配置项 是否启用待办业务
    boolean isCadreTodoConfig=CadreInfoConsumerHelper.isCadreToDoOrNot();
    //5、获取当前是否存在干部档案
    DynamicObject cadreFileDO = CadreInfoConsumerHelper.getCadreByPersonPid(cadrePreInfo.getPersonPid());
    // This second lookup decides every branch below.
    boolean isHaveCadreFileInEffect = CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFileDO);
    //6、获取待办的内容值
    CadreInfoPreDTO cadreOrTodoInfo = CadreInfoConsumerHelper.getCadrePreInfoDTOByEmpp(maxGradeEmpposorgrelInfo);
    // No effective file: either a type "1" to-do is created or a new file is written, and both
    // carry the resolved org and cadre type.
    if(!isHaveCadreFileInEffect){
      LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg:isHaveCadreFileInEffect=false");
      if(isCadreTodoConfig){
        // 7、创建一条待办、TODO_CADRETYPE设置为1
        LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: createCadreToDo TODO_TYPE is createcader start");
        LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isHaveCadreFileInEffect=false,isCadreTodoConfig=true createCadreToDo start");
        //1、获取待办的实体
        Map<String,Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParam(cadreOrTodoInfo);
        //2、赋值一下最新干部归属组织、干部分类
        cadreTodoParam.put("manageorg",manageOrgMaxGrade);
        // Here the org and cadre type go into the to-do map itself, not onto the DTO.
        cadreTodoParam.put("cadrecategory",cadretypeIdMaxGrade);
        cadreTodoParam.put("eventsource", "3");
        cadreTodoParam.put("todotype", "1");
        CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
        LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: createCadreToDo TODO_TYPE is createcader end");
        LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isHaveCadreFile=false,isCadreTodoConfig=true createCadreToDo end");
      }else{
        //未启用待办
        //写入初始化信息调用创建干部档案接口
        LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isHaveCadreFile=false,isCadreTodoConfig=false createCadreFile start");
        // With to-dos disabled, the resolved org and cadre type are set on the DTO, and the file
        // is created with `eventsource` "3".
        cadreOrTodoInfo.setManageOrg(manageOrgMaxGrade);
        cadreOrTodoInfo.setCadrecategory(cadretypeIdMaxGrade);
        Map<String,Object> cadreFileParam = CadreInfoConsumerHelper.getCadreFileParam(cadreOrTodoInfo);
        cadreFileParam.put("eventsource", "3");
        CadreInfoConsumerHelper.createCadreFile(cadreFileParam);
        LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isHaveCadreFile=false,isCadreTodoConfig=false createCadreFile end");
      }
    }else{
      // As with the first lookup, an effective file is expected to hold a `manageorg` reference.
      Long manageOrgCadreFile=cadreFileDO.getDynamicObject("manageorg").getLong("id");
      LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg:manageOrgMaxGrade={},manageOrgCadreFile={}}",manageOrgMaxGrade,manageOrgCadreFile);
      //生效干部档案存在，判断是否干部归属变化
      boolean isManageOrgChange = CadreInfoConsumerHelper.isManageOrgChange( manageOrgMaxGrade,manageOrgCadreFile);
      //判断是否需要更新干部档案
      boolean isUpdateCadreFile = CadreInfoConsumerHelper.isUpdateCadreFileApp(cadreOrTodoInfo,cadreFileDO);
      // Both flags are computed before invalidation, and then pending to-dos are always cleared on
      // the effective-file path.
      LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg:isManageOrgChange={};isUpdateCadreFile={};isCadreTodoConfig={}",isManageOrgChange,isUpdateCadreFile,isCadreTodoConfig);
      //失效干部待办
      CadreInfoConsumerHelper.invalidCadreToDo(cadreOrTodoInfo.getPersonPid());
      // Order of cases: org changed with to-dos on creates a type "2" to-do and updates
      // `employeequjo`. Org unchanged with an update needed writes the latest cadre type and keeps
      // the file's org, whatever the switch says. Org changed with to-dos off writes the new org
      // directly. Org unchanged with no update needed only clears to-dos.
      if( isManageOrgChange&& isCadreTodoConfig){
        //干部归属组织变化，启用待办，创建一条待办、待办类型为2
        LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo start");
        //1、获取待办的实体
        Map<String,Object> cadreTodoParam =CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFileDO);
        //8、赋值
        cadreTodoParam.put("eventsource", "3");
        // The to-do keeps the file's values; only `targetmanageorg` carries the resolved org.
        cadreTodoParam.put("targetmanageorg", manageOrgMaxGrade);
        cadreTodoParam.put("todotype", "2");
        CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
        LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo end");
        //跟新干部档案中的EmployeeQUJO
        Map<String, Object> cadreFileParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFile);
        LOG.info("CadreInfoCadmAppConsumer-consumer-msg:  employeeIdNew is  {}",employeeIdNew );
        // Only the employee link changes here; the file's org stays as it is until the to-do is
        // processed.
        cadreFileParam.put("employeequjo",employeeIdNew);
        CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
      }else if( !isManageOrgChange && isUpdateCadreFile){
        //归属组织未变，更新干部档案
        LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isUpdateCadreFile=true,isCadreTodoConfig=true updateCadreFile start");
        //赋值一下最新干部分类、干部归属组织
        cadreOrTodoInfo.setCadrecategory(cadretypeIdMaxGrade);
        // The org is unchanged on this branch, so the file's own org id is kept.
        cadreOrTodoInfo.setManageOrg(manageOrgCadreFile);
        // 9、获取干部档案参数
        Map<String,Object> cadreFileParam = CadreInfoConsumerHelper.getCadreFileParam(cadreOrTodoInfo);
        cadreFileParam.put("eventsource", "3");
        CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
        LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg: isUpdateCadreFile=true,isCadreTodoConfig=true updateCadreFile end");
      }else if(isManageOrgChange){
        //归属组织变化且未启用待办，直接更新干部档案
        cadreOrTodoInfo.setCadrecategory(cadretypeIdMaxGrade);
        // To-dos are off on this branch, so the resolved org is written directly rather than
        // waiting on a to-do.
        cadreOrTodoInfo.setManageOrg(manageOrgMaxGrade);
        Map<String,Object> cadreFileParam = CadreInfoConsumerHelper.getCadreFileParam(cadreOrTodoInfo);
        cadreFileParam.put("eventsource", "3");
        CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
      }

    }
    // Reached by every branch after the missing-org check.
    msgRes.setBoolenRes(true);
    LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg:over");
    return msgRes;
  }
}
