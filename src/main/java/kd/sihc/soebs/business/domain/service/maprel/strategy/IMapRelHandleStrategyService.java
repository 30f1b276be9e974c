/*
 * Base class for the mapping strategies that handleSolver runs for one mapping type. Each instance
 * builds FLD_TYPE_MAP, which maps a field-mapping type code to a handler taking (field-mapping
 * row, source object, target object). Each handler writes the mapping row's "tgtfld" on the
 * target: it copies from the source row or from its parent or grandparent, or it sets a constant
 * value. Subclasses share two static domain services for queries and pre- and post-generation
 * processing.
 */
package kd.sihc.soebs.business.domain.service.maprel.strategy;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.domain.service.impl.maprel.MapRelHandleDomainServiceImpl;
import kd.sihc.soebs.business.domain.service.impl.maprel.MapRelQueryDomainServiceImpl;
import kd.sihc.soebs.business.domain.service.maprel.IMapRelHandleDomainService;
import kd.sihc.soebs.business.domain.service.maprel.IMapRelQueryDomainService;
import kd.sihc.soebs.business.domain.util.TripleConsumer;
import kd.sihc.soebs.common.constants.dto.request.MapRelHandleReqDTO;
import kd.sihc.soebs.common.enums.maprel.FldMapTypeEnum;

/**
 * MapRelHandleStrategyService
 **/
public abstract class IMapRelHandleStrategyService {

    /**
     * handle
     * @param mapRelHandleReqDTO
     * @return
     */
    public abstract List<DynamicObject> handleSolver(MapRelHandleReqDTO mapRelHandleReqDTO);

    protected final static IMapRelQueryDomainService mapRelQueryDomainService = new MapRelQueryDomainServiceImpl();

    protected final static IMapRelHandleDomainService mapRelHandleDomainService = new MapRelHandleDomainServiceImpl();

    /**
     * This map is filled in the constructor, so each strategy instance has its own map. All four
     * handlers in it are private, so subclasses reach them only through this map.
     */
    public final Map<String, TripleConsumer<DynamicObject,DynamicObject,DynamicObject>> FLD_TYPE_MAP = Maps.newHashMapWithExpectedSize(0);

    public IMapRelHandleStrategyService(){
        //初始化字段转换类型转换的Map
        FLD_TYPE_MAP.put(FldMapTypeEnum.FIELD_MAPPING.getCode(),this::fldMapHandle);
        FLD_TYPE_MAP.put(FldMapTypeEnum.VALUE_MAPPING.getCode(),this::valMapHandle);
        FLD_TYPE_MAP.put(FldMapTypeEnum.ONEUP_MAPPING.getCode(),this::oneUpMapHandle);
        FLD_TYPE_MAP.put(FldMapTypeEnum.TWOUP_MAPPING.getCode(), this::twoUpMapHandle);
    }



    /**
     * Reads from the grandparent of the source row, for example a sub-entry row, then its entry,
     * then the bill. The source must be nested two levels deep, or a getParent result is null.
     */
    private void twoUpMapHandle(DynamicObject mapRelFld,DynamicObject srcFormObj,DynamicObject tgtFormObj){
        DynamicObject oneUpSrcFormObj = (DynamicObject) srcFormObj.getParent();
        DynamicObject twoUpSrcFormObj = (DynamicObject) oneUpSrcFormObj.getParent();
        tgtFormObj.set(mapRelFld.getString("tgtfld"),twoUpSrcFormObj.get(mapRelFld.getString("srcfld")));
    }

    private void oneUpMapHandle(DynamicObject mapRelFld,DynamicObject srcFormObj,DynamicObject tgtFormObj){
        DynamicObject oneUpSrcFormObj = (DynamicObject) srcFormObj.getParent();
        // When the target field is "apostpattern" and the parent's value is "3", the target is
        // left as it was instead of being overwritten.
        if("apostpattern".equals(mapRelFld.getString("tgtfld")) && "3".equals(oneUpSrcFormObj.get(mapRelFld.getString("srcfld")))){
            return ;
        }
        tgtFormObj.set(mapRelFld.getString("tgtfld"),oneUpSrcFormObj.get(mapRelFld.getString("srcfld")));
    }

    private void valMapHandle(DynamicObject mapRelFld,DynamicObject srcFormObj,DynamicObject tgtFormObj){
        // The configured text "null" stands for clearing the field. Any other tgtvalue is written
        // as a constant, and the source object is not read.
        if("null".equals(mapRelFld.get("tgtvalue"))){
            tgtFormObj.set(mapRelFld.getString("tgtfld"),null);
        }else{
            tgtFormObj.set(mapRelFld.getString("tgtfld"),mapRelFld.get("tgtvalue"));
        }
    }

    private void fldMapHandle(DynamicObject mapRelFld,DynamicObject srcFormObj,DynamicObject tgtFormObj){
        tgtFormObj.set(mapRelFld.getString("tgtfld"),srcFormObj.get(mapRelFld.getString("srcfld")));
    }

    /**
     * 后续的根据业务自行调整
     * @param extendMap
     * @return
     */
    public Map<String, Object> extendHandleSolver(Map<String, Object> extendMap){
        // Returns an immutable empty map by default. Subclasses that need extra handling override
        // this.
        return Collections.emptyMap();
    }
}
