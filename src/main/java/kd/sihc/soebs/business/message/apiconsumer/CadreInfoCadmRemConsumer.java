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
 * 干部履历人员职务更新事件消费者
 *
 */
public class CadreInfoCadmRemConsumer {
    private static final Log LOG = LogFactory.getLog(CadreInfoCadmRemConsumer.class);
    /**
     * @param isChangeCadreInfo 其他，任免主题更新的事件
     */
    public static CadreMsgRes cadmRemConsumer(boolean isChangeCadreInfo, Map<String, Long> perInfo){
        // The result starts empty; each return path sets its boolean, and only the failure paths
        // also add an error text.
        CadreMsgRes msgRes = new CadreMsgRes();
        Long personId = perInfo.get("person_id");
        if(!isChangeCadreInfo){
            LOG.info("CadreInfoCadmRemConsumer-consumer-msg: isChangeCadreInfo=false,personId={}",personId);
            msgRes.setBoolenRes(true);
            return msgRes;
        }
        // The pre-info supplies the employee id and person pid that every later lookup in this
        // method uses.
        CadreInfoPreDTO cadrePreInfo =   CadreInfoConsumerHelper.getCadrePreInfoDTO(perInfo);
        LOG.info("CadreInfoCadmRemConsumer-getCadrePreInfoDTO depempId:{};employeeId:{},PersonName:{}",cadrePreInfo.getDepempId(),cadrePreInfo.getEmployeeId(),cadrePreInfo.getPersonName());
        DynamicObject cadreFileDO   = CadreInfoConsumerHelper.getCadreByPersonPid(cadrePreInfo.getPersonPid());
        boolean isHaveCadreFileInEffect = CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFileDO);
        if(!isHaveCadreFileInEffect){//任职履历里面没有干部卡片，如果有待办就作废
            CadreInfoConsumerHelper.invalidCadreToDo(cadrePreInfo.getPersonPid());
            msgRes.setBoolenRes(false);
            msgRes.setErrInfo("is not HaveCadreFileInEffect");
            LOG.info("CadreInfoCadmRemConsumer-consumer-msg:isHaveCadreFileInEffect=false");
            return msgRes;
        }
        LOG.info("CadreInfoCadmRemConsumer-consumer-msg:isHaveCadreFileInEffect=true");

