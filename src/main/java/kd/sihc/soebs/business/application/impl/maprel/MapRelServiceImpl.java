/*
 * Builds mapped target objects from a source bill. It reads a mapping relation by its number, then
 * the relation's target rows and their field rows, and hands these with the source object to a
 * handle domain service. The three getMappingObjList overloads differ in how the source is
 * obtained: by bill id, by bill number, or passed in directly. Each returns a failure response
 * when the relation, its targets or the source is missing. Only the bill-number overload first
 * runs a pruning handler that filters the source's entry collections in place.
 */
package kd.sihc.soebs.business.application.impl.maprel;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sihc.soebs.business.application.maprel.IMapRelService;
import kd.sihc.soebs.business.domain.service.impl.maprel.MapRelHandleDomainServiceImpl;
import kd.sihc.soebs.business.domain.service.impl.maprel.MapRelQueryDomainServiceImpl;
import kd.sihc.soebs.business.domain.service.maprel.IMapRelHandleDomainService;
import kd.sihc.soebs.business.domain.service.maprel.IMapRelQueryDomainService;
import kd.sihc.soebs.common.constants.dto.response.MapRelHandleResVal;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soebs.common.enums.maprel.MapNumEnum;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @description 对象关系映射，处理
 */
public class MapRelServiceImpl implements IMapRelService {

    private final IMapRelHandleDomainService mapRelHandleDomainService = new MapRelHandleDomainServiceImpl();
    private final IMapRelQueryDomainService mapRelQueryDomainService = new MapRelQueryDomainServiceImpl();

    /**
     * Registers the four pruning handlers under their relation codes. Because the map is static,
     * each new instance overwrites these entries with method references bound to itself. The
     * handlers use no instance state, so the result does not depend on which instance registered
     * them.
     */
    public MapRelServiceImpl() {
        PRE_HANDLE_MAP.put(MapNumEnum.APP_MOT_DEM_MAP.getCode(), this::appMotion2DemRecHandle);
        PRE_HANDLE_MAP.put(MapNumEnum.APP_MOT_APPREM_MAP.getCode(), this::appMotion2AppRemHandle);
        PRE_HANDLE_MAP.put(MapNumEnum.REM_MOT_APPREM_MAP.getCode(), this::remMotion2AppRemHandle);
        PRE_HANDLE_MAP.put(MapNumEnum.APP_DEM_APPREM_MAP.getCode(), this::appDemRec2AppRemHandle);
    }

    /**
     * Maps a relation code to a handler that edits the loaded source object before mapping. Only
     * the constructor fills it, so it stays empty until an instance exists.
     */
    private static final Map<String, Consumer<DynamicObject>> PRE_HANDLE_MAP = Maps.newHashMapWithExpectedSize(0);

