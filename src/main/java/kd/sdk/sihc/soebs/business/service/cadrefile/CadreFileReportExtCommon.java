/*
 * Static extension hooks for the cadre roster query that do nothing, so the caller's QFilter and
 * relation map come back exactly as passed in.
 */
package kd.sdk.sihc.soebs.business.service.cadrefile;

import java.util.List;
import java.util.Map;

import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;

/**
 * 干部花名册查询的二开钩子:标准产品不追加条件
 */
public class CadreFileReportExtCommon {

    /**
     * The private constructor stops instances from being made; callers use only the static hooks.
     */
    private CadreFileReportExtCommon() {
    }

    /**
     * 追加花名册主查询条件
     */
    public static void addExtQueryFilter(FilterInfo filterInfo, QFilter filter) {
        // 标准产品无追加条件
    }

    /**
     * 追加关联实体(如 hrpi_appointremoverel)的查询条件
     */
    public static void addExtReletionFilter(FilterInfo filterInfo, Map<String, List<QFilter>> relationMap) {
        // 标准产品无追加条件
    }
}
