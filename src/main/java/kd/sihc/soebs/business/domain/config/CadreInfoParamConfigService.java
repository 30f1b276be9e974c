/*
 * Reads a single boolean switch from the cadre configuration row numbered 1010.
 */
package kd.sihc.soebs.business.domain.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 干部卡片待办参数配置：开启时干部事件生成待办（soebs_cadretodolist），否则直接变更干部档案。
 * 参数行沿用干部管理参数配置（soebs_sihcconfig 编号 1010）；开关字段 cadretodo 为本模块自定的取值。
 */
public class CadreInfoParamConfigService {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("soebs_sihcconfig");

    /**
     * 干部卡片待办是否开启（无参数行时为关闭）
     */
    public boolean getConfig() {
        DynamicObject config = SERVICE_HELPER.loadDynamicObject(new QFilter[]{new QFilter("number", "=", "1010")}); // 编号为1010的参数配置
        // A missing row gives false, the closed state; otherwise the cadretodo field decides.
        return config != null && config.getBoolean("cadretodo");
    }
}
