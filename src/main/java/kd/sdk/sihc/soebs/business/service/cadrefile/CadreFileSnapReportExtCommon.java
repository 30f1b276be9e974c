/*
 * Static hooks for the historical roster query. They add no filter and return no date, so the
 * caller's own date and filter logic decides the result.
 */
package kd.sdk.sihc.soebs.business.service.cadrefile;

import java.util.Date;

import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;

/**
 * 干部历史花名册查询的二开钩子:标准产品不改查询日期、不追加条件
 */
public class CadreFileSnapReportExtCommon {

    /**
     * The private constructor stops instances from being made; both hooks are static.
     */
    private CadreFileSnapReportExtCommon() {
    }

    /**
     * @return 历史查询日期;null 时取过滤项 enddate
     */
    public static Date addExtHisQueryDate(FilterInfo filterInfo) {
        return null;
    }

    /**
     * 追加历史花名册主查询条件
     */
    public static void addExtQueryFilter(FilterInfo filterInfo, QFilter filter) {
        // 标准产品无追加条件
    }
}