        // The highest-grade position relation drives the target category and organization. A null
        // result is treated as the person possibly leaving cadre status.
        Map<String,Object> maxGradeEmpposorgrelInfo = CadreInfoConsumerHelper.getMaxGradeEmppByEmployeeId(cadrePreInfo.getEmployeeId());
        if(maxGradeEmpposorgrelInfo == null){
            boolean isCadreOrNot = CadreInfoConsumerHelper.isCadreOrNot(cadrePreInfo.getEmployeeId());
            if(!isCadreOrNot && isHaveCadreFileInEffect){//不是干部且干部卡片已生效，则发送干部卡片的干部出去待办
                LOG.info("CadreInfoCadmRemConsumer-consumer-cadreTodo isCadreOrNot is false and isHaveCadreFileEffect is true CadreOut start");
                //不是干部 直接干部出去未干部化
                //作废之前的待办
                CadreInfoConsumerHelper.invalidCadreToDo(cadrePreInfo.getPersonPid());
                //创建待办
                //获取字段
                Map<String,Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFileDO);
                cadreTodoParam.put("eventsource","3");
                cadreTodoParam.put("todotype","3");
                Long manageOrgCadreFile = ((DynamicObject) cadreFileDO.get("manageorg")).getLong("id");
                cadreTodoParam.put("manageorg",manageOrgCadreFile);
                CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
                LOG.info("CadreInfoCadmRemConsumer-consumer-cadreTodo CadreOut end");
            }
            msgRes.setBoolenRes(true);
            LOG.info("CadreInfoCadmRemConsumer-consumer-msg:getMaxGradeEmppByEmployeeId=null");
            return msgRes;
        }//end maxGradeEmpposorgrelInfo
        // Values are converted through toString, so they may arrive as numbers or strings. A
        // missing key throws NullPointerException and a non-numeric value throws
        // NumberFormatException.
        Long maxGradeEmpposorgrelInfoId = Long.parseLong(maxGradeEmpposorgrelInfo.get("id").toString());
        Long admOrgIdMaxGrade = Long.parseLong(maxGradeEmpposorgrelInfo.get("adminorg_id").toString());
        Long cadretypeIdMaxGrade = Long.parseLong(maxGradeEmpposorgrelInfo.get("cadretypeId").toString());
        LOG.info("CadreInfoCadmRemConsumer-consumer-msg:getMaxGradeEmppByEmployeeId is not noll id={},admOrgIdMaxGrade={},cadretypeIdMaxGrade={}",maxGradeEmpposorgrelInfoId,admOrgIdMaxGrade,cadretypeIdMaxGrade);
        //获取管理组织
        Long manageOrgMaxGrade  = CadreInfoConsumerHelper.getManageOrg(admOrgIdMaxGrade,cadretypeIdMaxGrade,cadrePreInfo.getEmployeeId());
        if(manageOrgMaxGrade == null ) {
            msgRes.setBoolenRes(false);
            String errInfo =  ResManager.loadKDString("未匹配到对应干部管理权组织，请检查干部管理范围配置。", "MsgConsumerInfo_0", "sihc-soebs-business", new Object[0]);
            msgRes.setErrInfo(errInfo);
            return msgRes;
        }
        Long manageOrgCadreFile = ((DynamicObject) cadreFileDO.get("manageorg")).getLong("id");//干部卡片的管理组织
        LOG.info("CadreInfoCadmRemConsumer-consumer-msg:manageOrgMaxGrade={},manageOrgCadreFile={}}",manageOrgMaxGrade,manageOrgCadreFile);

        boolean isManageOrgChange =  CadreInfoConsumerHelper.isManageOrgChange(manageOrgMaxGrade,manageOrgCadreFile);
        CadreInfoPreDTO cadreOrTodoInfo =   CadreInfoConsumerHelper.getCadrePreInfoDTOByEmpp(maxGradeEmpposorgrelInfo);
        boolean isUpdateCadreFile = CadreInfoConsumerHelper.isUpdateCadreFileApp(cadreOrTodoInfo,cadreFileDO);
        boolean isCadreTodoConfig = CadreInfoConsumerHelper.isCadreToDoOrNot();
        LOG.info("CadreInfoCadmRemConsumer-consumer-msg:isManageOrgChange={};isUpdateCadreFile={};isCadreTodoConfig={}",isManageOrgChange,isUpdateCadreFile,isCadreTodoConfig);

        if(isManageOrgChange && isCadreTodoConfig){
            //1管理变化 配置开 生成调配待办
            LOG.info("CadreInfoCadmRemConsumer-consumer-msg: isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo start");
            //获取字段
            Map<String,Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFileDO);
            cadreTodoParam.put("eventsource","3");
            cadreTodoParam.put("targetmanageorg",manageOrgMaxGrade);
            cadreTodoParam.put("todotype","2");
            CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
            LOG.info("CadreInfoCadmRemConsumer-consumer-msg: isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo end");
        }else if(isManageOrgChange){//归属组织变化且未启用待办，直接更新干部卡片
            cadreOrTodoInfo.setCadrecategory(cadretypeIdMaxGrade);
            cadreOrTodoInfo.setManageOrg(manageOrgMaxGrade);
            Map<String,Object> cadreFileParam = CadreInfoConsumerHelper.getCadreFileParam(cadreOrTodoInfo);
            cadreFileParam.put("eventsource","3");
            CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
        }//end isManageOrgChange
        if(!isManageOrgChange){//不生成调配待办的时候需要作废原来的干部待办才行
            CadreInfoConsumerHelper.invalidCadreToDo(cadreOrTodoInfo.getPersonPid());
            if(isUpdateCadreFile && isCadreTodoConfig){//管理组织不变
                LOG.info("CadreInfoCadmRemConsumer-consumer-msg: isUpdateCadreFile=true,isCadreTodoConfig=true updateCadreFile start");
                // With the switch on, the file keeps its own organization while the category comes
                // from the highest-grade relation.
                cadreOrTodoInfo.setCadrecategory(cadretypeIdMaxGrade);
                cadreOrTodoInfo.setManageOrg(manageOrgCadreFile);
                Map<String,Object> cadreFileParam = CadreInfoConsumerHelper.getCadreFileParam(cadreOrTodoInfo);
                cadreFileParam.put("eventsource","3");//通过事件消息处理过来的
                //更新干部卡片
                CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
                LOG.info("CadreInfoCadmRemConsumer-consumer-msg: isUpdateCadreFile=true,isCadreTodoConfig=true updateCadreFile end");
            }else if(isUpdateCadreFile && !isCadreTodoConfig){//不生成待办
                LOG.info("CadreInfoCadmRemConsumer-consumer-msg: isUpdateCadreFile=true,isCadreTodoConfig=false updateCadreFile start");
                // With the switch off, the organization is taken from the highest-grade relation.
                // When isUpdateCadreFile is false, nothing beyond the voiding happens.
                cadreOrTodoInfo.setCadrecategory(cadretypeIdMaxGrade);
                cadreOrTodoInfo.setManageOrg(manageOrgMaxGrade);
                Map<String,Object> cadreFileParam = CadreInfoConsumerHelper.getCadreFileParam(cadreOrTodoInfo);
                cadreFileParam.put("eventsource","3");//通过事件消息处理过来的
                //更新干部卡片
                CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
                LOG.info("CadreInfoCadmRemConsumer-consumer-msg: isUpdateCadreFile=true,isCadreTodoConfig=false updateCadreFile end");
            }//end else if
        }//end not isManageOrgChange
        // Reached by every path that did not return early, including those that wrote nothing.
        msgRes.setBoolenRes(true);
        LOG.info("CadreInfoCadmRemConsumer-consumer-msg:over");
        return msgRes;
    }

}