    @Override
    public ResponseDTO<MapRelHandleResVal> getMappingObjList(String number, Long billId) {
        DynamicObject mapRel = mapRelQueryDomainService.queryRelMapByNumber(number);
        if (Objects.isNull(mapRel)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        // An empty target list ends the call with a failure before the source is even loaded.
        List<DynamicObject> mapRelTgtList = mapRelQueryDomainService.queryRelMapTgtByMapRelId(mapRel.getLong("id"));
        if (CollectionUtils.isEmpty(mapRelTgtList)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        DynamicObject srcFormObj = mapRelQueryDomainService.querySrcObjBySrcBillIdAndForm(billId, mapRel.getString("srcform"));
        if (Objects.isNull(srcFormObj)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        // Field rows are fetched for all targets at once, and the targets are grouped by target
        // form id for the handler.
        List<DynamicObject> mapRelFldList = mapRelQueryDomainService.queryRelMapFldByMapRelTgtIdList(mapRelTgtList);
        Map<String, List<DynamicObject>> mapRelTgtMap = mapRelQueryDomainService.groupByTgtFormId(mapRelTgtList);
        MapRelHandleResVal val = mapRelHandleDomainService.mapRelHandle(srcFormObj, mapRelFldList, mapRelTgtMap);
        return new ResponseDTO<>(Boolean.TRUE, val);
    }

    @Override
    public ResponseDTO<MapRelHandleResVal> getMappingObjList(String number, String billNo) {
        DynamicObject mapRel = mapRelQueryDomainService.queryRelMapByNumber(number);
        if (Objects.isNull(mapRel)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        List<DynamicObject> mapRelTgtList = mapRelQueryDomainService.queryRelMapTgtByMapRelId(mapRel.getLong("id"));
        if (CollectionUtils.isEmpty(mapRelTgtList)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        DynamicObject srcFormObj = mapRelQueryDomainService.querySrcObjBySrcBillNoAndForm(billNo, mapRel.getString("srcform"));
        if (Objects.isNull(srcFormObj)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        // Pruning edits srcFormObj in place, so the mapping below sees only the kept entries. For
        // example, under APP_DEM_APPREM_MAP a result card with sub-entry conclusions "0" and "1"
        // keeps only the "1" row, and a card whose only sub-entry is "0" is dropped.
        if (PRE_HANDLE_MAP.containsKey(number)) {
            PRE_HANDLE_MAP.get(number).accept(srcFormObj);
        }
        List<DynamicObject> mapRelFldList = mapRelQueryDomainService.queryRelMapFldByMapRelTgtIdList(mapRelTgtList);
        Map<String, List<DynamicObject>> mapRelTgtMap = mapRelQueryDomainService.groupByTgtFormId(mapRelTgtList);
        MapRelHandleResVal val;
        // This relation, already filtered by remMotion2AppRemHandle, goes through
        // preMotionMapRelHandle instead of the generic handler.
        if (MapNumEnum.REM_MOT_APPREM_MAP.getCode().equals(number)) {
            val = mapRelHandleDomainService.preMotionMapRelHandle(srcFormObj, mapRelFldList, mapRelTgtMap);
        } else {
            val = mapRelHandleDomainService.mapRelHandle(srcFormObj, mapRelFldList, mapRelTgtMap);
        }
        return new ResponseDTO<>(Boolean.TRUE, val);
    }

    @Override
    public ResponseDTO<MapRelHandleResVal> getMappingObjList(String number, DynamicObject srcFormObj) {
        DynamicObject mapRel = mapRelQueryDomainService.queryRelMapByNumber(number);
        if (Objects.isNull(mapRel)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        List<DynamicObject> mapRelTgtList = mapRelQueryDomainService.queryRelMapTgtByMapRelId(mapRel.getLong("id"));
        if (CollectionUtils.isEmpty(mapRelTgtList)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        // The caller's object is checked only after both relation queries, so a null source still
        // costs those lookups. No pruning handler is applied on this path.
        if (Objects.isNull(srcFormObj)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        List<DynamicObject> mapRelFldList = mapRelQueryDomainService.queryRelMapFldByMapRelTgtIdList(mapRelTgtList);
        Map<String, List<DynamicObject>> mapRelTgtMap = mapRelQueryDomainService.groupByTgtFormId(mapRelTgtList);
        MapRelHandleResVal val;
        // The batch relation code uses its own handler, and every other code uses the generic one.
        if (MapNumEnum.BATCHAPPREM_APPREM_MAP.getCode().equals(number)) {
            val = mapRelHandleDomainService.batchAppRemMapRelHandle(srcFormObj, mapRelFldList, mapRelTgtMap);
        } else {
            val = mapRelHandleDomainService.mapRelHandle(srcFormObj, mapRelFldList, mapRelTgtMap);
        }
        return new ResponseDTO<>(Boolean.TRUE, val);
    }

    @Override
    public Map<String, Object> extendHandle(Map<String, Object> extendMap) {
        return Collections.emptyMap();
    }

    private void appDemRec2AppRemHandle(DynamicObject demRecPre) {
        // Within each card, failing sub-entries are removed first, and the card itself is removed
        // if none are left. A card that started with no sub-entries is removed too.
        demRecPre.getDynamicObjectCollection("soecadm_recrescard").removeIf(recResEntry -> {
            recResEntry.getDynamicObjectCollection("rrecsubentry").removeIf(recResSubEntry -> "0".equals(recResSubEntry.getString("conclusion")));
            return CollectionUtils.isEmpty(recResEntry.getDynamicObjectCollection("rrecsubentry"));
        });
    }

    private void remMotion2AppRemHandle(DynamicObject motionPre) {
        // 筛选，不传输
        // 是否可任职为否时，不传入
        // 审议结论为否（不含暂未审议，审议中），不传入
        DynamicObjectCollection dycl = motionPre.getDynamicObjectCollection("mmotionrentry");
        // Any other value, including empty or null, keeps the row.
        dycl.removeIf(meetEntry -> "0".equals(meetEntry.getString("rmotionconclusion")) || "0".equals(meetEntry.getString("misremjob")));
    }

    private void appMotion2AppRemHandle(DynamicObject motionPre) {
        // Since only "1" is kept, sub-entries with an empty or null conclusion are dropped as
        // well.
        motionPre.getDynamicObjectCollection("soecadm_motmeetpjcard").removeIf(meetEntry -> {
            // 审议结论不为是时，不传入；子分录全部移除后，移除该分录
            meetEntry.getDynamicObjectCollection("mmeetpsubentry").removeIf(meetSubEntry -> !"1".equals(meetSubEntry.getString("motionconclusion")));
            return CollectionUtils.isEmpty(meetEntry.getDynamicObjectCollection("mmeetpsubentry"));
        });
    }

    private void appMotion2DemRecHandle(DynamicObject motionPre) {
        // Unlike appMotion2AppRemHandle, this uses forEach rather than removeIf, so a card whose
        // sub-entries are all removed stays in the collection with an empty list, and blank
        // conclusions are kept.
        motionPre.getDynamicObjectCollection("soecadm_motmeetpjcard").forEach(meetEntry -> {
            //审议结论为否（不含暂未审议，审议中），不传入
            meetEntry.getDynamicObjectCollection("mmeetpsubentry").removeIf(meetSubEntry -> "0".equals(meetSubEntry.getString("motionconclusion")));
        });
    }
}
