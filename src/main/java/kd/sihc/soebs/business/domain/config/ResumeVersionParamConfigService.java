/*
 * Reads the radiogroupfield choice from the soebs_resumeversionconfig record numbered "1010", the
 * same entity and field that CadreResumeParamConfigService reads. Callers share one lazily created
 * instance.
 */
package kd.sihc.soebs.business.domain.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * SaaS 任职经历 履历版本 参数配置
 */
public class ResumeVersionParamConfigService {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("soebs_resumeversionconfig");

    /**
     * 获取 生成高级人才 配置项
     */
    public String getBakCadreConfig() {
        // There is no caching: getConfigDyn queries the record each time, so the value reflects
        // the current stored configuration.
        return this.getConfigDyn().getString("radiogroupfield");
    }

    public DynamicObject getConfigDyn() {
        DynamicObject config = SERVICE_HELPER.loadDynamicObject(new QFilter[]{new QFilter("number", "=", "1010")}); // 编号为1010的参数配置
        return config;
    }


    private static class Instance {
        private static final ResumeVersionParamConfigService INSTANCE = new ResumeVersionParamConfigService();
    }

    public static ResumeVersionParamConfigService getInstance() {
        return ResumeVersionParamConfigService.Instance.INSTANCE;
    }
}
