package kd.sihc.soebs.business.application.maprel;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.common.constants.dto.response.MapRelHandleResVal;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;

public interface IMapRelService {
    ResponseDTO<MapRelHandleResVal> getMappingObjList(String paramString, Long paramLong);

    ResponseDTO<MapRelHandleResVal> getMappingObjList(String paramString1, String paramString2);

    ResponseDTO<MapRelHandleResVal> getMappingObjList(String paramString, DynamicObject paramDynamicObject);

    Map<String, Object> extendHandle(Map<String, Object> paramMap);
}
