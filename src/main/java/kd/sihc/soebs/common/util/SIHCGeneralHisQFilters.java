/*
 * Shared filters for history-model queries that pick current-version rows and effective rows by
 * comparing flag fields with "1".
 */
package kd.sihc.soebs.common.util;

import kd.bos.orm.query.QFilter;

/**
 * 历史模型通用过滤条件:当前版本、生效数据
 */
public class SIHCGeneralHisQFilters {

    /** 当前版本 */
    public static final QFilter CURRENTVERSION = new QFilter("iscurrentversion", "=", "1");

    /** 生效(datastatus 生效中) */
    public static final QFilter EFFECTED = new QFilter("datastatus", "=", "1");

    private SIHCGeneralHisQFilters() {
    }
}
