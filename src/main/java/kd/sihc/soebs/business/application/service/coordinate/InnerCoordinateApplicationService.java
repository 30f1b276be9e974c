/*
 * Handles appointment and removal messages. Cadre cases go to CadreFileApplicationService and
 * reserve cadre cases go to BakCadreApplicationService. For cadre cases it can first swap the
 * person information for that of the person's highest cadre file.
 */
package kd.sihc.soebs.business.application.service.coordinate;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;
import kd.sihc.soebs.business.application.service.cadre.CadreFileApplicationService;
import kd.sihc.soebs.business.domain.empcadre.EmpCadreDomainService;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;

public class InnerCoordinateApplicationService {

    /**
     * 干部任免消息处理
     *
     * @param affairsId           事项id
     * @param eventSource         事件来源
     * @param isChangeCadreInfo   是否替换为最高干部信息
     * @param perInfo             人员信息 map
     *                            person_id:人员id
     *                            depemp_id:任职经历id
     *                            employee_id:企业人员id
     * @return 处理结果
     */
    public CadreMsgRes cadmAppRemCadreConsumerApi(Long affairsId, String eventSource, boolean isChangeCadreInfo, Map<String, Long> perInfo) {

        // The swap happens only when the caller asks for it and supplies a non-empty map.
        // Otherwise perInfo passes through unchanged.
        if (isChangeCadreInfo && !HRMapUtils.isEmpty(perInfo)) {
            Long personId = perInfo.get("person_id");
            Map<String, Object> personBaseInfo = CadreInfoConsumerHelper.getPersonBaseInfo(personId);
            if (!HRMapUtils.isEmpty(personBaseInfo)) {
                EmpCadreDomainService empCadreDomainService = ServiceFactory.getService(EmpCadreDomainService.class);
                // The lookup is keyed by personindexid from the base info, not by person_id, so
                // the cadre file found can carry a different person_id. If the base info or the
                // cadre file is empty, the map stays as it was.
                DynamicObject cadreFileDyn = empCadreDomainService.getHighestCadreWithPersonId((Long) personBaseInfo.get("personindexid"));
                if (!HRObjectUtils.isEmpty(cadreFileDyn)) {
                    // The caller's map is changed in place. For example, an incoming person_id of
                    // 100 becomes 200 when the highest cadre file holds 200, and depemp_id and
                    // employee_id are overwritten the same way.
                    perInfo.put("person_id", cadreFileDyn.getLong("person_id"));
                    perInfo.put("depemp_id", cadreFileDyn.getLong("depemp_id"));
                    perInfo.put("employee_id", cadreFileDyn.getLong("employee_id"));
                }
            }
        }
        // Delegation happens in every case, with isChangeCadreInfo passed on as received.
        CadreFileApplicationService cadreFileApplicationService = ServiceFactory.getService(CadreFileApplicationService.class);
        return cadreFileApplicationService.cadmAppRemCadreConsumerApi(affairsId, eventSource, isChangeCadreInfo, perInfo);
    }

    /**
     * 后备干部任免消息处理
     *
     * @param affairsId   事项id
     * @param eventSource 事件来源
     * @param perInfo     人员信息 map
     * @param cadreType   干部类型
     * @return 处理结果
     */
    public CadreMsgRes cadmAppRemBakCadreConsumerApi(Long affairsId, String eventSource, Map<String, Long> perInfo, Long cadreType) {
        // No preprocessing here: all arguments go straight to the reserve cadre service.
        BakCadreApplicationService bakCadreApplicationService = ServiceFactory.getService(BakCadreApplicationService.class);
        return bakCadreApplicationService.cadmAppRemBakCadreConsumerApi(affairsId, eventSource, perInfo, cadreType);
    }

}
