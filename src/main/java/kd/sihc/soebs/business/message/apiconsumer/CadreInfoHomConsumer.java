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
 * 人员入职事件消费者
 *
 */
public class CadreInfoHomConsumer {
    private static final Log LOG = LogFactory.getLog(CadreInfoHomConsumer.class);
    public static CadreMsgRes homConsumer(boolean isChangeCadreInfo,Map<String, Long> perInfo){
        CadreMsgRes msgRes = new CadreMsgRes();
        Long personId = perInfo.get("person_id");

        CadreInfoPreDTO cadrePreInfo =   CadreInfoConsumerHelper.getCadrePreInfoDTO(perInfo);
        LOG.info("CadreInfoHomConsumer-getCadrePreInfoDTO depempId:{};employeeId:{},PersonName:{}",cadrePreInfo.getDepempId(),cadrePreInfo.getEmployeeId(),cadrePreInfo.getPersonName());
        boolean isCadreOrNot = CadreInfoConsumerHelper.isCadreOrNot(cadrePreInfo.getEmployeeId());
        if(!isCadreOrNot){
            LOG.info("CadreInfoHomConsumer-personName={}-isNotCader",cadrePreInfo.getPersonName());
            msgRes.setBoolenRes(true);
            return  msgRes;
        }
        // These zeros are the defaults passed on when the employee has no highest-grade relation.
        // Example: with no relation, getManageOrg receives 0 and 0 along with the employee id.
        Long cadrecategoryMax = 0L;
        Long admOrgIdMax = 0L;
        Long employeeIdNew = 0L;
        Map<String,Object> maxGradeEmpposorgrelInfo = CadreInfoConsumerHelper.getMaxGradeEmppByEmployeeId(cadrePreInfo.getEmployeeId());
        if(maxGradeEmpposorgrelInfo != null){
            LOG.info("CadreInfoHomConsumer-consumer-msg:get maxGradeEmpposorgrelInfo is not null");
            cadrePreInfo.setEmpposorgrelInfo(maxGradeEmpposorgrelInfo);
            admOrgIdMax = Long.parseLong(maxGradeEmpposorgrelInfo.get("adminorg_id").toString());
            cadrePreInfo.setAdmOrgId(admOrgIdMax);
            cadrecategoryMax =  Long.parseLong(maxGradeEmpposorgrelInfo.get("cadretypeId").toString());
            employeeIdNew =  Long.parseLong(maxGradeEmpposorgrelInfo.get("employee").toString());
        }
        //设置干部类别
        cadrePreInfo.setCadrecategory(cadrecategoryMax);
        //获取管理组织
        Long  manageOrgMax =  CadreInfoConsumerHelper.getManageOrg(admOrgIdMax,cadrecategoryMax,cadrePreInfo.getEmployeeId());
        cadrePreInfo.setManageOrg(manageOrgMax);
        // The organization is stored on the pre-info before this check, but a null value ends the
        // call with the localized configuration error.
        if(manageOrgMax == null ){
            msgRes.setBoolenRes(false);
            String errInfo =  ResManager.loadKDString("未匹配到对应干部管理权组织，请检查干部管理范围配置。", "MsgConsumerInfo_0", "sihc-soebs-business", new Object[0]);
            msgRes.setErrInfo(errInfo);
            LOG.info("CadreInfoHomConsumer-consumer-msg:get ManageOrg is null");
            return msgRes;
        }
        LOG.info("CadreInfoHomConsumer-consumer-msg:get manageOrg is {}",manageOrgMax);
        boolean isCadreTodoConfig = CadreInfoConsumerHelper.isCadreToDoOrNot();
        DynamicObject cadreFileDO = CadreInfoConsumerHelper.getCadreByPersonPid(cadrePreInfo.getPersonPid());
        boolean ishaveCadreFile =  CadreInfoConsumerHelper.isHaveCadreFileOrNotByDO(cadreFileDO);//判断有无干部信息卡片
        // These stay 0 and false when no file exists; only the branches that require a file read
        // them.
        Long manageOrgCadreFile = 0L;
        boolean isManageOrgChange = false;
        if (ishaveCadreFile) {
            manageOrgCadreFile = ((DynamicObject)cadreFileDO.get("manageorg")).getLong("id");
            isManageOrgChange = CadreInfoConsumerHelper.isManageOrgChange(manageOrgMax,manageOrgCadreFile);//判断是否转了管理组织
        }
        // The effectiveness check runs even without a file; the branches below combine it with
        // ishaveCadreFile.
        boolean isHaveCadreFileInEffect = CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFileDO);

