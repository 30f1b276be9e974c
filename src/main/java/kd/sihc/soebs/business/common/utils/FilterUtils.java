/*
 * Supplies reusable QFilter conditions for querying current-version, effective data.
 */
package kd.sihc.soebs.business.common.utils;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 常用过滤条件
 */
public class FilterUtils {

    /**
     * 当前版本
     */
    public static final QFilter CUR_VER_FILTER = new QFilter("iscurrentversion", "=", "1");

    /**
     * 当前版本、数据可用、业务生效（每次新建可修改的列表）
     */
    public static List<QFilter> getCurVerEffectFilter() {
        // New filter objects are built on each call instead of reusing CUR_VER_FILTER, so callers
        // can extend the returned list without touching the shared constant.
        return Lists.newArrayList(new QFilter("iscurrentversion", "=", "1"),
                new QFilter("datastatus", "=", "1"), new QFilter("businessstatus", "=", "1"));
    }
}
