package kd.sihc.soebs.business.domain.cadrefile;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 任职信息中任职处置为临时性，转正记录
 */
public interface CadreProbationDomainService {
    /**
     *  临时性任职，转正时，生成干部档案转正登记
     * @param hisModel 历史模型数据
     */
    void invokeHisModelProbation(DynamicObject hisModel);
}
