/*
 * Writes one cadre probation record as a new history version through the history model controller,
 * using the no-effective-time save mode and flagged to take effect immediately as an atomic
 * transaction. The call runs inside a required transaction. A non-success response code becomes a
 * KDBizException. Any exception marks the transaction for rollback and is rethrown, and the handle
 * is closed in finally.
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.cadrefile.CadreProbationDomainService;

/**
 * @Description 干部试用期 历史版本服务
 */
public class CadreProbationDomainServiceImpl implements CadreProbationDomainService {

    /**
     * Used here only for its entity name, which tells the history service which entity the version
     * belongs to.
     */
    private static final HRBaseServiceHelper REPOSITORY = HRBaseServiceHelper.create("soecs_cadreprobation");
    private static final Log LOG = LogFactory.getLog(CadreProbationDomainServiceImpl.class);

    @Override
    public void invokeHisModelProbation(DynamicObject dynamicObject) {
        // Null or empty input returns before any transaction is opened.
        if (HRObjectUtils.isEmpty(dynamicObject)) {
            return;
        }

        // 封装 hisParamBo
        List<DynamicObject> dotList = new ArrayList<>(1);
        // The version parameters take an array, so the single record is wrapped as a one-element
        // array.
        dotList.add(dynamicObject);
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        hisVersionParamBo.setHisDyns(dotList.toArray(new DynamicObject[0]));
        hisVersionParamBo.setEffImmediately(true);
        hisVersionParamBo.setAtomicTrans(true);
        hisVersionParamBo.setEntityNumber(REPOSITORY.getEntityName());
        hisVersionParamBo.setOperateType(EnumHisOperateType.NO_TIME_SAVE_VERSION.getType());
        hisVersionParamBo.setEventId(null);

        // 调用历史的服务方法
        TXHandle txHandle = TX.required("invokeHisModelService");
        try {
            HisResponse<VersionChangeRespData> response = HisModelController.getInstance()
                    .noLineTimeHisVersionChange(hisVersionParamBo);
            // A null response fails here with NullPointerException, which the catch below also
            // turns into a rollback.
            Objects.requireNonNull(response);
            LOG.info("invokeHisModelService result:{},msg:{}", response.getCode(), response.getErrorMessage());
            // The result is logged first; then any code other than the SUCCESS code fails,
            // carrying the service's error message.
            if (!HRStringUtils.equals(response.getCode(), EnumResponseCode.SUCCESS.getCode())) {
                throw new KDBizException(String.format(Locale.ROOT, "invoke hisChangeService error：%s", response.getErrorMessage()));
            }
        } catch (Exception e) {
            txHandle.markRollback();
            throw e;
        } finally {
            if (txHandle != null)
                txHandle.close();
        }
    }
}