        LOG.info("CadreInfoHomConsumer-consumer-msg:ishaveCadreFile={};isHaveCadreFileInEffect={};isCadreTodoConfig={}",ishaveCadreFile,isHaveCadreFileInEffect,isCadreTodoConfig);

        if(isCadreTodoConfig){//干部卡片待办开，才要生成待办或者更新
            CadreInfoConsumerHelper.invalidCadreToDo(cadrePreInfo.getPersonPid());//作废cadre Todo
            CadreInfoPreDTO cadreOrTodoInfo =   CadreInfoConsumerHelper.getCadrePreInfoDTOByEmpp(maxGradeEmpposorgrelInfo);
            cadreOrTodoInfo.setCadrecategory(cadrecategoryMax);
            cadreOrTodoInfo.setManageOrg(manageOrgMax);
            // This map, built from position data, serves the creation branches; the transfer
            // branch replaces it with one built from the cadre file.
            Map<String,Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParam(cadreOrTodoInfo);
            cadreTodoParam.put("eventsource","1");//通过事件消息处理过来的
            if(!ishaveCadreFile){
                // 创建干部信息卡片待办
                cadreTodoParam.put("todotype","1");
                LOG.info("CadreInfoHomConsumer-consumer-msg: isCadreTodoConfig=true,ishaveCadreFile=false createCadreToDo start");
                CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
                LOG.info("CadreInfoHomConsumer-consumer-msg: isCadreTodoConfig=true,ishaveCadreFile=false createCadreToDo end");
            }else if(ishaveCadreFile && isHaveCadreFileInEffect && isManageOrgChange){

                //存在生效的干部信息卡片 且管理组织不一样 生成调配待办
                LOG.info("CadreInfoHomConsumer-consumer-msg: isCadreTodoConfig=true,ishaveCadreFile=true,isHaveCadreFileInEffect=true isManageOrgChange =true createCadreToDo start");
                cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFileDO);
                //这里需要加入人员的关键字段

                cadreTodoParam.put("eventsource","1");//通过事件消息处理过来的
                cadreTodoParam.put("employee",employeeIdNew);
                cadreTodoParam.put("todotype","2");
                //设置目标管理组织
                cadreTodoParam.put("targetmanageorg",manageOrgMax);
                CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
                // 更新干部卡片的任职员工
                Map<String, Object> cadreFileParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFileDO);
                LOG.info("CadreInfoHomConsumer-consumer-msg:  employeeIdNew is  {}",employeeIdNew);
                cadreFileParam.put("employeequjo",employeeIdNew);
                CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
                LOG.info("CadreInfoHomConsumer-consumer-msg: isCadreTodoConfig=true,ishaveCadreFile=true,isHaveCadreFileInEffect=true isManageOrgChange =true  createCadreToDo end");
            }else if(ishaveCadreFile && isHaveCadreFileInEffect && !isManageOrgChange){
                //存在生效的干部信息卡片, 管理组织不用调配
                LOG.info("CadreInfoHomConsumer-consumer-msg: isHaveCadreFile=true,ishaveCadreFile=true,isHaveCadreFileInEffect=true,isManageOrgChange=false updateCadreFile start");
                // The file's own organization is kept because this branch runs only when no
                // organization change was found.
                cadreOrTodoInfo.setManageOrg(manageOrgCadreFile);
                cadreOrTodoInfo.setCadrecategory(cadrecategoryMax);
                Map<String,Object> cadreFileParam = CadreInfoConsumerHelper.getCadreFileParam(cadreOrTodoInfo);
                cadreFileParam.put("eventsource","1");//通过事件消息处理过来的
                //更新干部卡片
                CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
                LOG.info("CadreInfoHomConsumer-consumer-msg: isHaveCadreFile=true,ishaveCadreFile=true,isHaveCadreFileInEffect=true,isManageOrgChange=false updateCadreFile end");
            }else if(ishaveCadreFile && !isHaveCadreFileInEffect){
                //存在干部信息卡片但未生效, 创建干部信息卡片待办
                LOG.info("CadreInfoHomConsumer-consumer-msg: isCadreTodoConfig=true,ishaveCadreFile=true,isHaveCadreFileInEffect=false createCadreToDo start");
                cadreTodoParam.put("todotype","1");
                CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
                LOG.info("CadreInfoHomConsumer-consumer-msg: isCadreTodoConfig=true,ishaveCadreFile=true,isHaveCadreFileInEffect=false createCadreToDo end");
            }
        }
        return msgRes;
    }

}
