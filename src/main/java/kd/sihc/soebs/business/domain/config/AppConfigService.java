/*
 * Reads cadre-management settings from the soebs_sihcconfig record numbered "1010". Each getter
 * loads that record again on every call, so changes to it are seen at once. Callers share one
 * lazily created instance through getInstance.
 */
package kd.sihc.soebs.business.domain.config;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 *  干部管理参数配置类
 */
public class AppConfigService {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("soebs_sihcconfig");

    /**
     * 空白模板 是否公开
     */
    public Boolean getIsPubTmpl() {
        DynamicObject config = SERVICE_HELPER.loadDynamicObject(new QFilter[]{new QFilter("number", "=", "1010")}); // 编号为1010的参数配置
        return config.getBoolean("ispubtmpl");
    }

    /**
     * 书签 预约
     */
    public Pair<Boolean, Boolean> isReserve() {
        DynamicObject config = SERVICE_HELPER.loadDynamicObject(new QFilter[]{new QFilter("number", "=", "1010")}); // 编号为1010的参数配置
        // Three-way result: an empty fullapp gives null (not set), "1" gives true, and any other
        // text, such as "0", gives false. The partapp value on the next line follows the same
        // rule, and the pair holds full first and part second.
        Boolean isFullReserve = StringUtils.isEmpty(config.getString("fullapp")) ? null : Objects.equals("1", config.getString("fullapp")) ? true : false;
        Boolean isPartReserve = StringUtils.isEmpty(config.getString("partapp")) ? null : Objects.equals("1", config.getString("partapp")) ? true : false;
        return Pair.of(isFullReserve, isPartReserve);
    }

    /**
     * Holder class: the JVM creates INSTANCE once, on the first getInstance call, which makes
     * creation lazy and thread-safe.
     */
    private static class Instance {
        private static final AppConfigService INSTANCE = new AppConfigService();
    }

    public static AppConfigService getInstance() {
        return AppConfigService.Instance.INSTANCE;
    }
}
