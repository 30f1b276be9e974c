/*
 * Handles one message for a person by resolving the person id to an index id and a name. It then
 * loads the backup-cadre data with mode "0". If a backup file exists, it always creates a to-do
 * with appointinfo "0", event source "5" and quittype QUITTYPE_QUIT. There is no part-time, target
 * or company check and no update path. Each return sets the boolean result to true.
 */
package kd.sihc.soebs.business.message.apiconsumer;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.message.apiconsumer.helper.BakCadreInfoConsumerHelper;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.common.constants.bakcadre.BakCadreTodoListConstants;
import kd.sihc.soebs.common.constants.dto.request.BakCadreInfoPreDTO;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;

public class BakCadreInfoQuitConsumer {

    private static final Log LOG = LogFactory.getLog(BakCadreInfoQuitConsumer.class);

    /**
     * perInfo must hold "person_id". Missing "personindexid" or "name" in the base info causes a
     * NullPointerException, and a non-numeric index id causes a NumberFormatException.
     */
    public static CadreMsgRes quitConsumer(long affairsId, Map<String, Long> perInfo){
        CadreMsgRes msgRes = new CadreMsgRes();

        // 获取人员基本信息
        Long personId = perInfo.get("person_id");
        Map<String, Object>personBaseInfo = CadreInfoConsumerHelper.getPersonBaseInfo(personId);
        Long personindexid = Long.parseLong(personBaseInfo.get("personindexid").toString());
        String personName = personBaseInfo.get("name").toString();
        LOG.info("BakCadreInfoQuitConsumer-person-name: {}", personName);

        // 查询生成预备干部
        BakCadreInfoPreDTO bakCadrePreInfo = BakCadreInfoConsumerHelper.getBakCadrePreInfoDTO(perInfo, "0", personindexid);
        // Without a backup file the call returns true and creates no to-do.
        if(bakCadrePreInfo.getBakCadreFile() == null) {
            LOG.info("BakCadreInfoQuitConsumer-person-name: {} have no bakCadre", personName);
            msgRes.setBoolenRes(true);
            return msgRes;
        }

        // All three values are fixed here, before the parameters are assembled from the DTO below.
        bakCadrePreInfo.setAppointinfo("0");
        bakCadrePreInfo.setEventsource("5");
        bakCadrePreInfo.setQuittype(BakCadreTodoListConstants.QUITTYPE_QUIT);
        // 组装预转为预备干部DTO
        Map<String, Object> bakCadreTodoParam = BakCadreInfoConsumerHelper.getBakCadreTodoParam(bakCadrePreInfo);
        BakCadreInfoConsumerHelper.createBakCadreToDo(bakCadreTodoParam);

        msgRes.setBoolenRes(true);
        LOG.info("BakCadreInfoQuitConsumer-consumer-msg end");
        return msgRes;
    }
}
