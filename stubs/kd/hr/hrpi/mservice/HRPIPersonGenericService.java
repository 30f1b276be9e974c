// Stand-in for the hrpi (HR person) app: remote service IHRPIPersonGenericService (batch save of person data).
package kd.hr.hrpi.mservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;

public class HRPIPersonGenericService {

    /**
     * Saves every data item's "hisDyns" rows as new history versions of their entity (per entity one
     * save-version call with the batch's eventId). Answers {"success", "data": [new version ids], "message"};
     * with mustAllSuccess a failed item throws.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> saveBatch(Map<String, Object> batch) {
        Long eventId = (Long) batch.get("eventId");
        List<Long> ids = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        for (Map<String, Object> item : (List<Map<String, Object>>) batch.get("data")) {
            Map<String, List<DynamicObject>> byEntity = new LinkedHashMap<>();
            for (DynamicObject row : (DynamicObjectCollection) item.get("hisDyns")) {
                byEntity.computeIfAbsent(row.getDataEntityType().getName(), e -> new ArrayList<>()).add(row);
            }
            byEntity.forEach((entity, rows) -> {
                HisVersionParamBo param = new HisVersionParamBo();
                param.setEntityNumber(entity);
                param.setHisDyns(rows.toArray(new DynamicObject[0]));
                param.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
                param.setEventId(eventId);
                HisResponse<VersionChangeRespData> response = HisModelController.getInstance().hisVersionChange(param);
                if (EnumResponseCode.SUCCESS.getCode().equals(response.getCode())) {
                    for (DynamicObject version : response.getData().getNewDynamicObjects()) {
                        ids.add(version.getLong("id"));
                    }
                } else {
                    errors.add(entity + ": " + response.getErrorMessage());
                }
            });
        }
        if (!errors.isEmpty() && Boolean.TRUE.equals(batch.get("mustAllSuccess"))) {
            throw new KDBizException("saveBatch failed: " + errors);
        }
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", errors.isEmpty());
        result.put("data", ids);
        result.put("message", String.join("; ", errors));
        return result;
    }
}
