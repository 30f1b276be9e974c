package kd.sihc.soebs.business.message.apiconsumer;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.common.constants.dto.request.CadreInfoPreDTO;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;

/**
 * 人员离职事件消费者
 *
 */
public class CadreInfoQuitConsumer {
    private static final Log LOG = LogFactory.getLog(CadreInfoQuitConsumer.class);
    public static CadreMsgRes quitConsumer(boolean isChangeCadreInfo, Map<String, Long> perInfo){
        CadreMsgRes msgRes = new CadreMsgRes();
        Long personId = perInfo.get("person_id");
        Map<String,Object> personBaseInfo  = CadreInfoConsumerHelper.getPersonBaseInfo(personId);
        Long personindexid = Long.parseLong(personBaseInfo.get("personindexid").toString());
        LOG.info("CadreInfoQuitConsumer-quitConsumer-cadreTodo start");
        CadreInfoPreDTO cadrePreInfo =   CadreInfoConsumerHelper.getCadrePreInfoDTOForCADMApi(perInfo);
        DynamicObject cadreFile   =  CadreInfoConsumerHelper.getCadreByPersonPid(cadrePreInfo.getPersonPid());
        boolean isHaveCadreFileEffect = CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFile);
        CadreInfoConsumerHelper.invalidCadreToDo(personindexid);//作废之前的待办
        // Without an effective file only the voiding happens, and the result is still true.
        if(isHaveCadreFileEffect){
            LOG.info("CadreInfoQuitConsumer-quitConsumer-isCadreOrNot is false and isHaveCadreFileEffect is true");
            //作废之前的待办
            CadreInfoConsumerHelper.invalidCadreToDo(personindexid);
            //创建待办
            //获取字段
            Map<String,Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFile);
            cadreTodoParam.put("eventsource","5");//人员离职
            cadreTodoParam.put("todotype","3");
            Long manageOrgCadreFile = ((DynamicObject) cadreFile.get("manageorg")).getLong("id");
            cadreTodoParam.put("manageorg",manageOrgCadreFile);
            CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
        }
        LOG.info("CadreInfoQuitConsumer-quitConsumer-cadreTodo end");
        msgRes.setBoolenRes(true);
        return msgRes;
    }

}
