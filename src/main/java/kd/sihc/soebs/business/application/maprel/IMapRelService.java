/*
 * Declares the mapping-relation lookup contract: three getMappingObjList overloads take the same
 * number with a bill given by id, bill number or loaded object, and extendHandle takes and returns
 * a key-value map.
 */
package kd.sihc.soebs.business.application.maprel;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.common.constants.dto.response.MapRelHandleResVal;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;

public interface IMapRelService {
    ResponseDTO<MapRelHandleResVal> getMappingObjList(String number, Long billId);

    ResponseDTO<MapRelHandleResVal> getMappingObjList(String number, String billNo);

    ResponseDTO<MapRelHandleResVal> getMappingObjList(String number, DynamicObject srcFormObj);

    Map<String, Object> extendHandle(Map<String, Object> extendMap);
}
