/*
 * Processes a current-appointment message for one person and brings the person's cadre file and
 * pending cadre to-dos in line with the person's highest-grade appointment record. Unless
 * `isChangeCadreInfo` is false, it does these steps in order: build a DTO from `perInfo`, read the
 * to-do config switch, look up the cadre file and whether it is in effect, load the highest-grade
 * record and resolve a management org from its admin org and cadre type. Three facts then pick the
 * write: whether an effective file exists, whether the org differs from the file's, and whether
 * to-dos are enabled. Every lookup and write goes through `CadreInfoConsumerHelper`.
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
 * 现任命消息消费者
 *
 * */
public class CadreInfoCadmAppConsumer {

  /**
   * One logger for the class; each message starts with the class name so the branch taken can be
   * traced from the log.
   */
  private static final Log LOG = LogFactory.getLog(CadreInfoCadmAppConsumer.class);

  /**
   * Returns a result whose boolean is true when the message was handled or ignored, and false with
   * `errInfo` set when no highest-grade record or no management org is found. The `person_id`
   * entry is read here only for logging; the full map goes to the DTO helper.
   */
  public static CadreMsgRes cadmAppConsumer(boolean isChangeCadreInfo, Map<String, Long> perInfo) {
    CadreMsgRes msgRes = new CadreMsgRes();
    //1、判断是否是关注的字段
    Long personId = perInfo.get("person_id");
    // Messages that don't touch the watched fields are reported as handled, so the sender sees
    // success without any lookup or write.
    if(!isChangeCadreInfo){
      LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isChangeCadreInfo=false,personId={}",personId);
      msgRes.setBoolenRes(true);
      return msgRes;
    }
    // The 0 is only an initial value; it is replaced from the record's `employee` entry before any
    // branch uses it.
    Long employeeIdNew = 0L;
    //2、是的话转换实体
    CadreInfoPreDTO cadrePreInfo = CadreInfoConsumerHelper.getCadrePreInfoDTO(perInfo);
    // `cadrePreInfo` is dereferenced without a null check, so the helper must return a DTO for
    // every message that reaches this point.
    LOG.info("CadreInfoCadmAppConsumer-getCadrePreInfoDTO depempId:{};employeeId:{},PersonName:{}",cadrePreInfo.getDepempId(),cadrePreInfo.getEmployeeId(),cadrePreInfo.getPersonName());
    //3、获取当前干部配置项是否 启用待办业务
    boolean isCadreTodoConfig = CadreInfoConsumerHelper.isCadreToDoOrNot();
    //4、获取当前人员是否存在干部档案
    DynamicObject cadreFile = CadreInfoConsumerHelper.getCadreByPersonPid(cadrePreInfo.getPersonPid());
    //5、干部档案是否是有效的
    boolean isHaveCadreFileEffect =CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFile);
    //6、获取最高的干部任职信息
    Map<String,Object> maxGradeEmpposorgrelInfo = CadreInfoConsumerHelper.getMaxGradeEmppByEmployeeId(cadrePreInfo.getEmployeeId());
    // No highest-grade record means failure. The cadre file and config have already been read by
    // now, but nothing has been written.
    if( maxGradeEmpposorgrelInfo == null){
      msgRes.setBoolenRes(false);
      msgRes.setErrInfo("CadreInfoCadmAppConsumer-consumer-msg:"+"getMaxGradeEmppByEmployeeId=null");
      LOG.info("CadreInfoCadmAppConsumer-consumer-msg:"+"getMaxGradeEmppByEmployeeId=null");
      return msgRes;
    }
    //7、获取最新的adminorg\depempordetail\employee\cadretype
    Long admOrgIdMaxGrade = Long.parseLong(maxGradeEmpposorgrelInfo.get("adminorg_id").toString());
    // Both ids are read through `toString` and parsed, so a map value of "1001" or `1001L` becomes
    // 1001. A missing key throws `NullPointerException`, and a non-numeric value throws
    // `NumberFormatException`.
    Long cadretypeIdMax = Long.parseLong(maxGradeEmpposorgrelInfo.get("cadretypeId").toString());
    //8、获取最新的manageOrg
    Long manageOrgMax = CadreInfoConsumerHelper.getManageOrg(admOrgIdMaxGrade,cadretypeIdMax,cadrePreInfo.getEmployeeId());
    // Read before the org null check, but only the org-changed, to-do-enabled branch uses it.
    employeeIdNew = Long.parseLong(maxGradeEmpposorgrelInfo.get("employee").toString());
    // A null org means the management-scope config has no match; a localized message is returned
    // instead of writing anything.
    if( manageOrgMax == null){
      msgRes.setBoolenRes(false);
      String errInfo = ResManager.loadKDString("未匹配到对应干部管理权组织，请检查干部管理范围配置。", "MsgConsumerInfo_0", "sihc-soebs-business", new Object[0]);
      msgRes.setErrInfo(errInfo);
      return msgRes;
    }
    //9、获取业务所需的值
    CadreInfoPreDTO cadreOrTodoInfo = CadreInfoConsumerHelper.getCadrePreInfoDTOByEmpp(maxGradeEmpposorgrelInfo);
    // With an effective file, the file's own management org is the baseline for the change check.
    if(isHaveCadreFileEffect){
      // Relies on an effective file always carrying a `manageorg` reference; a null reference
      // would throw here.
      Long manageOrgCadreFile=cadreFile.getDynamicObject("manageorg").getLong("id");
      //10、判断干归属组织是否更变了
      boolean isManageOrgChange = CadreInfoConsumerHelper.isManageOrgChange(manageOrgMax,manageOrgCadreFile);
      LOG.info("CadreInfoCadmAppConsumer-consumer-msg:isHaveCadreFileEffect={};isManageOrgChange={};isCadreTodoConfig={}",isHaveCadreFileEffect,isManageOrgChange,isCadreTodoConfig);
      //1、是更变了，创建干部待办
      if(isManageOrgChange&&isCadreTodoConfig){
        // Org changed and to-dos enabled: a type "2" to-do is built from the existing file, with
        // the new org passed separately, and the file's `employeequjo` is then set to the new
        // employee. The file's org itself is not changed on this path.
        LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFileEffect=true,isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo start");
        //1、获取待办的实体
        Map<String,Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFile);
        //11、赋值一下最新干部工作信息、干部分类
        cadreTodoParam.put("eventsource", "3");
        // The to-do map keeps the file's current values; `targetmanageorg` alone carries the org
        // the person should move to.
        cadreTodoParam.put("targetmanageorg", manageOrgMax);
        cadreTodoParam.put("todotype", "2");
        cadreTodoParam.put("employee",employeeIdNew);
        CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
        LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFile=true,isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo end");
        //跟新干部档案中的EmployeeQUJO
        Map<String, Object> cadreFileParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFile);
        LOG.info("CadreInfoCadmAppConsumer-consumer-msg:  employeeIdNew is  {}",employeeIdNew );
        // A second map is obtained from the file for the update, and only `employeequjo` is added
        // to it, so the to-do keys set above are not part of this call.
        cadreFileParam.put("employeequjo",employeeIdNew);
        CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
      }else if(isManageOrgChange){
        // Org changed with to-dos disabled: the new org and cadre type are written straight into
        // the file.
        LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFile=true,isManageOrgChange=true,isCadreTodoConfig=false updateCadreFile start");
        cadreOrTodoInfo.setManageOrg( manageOrgMax);
        cadreOrTodoInfo.setCadrecategory(cadretypeIdMax);
        Map<String,Object> cadreFileParam = CadreInfoConsumerHelper.getCadreFileParam(cadreOrTodoInfo);
        cadreFileParam.put("eventsource", "3");
        CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
      }
      //2、未更变
      if(!isManageOrgChange){
        //失效干部待办
        CadreInfoConsumerHelper.invalidCadreToDo(cadreOrTodoInfo.getPersonPid());
        //12、是否需要跟新干部档案
        boolean isUpdateCadreFile = CadreInfoConsumerHelper.isUpdateCadreFileApp(cadreOrTodoInfo,cadreFile);
        // Org unchanged: any pending to-dos are invalidated first, and then `isUpdateCadreFileApp`
        // decides whether the file needs a write. Both write paths set the latest cadre type; with
        // to-dos enabled they keep the file's org, and otherwise they use the resolved org. If no
        // update is needed, invalidation is the only effect.
        if( isUpdateCadreFile&& isCadreTodoConfig){
          //更新干部档案的干部分类，保留档案中的干部归属组织
          LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFile=true,isUpdateCadreFile=true,isCadreTodoConfig=true createCadreToDo start");
          cadreOrTodoInfo.setManageOrg( manageOrgCadreFile);
          cadreOrTodoInfo.setCadrecategory(cadretypeIdMax);
          Map<String,Object> cadreFileParam = CadreInfoConsumerHelper.getCadreFileParam(cadreOrTodoInfo);
          cadreFileParam.put("eventsource", "3");
          CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
          LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFile=true,isUpdateCadreFile=true,isCadreTodoConfig=true createCadreToDo end");
        }else if( isUpdateCadreFile&& !isCadreTodoConfig){
          LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFile=true,isUpdateCadreFile=true,isCadreTodoConfig=false updateCadreFile start");
          cadreOrTodoInfo.setManageOrg( manageOrgMax);
          cadreOrTodoInfo.setCadrecategory(cadretypeIdMax);
          Map<String,Object> cadreFileParam = CadreInfoConsumerHelper.getCadreFileParam(cadreOrTodoInfo);
          cadreFileParam.put("eventsource", "3");
          CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
        }
      }
    }else{
      // No effective file: the DTO gets the resolved org and cadre type before either the type "1"
      // to-do or the new file is built from it.
      LOG.info("CadreInfoCadmAppConsumer-consumer-msg:isHaveCadreFileEffect={};isCadreTodoConfig={}",isHaveCadreFileEffect,isCadreTodoConfig);
      //13、干部分类、干部归属组织
      cadreOrTodoInfo.setManageOrg(manageOrgMax);
      cadreOrTodoInfo.setCadrecategory(cadretypeIdMax);
      // With to-dos enabled, a type "1" to-do is created; otherwise the cadre file is created
      // directly. On the direct path no `eventsource` entry is added.
      if(isCadreTodoConfig){
        //启用待办
        //17、写入初始化信息调用创建干部待办接口
        LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFileEffect=false,isCadreTodoConfig=true createCadreToDo start");
        Map<String,Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParam(cadreOrTodoInfo);
        cadreTodoParam.put("eventsource", "3");
        cadreTodoParam.put("todotype", "1");
        CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
        LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFileEffect=false,isCadreTodoConfig=true createCadreToDo end");
      }else{
        //未启用待办
        //18、写入初始化信息调用创建干部档案接口
        LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFileEffect=false,isCadreTodoConfig=false createCadreFile start");
        Map<String,Object> cadreFileParam = CadreInfoConsumerHelper.getCadreFileParam(cadreOrTodoInfo);
        CadreInfoConsumerHelper.createCadreFile(cadreFileParam);
        LOG.info("CadreInfoCadmAppConsumer-consumer-msg: isHaveCadreFileEffect=false,isCadreTodoConfig=false createCadreFile end");
      }
    }
    // Reached from every branch after the org check, including the unchanged-org case where
    // nothing needed writing.
    msgRes.setBoolenRes(true);
    LOG.info("CadreInfoCadmAppConsumer-consumer-msg:over");
    return msgRes;
  }

}
