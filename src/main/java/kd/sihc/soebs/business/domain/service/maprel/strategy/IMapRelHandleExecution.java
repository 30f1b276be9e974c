/*
 * Picks a field-copy strategy by the mapping type of an object relation and runs it. A static
 * registry maps each MapTypeEnum code to one strategy instance, filled once when the class loads.
 * handleExecution reads "maptype" from the request's target-relation object, looks up the matching
 * strategy and returns the objects its handleSolver produces. initHandleMap can add a type or
 * replace a registered one at runtime.
 */
package kd.sihc.soebs.business.domain.service.maprel.strategy;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.domain.service.impl.maprel.strategy.Bill2BillStrategyService;
import kd.sihc.soebs.business.domain.service.impl.maprel.strategy.Entry2BillStrategyService;
import kd.sihc.soebs.business.domain.service.impl.maprel.strategy.Entry2EntryStrategyService;
import kd.sihc.soebs.business.domain.service.impl.maprel.strategy.SubEntry2BillStrategyService;
import kd.sihc.soebs.business.domain.service.impl.maprel.strategy.SubEntry2SubEntryStrategyService;
import kd.sihc.soebs.common.constants.dto.request.MapRelHandleReqDTO;
import kd.sihc.soebs.common.enums.maprel.MapTypeEnum;

/**
 * 按映射类型分派到对应的 MapRelHandleStrategyService
 **/
public class IMapRelHandleExecution {

    /**
     * One strategy instance per type code is shared by every call in the JVM. Strategies therefore
     * must not keep per-request state in fields.
     */
    private static final Map<String, IMapRelHandleStrategyService> MAP_REL_HANDLE_MAP = Maps.newHashMapWithExpectedSize(0);

    static{
        //单据-》单据
        MAP_REL_HANDLE_MAP.put(MapTypeEnum.BILL_2_BILL.getCode(),new Bill2BillStrategyService());
        //分录-》分录
        MAP_REL_HANDLE_MAP.put(MapTypeEnum.ENTRY_2_ENTRY.getCode(),new Entry2EntryStrategyService());
        //分录-》单据
        MAP_REL_HANDLE_MAP.put(MapTypeEnum.ENTRY_2_BILL.getCode(),new Entry2BillStrategyService());
        //子分录-》子分录
        MAP_REL_HANDLE_MAP.put(MapTypeEnum.SUBENTRY_2_SUBENTRY.getCode(),new SubEntry2SubEntryStrategyService());
        //子分录-》单据
        MAP_REL_HANDLE_MAP.put(MapTypeEnum.SUBENTRY_2_BILL.getCode(),new SubEntry2BillStrategyService());
    }

    /**
     * handle
     *
     * @param mapRelHandleReqDTO mapRelHandleReqDTO
     * @return
     */
    public static List<DynamicObject> handleExecution(MapRelHandleReqDTO mapRelHandleReqDTO) {
        // The maptype must be one of the registered codes. Any other value finds no strategy, and
        // the call throws a NullPointerException.
        return MAP_REL_HANDLE_MAP.get(mapRelHandleReqDTO.getMapRelTgtObj().getString("maptype")).handleSolver(mapRelHandleReqDTO);
    }

    /**
     * Builds the class through its no-arg constructor. Registering an existing code overwrites the
     * earlier strategy, and construction failures propagate as the declared exceptions.
     */
    public static <T extends IMapRelHandleStrategyService> void initHandleMap(String mapType, Class<T> clazz) throws InstantiationException,
            IllegalAccessException {
        MAP_REL_HANDLE_MAP.put(mapType, clazz.newInstance());
    }
}
