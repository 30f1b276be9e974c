/*
 * Handles a transfer-style message whose event source comes from the caller. The backup-cadre data
 * is loaded through getBakCadrePreInfoDTOApi, which also supplies the person's name and pid, so no
 * separate base-info lookup is made. The cadre's training-target ids are compared with cadretype.
 * For source "6" a to-do is always created, and the match only picks its type. For source "7" a
 * match creates a to-do, and anything else updates the record in place. Any other source changes
 * nothing, and every return sets the boolean result to true.
 */
package kd.sihc.soebs.business.message.apiconsumer;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.message.apiconsumer.helper.BakCadreInfoConsumerHelper;
import kd.sihc.soebs.common.constants.bakcadre.BakCadreTodoListConstants;
import kd.sihc.soebs.common.constants.dto.request.BakCadreInfoPreDTO;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;

public class BakCadreInfoTransferConsumer {

    private static final Log LOG = LogFactory.getLog(BakCadreInfoQuitConsumer.class);

    /**
     * eventSource must be non-null: it is stored on the DTO and then compared with equals, which
     * throws NullPointerException on null.
     */
    public static CadreMsgRes transferInComConsumer(String eventSource, Map<String, Long> perInfo, Long cadretype){
        CadreMsgRes bakCadreRes = new CadreMsgRes();
        LOG.info("BakCadreInfoTransferConsumer-consumer-msg start");

        BakCadreInfoPreDTO bakCadrePreInfo = BakCadreInfoConsumerHelper.getBakCadrePreInfoDTOApi(perInfo);
        LOG.info("BakCadreInfoTransferConsumer-person-name: {}", bakCadrePreInfo.getPersonName());
        if(bakCadrePreInfo.getBakCadreFile() == null) {
            LOG.info("BakCadreInfoTransferConsumer-person-name: {} have no bakCadre", bakCadrePreInfo.getPersonName());
            bakCadreRes.setBoolenRes(true);
            return bakCadreRes;
        }
        bakCadrePreInfo.setEventsource(eventSource);
        // The query runs only after the file check, using the person pid carried by the DTO.
        List<Long> trainTargetIds = BakCadreInfoConsumerHelper.queryBakCadreTrainTargetIds(bakCadrePreInfo.getPersonPid());
        LOG.info("BakCadreInfoTransferConsumer-person-name: {};trainTargetIds is: {};cadretype is: {}",
                bakCadrePreInfo.getPersonName(), trainTargetIds, cadretype);
        if(eventSource.equals("6")){
            // contains compares Long values with equals, so for trainTargetIds [10, 20] a
            // cadretype of 20 matches and gives appointinfo "1" with QUITTYPE_APP. A cadretype of
            // 30 gives "0" with OTHER_TYPE.
            if (trainTargetIds.contains(cadretype)) {
                bakCadrePreInfo.setAppointinfo("1");
                bakCadrePreInfo.setQuittype(BakCadreTodoListConstants.QUITTYPE_APP);
            } else {
                bakCadrePreInfo.setAppointinfo("0");
                bakCadrePreInfo.setQuittype(BakCadreTodoListConstants.OTHER_TYPE);
            }
            // 组装预转为预备干部DTO
            Map<String, Object> bakCadreTodoParam = BakCadreInfoConsumerHelper.getBakCadreTodoParam(bakCadrePreInfo);
            BakCadreInfoConsumerHelper.createBakCadreToDo(bakCadreTodoParam);
        } else if(eventSource.equals("7")){
            if (trainTargetIds.contains(cadretype)) {
                bakCadrePreInfo.setAppointinfo("1");
                bakCadrePreInfo.setQuittype(BakCadreTodoListConstants.QUITTYPE_APP);
                // 组装预转为预备干部DTO
                Map<String, Object> bakCadreTodoParam = BakCadreInfoConsumerHelper.getBakCadreTodoParam(bakCadrePreInfo);
                BakCadreInfoConsumerHelper.createBakCadreToDo(bakCadreTodoParam);
            } else {
                BakCadreInfoConsumerHelper.updateBakCadre(bakCadrePreInfo);
            }
        }
        // This is reached for every event source, including ones other than "6" and "7", which
        // pass through with no to-do and no update.
        LOG.info("BakCadreInfoTransferConsumer-consumer-msg end");
        bakCadreRes.setBoolenRes(true);
        return bakCadreRes;
    }
}
