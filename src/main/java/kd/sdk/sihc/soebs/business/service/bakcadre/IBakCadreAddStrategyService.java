package kd.sdk.sihc.soebs.business.service.bakcadre;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 扩展点:计算后备干部入库的新增方式(新增/新增版本)
 */
public interface IBakCadreAddStrategyService {

    /**
     * @param bakCadres 待入库的后备干部
     * @return 每个后备干部一条新增方式
     */
    List<BakCadreAddStrategyBO> calculateAddStrategy(List<DynamicObject> bakCadres);
}
