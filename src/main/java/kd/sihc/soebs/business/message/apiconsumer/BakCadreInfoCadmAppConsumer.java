/*
 * Decides, for one person named in a message, whether their backup-cadre record gets a to-do or an
 * in-place update. The person id in perInfo is resolved to an index id and a name, and these go to
 * the helper checks together with affairsId. A part-time match, or a missing backup file, ends the
 * call early. Otherwise an appointment-target match creates a to-do typed QUITTYPE_APP, a company
 * change creates one typed OTHER_TYPE, and anything else calls updateBakCadre. Every return sets
 * the boolean result to true.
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

public class BakCadreInfoCadmAppConsumer {

    private static final Log LOG = LogFactory.getLog(CadreInfoCadmAppConsumer.class);

    /**
     * perInfo must hold "person_id". If the base-info map lacks "personindexid" or "name",
     * toString on null throws NullPointerException, and a non-numeric index id makes parseLong
     * throw NumberFormatException.
     */
    public static CadreMsgRes cadmAppConsumer(long affairsId, Map<String, Long> perInfo){
        CadreMsgRes msgRes = new CadreMsgRes();

        // 获取人员基本信息
        Long personId = perInfo.get("person_id");
        Map<String, Object>personBaseInfo = CadreInfoConsumerHelper.getPersonBaseInfo(personId);
        // Going through toString lets the stored value be a Long, an Integer or a numeric String
        // and still parse to the same Long.
        Long personindexid = Long.parseLong(personBaseInfo.get("personindexid").toString());
        String personName = personBaseInfo.get("name").toString();
        LOG.info("BakCadreInfoCadmAppConsumer-person-name: {}", personName);

        // 审核任免事项表是否有挂职或兼职交流
        boolean isAppParttimeCadreOrNot = BakCadreInfoConsumerHelper.isAppParttimeCadre(personName,affairsId);
        // A part-time match returns true before the backup-cadre record is even loaded, so neither
        // a to-do nor an update happens.
        if(isAppParttimeCadreOrNot) {
            LOG.info("BakCadreInfoCadmAppConsumer-cadmAppConsumer-person-name: {} is isAppParttimeCadre", personName);
            msgRes.setBoolenRes(true);
            return msgRes;
        }

        // 查询生成预备干部
        BakCadreInfoPreDTO bakCadrePreInfo = BakCadreInfoConsumerHelper.getBakCadrePreInfoDTO(perInfo, "1", personindexid);
        // With no backup file there is nothing to act on, and the call still reports true.
        if(bakCadrePreInfo.getBakCadreFile() == null) {
            LOG.info("BakCadreInfoCadmAppConsumer-person-name: {} have no bakCadre", personName);
            msgRes.setBoolenRes(true);
            return msgRes;
        }
        // The event source is set only once a file exists, so it travels on the DTO into whichever
        // of the to-do parameters or updateBakCadre comes next.
        bakCadrePreInfo.setEventsource("2");

        // 审批任免中是否有任免事项
        boolean isAppTargetOrNot = BakCadreInfoConsumerHelper.isAppTargetOrNot(personName, personindexid, affairsId);
        // The target check runs first, and the company check is reached only when it fails, so a
        // person matching both gets a QUITTYPE_APP to-do.
        if(isAppTargetOrNot) {
            bakCadrePreInfo.setAppointinfo("1");
            bakCadrePreInfo.setQuittype(BakCadreTodoListConstants.QUITTYPE_APP);
            // 组装预转为预备干部DTO
            Map<String, Object> bakCadreTodoParam = BakCadreInfoConsumerHelper.getBakCadreTodoParam(bakCadrePreInfo);
            BakCadreInfoConsumerHelper.createBakCadreToDo(bakCadreTodoParam);
            LOG.info("BakCadreInfoCadmAppConsumer-person-name: {} isAppTargetOrNot is true", personName);
        } else {
            // 审核该干部备案表是否任免单位变更
            Long bakCadreCompId = bakCadrePreInfo.getBakCadreFile().getLong("company.id");
            boolean isAppCompanyChange = BakCadreInfoConsumerHelper.isCompanyChange(personName, bakCadreCompId,affairsId);
            if(isAppCompanyChange) {
                LOG.info("BakCadreInfoCadmAppConsumer-person-name: {} isAppCompanyChange is true");
                bakCadrePreInfo.setAppointinfo("0");
                bakCadrePreInfo.setQuittype(BakCadreTodoListConstants.OTHER_TYPE);
                // 组装预转为预备干部DTO
                Map<String, Object> bakCadreTodoParam = BakCadreInfoConsumerHelper.getBakCadreTodoParam(bakCadrePreInfo);
                BakCadreInfoConsumerHelper.createBakCadreToDo(bakCadreTodoParam);
                LOG.info("BakCadreInfoCadmAppConsumer-person-name: {} isAppCompanyChange is true", personName);
            }else{
                // No to-do is raised on this path; the existing record is updated from the DTO,
                // which carries event source "2".
                BakCadreInfoConsumerHelper.updateBakCadre(bakCadrePreInfo);
                LOG.info("BakCadreInfoCadmAppConsumer-person-name: {} isAppCompanyChange is false", personName);
            }
        }
        msgRes.setBoolenRes(true);
        LOG.info("BakCadreInfoCadmAppConsumer-consumer-msg end");
        return msgRes;
    }
}
