/*
 * Builds the query filter and date bounds for a cadre file snapshot report over the
 * "soebs_cadrefilesnapreportquery" entity. handleFilter is the main entry point: initFilter starts
 * the condition, then the report's common filter, the data permission rule, the individual filter
 * items and extension filters are all ANDed onto that same QFilter in place. When no
 * administrative org is picked, the org-team permission filter is applied instead.
 * relationMapFilter builds a separate per-relation filter map, whose content a plugin-replaceable
 * service decides. One private singleton supplies the entity name to the metadata lookup.
 */
package kd.sihc.soebs.business.domain.repository;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.dao.factory.HRBaseDaoFactory;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.service.cadrefile.CadreFileSnapReportExtCommon;
import kd.sdk.sihc.soebs.business.service.cadrefile.ICadreFileSnapReportAppRemSplicingService;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileSnapReportAppRemSplicingServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * @desc 干部档案快照报表查询
 */
public class CadreFileSnapReportRepository extends HRBaseServiceHelper {
    private static final Log LOG = LogFactory.getLog(CadreFileSnapReportRepository.class);

    /**
     * The private constructor binds the helper to the query entity name, and INSTANCE is the only
     * object created.
     */
    private CadreFileSnapReportRepository() {
        super("soebs_cadrefilesnapreportquery");
    }

    private static final CadreFileSnapReportRepository INSTANCE = new CadreFileSnapReportRepository();

    public static CadreFileSnapReportRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Looks up the metadata by the singleton's entity name and casts it, so a ClassCastException
     * follows if that entity is not a query entity.
     */
    public static QueryEntityType getEntityType() {
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(INSTANCE.getEntityName());
        return (QueryEntityType) dataEntityType;
    }

    /**
     * 查询数据,设置范围
     */
    public static Date getQueryDate(FilterInfo filterInfo, String propName){
        FilterItemInfo item = filterInfo.getFilterItem(propName);
        Date queryDate = (Date) item.getValue();
        // A filter item without a value falls back to the current moment.
        if(queryDate == null){
            queryDate = new Date();
        }
        // Formats the date and reparses it with the day-only pattern, which drops the time of day
        // so later comparisons run against the start of that day.
        try {
            String begin = HRDateTimeUtils.format(queryDate);
            queryDate = HRDateTimeUtils.parseDate(begin,"yyyy-MM-dd");
        }catch (ParseException e){
            // A ParseException is rethrown as a business exception with an empty error code.
            throw new KDBizException(e, new kd.bos.exception.ErrorCode("","CadreFileSnapReportRepository queryDate format error."));
        }
        return queryDate;
    }
    /**
     * 返回历史查询日期
     */
    public static Date getHisQueryDate(FilterInfo filterInfo) {
        // 默认获取endDate，若需扩展当查询人扩展点实现
        Date queryDate = CadreFileSnapReportExtCommon.addExtHisQueryDate(filterInfo);
        // When the extension point gives no date, the report's end date is used, cut to the day by
        // getQueryDate.
        if (queryDate == null) {
            LOG.info("CadreFileSnapReportRepository#getHisQueryDate default query enddate.");
            queryDate = getQueryDate(filterInfo, "enddate");
        }
        return queryDate;
    }

    /**
     * Each step ANDs onto the filter returned by initFilter, so the extension hook receives the
     * fully built condition. baseDataIdMap maps field paths to lists of selected ids.
     */
    public static QFilter handleFilter(FilterInfo filterInfo, Map<String, Object> baseDataIdMap) {
        QFilter filter = initFilter(filterInfo);
        // 处理基础数据信息
        andCommonFilter(filterInfo, filter, baseDataIdMap);
        // 数据权限添加
        andDataRuleFilter(filter);
        // 处理查询过滤条件
        andQueryFilter(filterInfo, filter);
        // 扩展ext的filter
        CadreFileSnapReportExtCommon.addExtQueryFilter(filterInfo, filter);
        LOG.info("handleFilter filter:{}", filter.toString());
        return filter;
    }

    /**
     * Category, creation source, administrative org and person text are each applied only when the
     * user filled them in, except admin org, which falls back to the permission filter.
     */
    private static void andQueryFilter(FilterInfo filterInfo, QFilter filter) {
        // 干部类别
        addCommonListFilter(filterInfo, filter, "cadrecategory", "soebs_rosterappremoverel" + '.' + "cadrecat");
        // 创建来源
        addCreateSourceListFilter(filterInfo, filter);
        // 行政组织
        addAdminOrgListFilter(filterInfo, filter);
        setPersonFilter(filter, filterInfo, "person");
    }

    private static void addCreateSourceListFilter(FilterInfo filterInfo, QFilter filter) {
        FilterItemInfo filterItemInfo = filterInfo.getFilterItem("createsource");
        if (filterItemInfo != null) {
            String createSource = filterItemInfo.getString();
            if (HRStringUtils.isNotEmpty(createSource)) {
                filter.and(new QFilter("createsource", "=", createSource));
                // The quit type list is applied only when the creation source is "2", so quit type
                // selections are ignored for other sources.
                if (HRStringUtils.isNotEmpty(createSource) && HRStringUtils.equals("2", createSource)) {
                    addCommonListFilter(filterInfo, filter, "quittype", "quittype");
                }
            }

        }
    }

    /**
     * Splits the text on ";" and matches each part, wrapped in %, against person number or name.
     * For example "A;B" becomes number like %A% or name like %A% or number like %B% or name like
     * %B%, and the whole OR group is ANDed onto the filter.
     */
    public static void setPersonFilter(QFilter filter, FilterInfo filterInfo, String key) {
        FilterItemInfo filterItemInfo = filterInfo.getFilterItem(key);
        String curStr = filterItemInfo == null ? " " : filterItemInfo.getString();
        if (HRStringUtils.isNotEmpty(curStr)) {
            String[] personFilters = curStr.split(";");
            QFilter personFilter = null;
            for (int i = 0; i < personFilters.length; i++) {
                String filterStr = '%' + personFilters[i] + '%';
                if (personFilter == null) {
                    personFilter = new QFilter("person.number", "like", filterStr);
                } else {
                    personFilter.or("person.number", "like", filterStr);
                }
                // The name condition is ORed for every part, the first one included.
                personFilter.or("person.name", "like", filterStr);
            }
            filter.and(personFilter);
        }
    }

    /**
     * Reads the ids of the selected base data from the filter item and adds an "in" condition on
     * showNodeId. No condition is added when nothing is selected.
     */
    private static void addCommonListFilter(FilterInfo filterInfo, QFilter filter,
                                            String fieldKey, String showNodeId) {
        List<Long> list = new ArrayList<>(16);
        setListFilter(filterInfo, list, fieldKey);
        if (!list.isEmpty()) {
            filter.and(new QFilter(showNodeId, "in", list));
        }
    }

    private static void addAdminOrgListFilter(FilterInfo filterInfo, QFilter filter) {
        List<Long> adminOrgFilter = new ArrayList<>(16);
        // The boid of each selected org is compared against the relation's adminorgvid, not the
        // org's own id.
        setListFilter(filterInfo, adminOrgFilter, "adminorg", "boid");
        if (!adminOrgFilter.isEmpty()) {
            filter.and("soebs_rosterappremoverel" + '.' + "adminorgvid", "in", adminOrgFilter);
        } else {
            addDefaultAdminOrgFilter(filter, "soebs_rosterappremoverel" + '.' + "adminorgvid");
        }
    }

    /**
     * Asks the permission service for the current user's org teams on this report. If the result
     * is null or grants all orgs, nothing is added and null is returned. Otherwise the team filter
     * is ANDed onto filter and also returned.
     */
    public static QFilter addDefaultAdminOrgFilter(QFilter filter, String fieldName) {
        // 行政组织数据权限
        AuthorizedOrgTeamResult authorizedOrgTeamResult = (AuthorizedOrgTeamResult) HRMServiceHelper
                .invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getAuthorizedOrgTeams",
                        new Object[]{RequestContext.get().getCurrUserId(), "soecadm",
                                "soebs_cadrefilesnapreport", "47150e89000000ac", "adminorg"});
        if (authorizedOrgTeamResult != null && !authorizedOrgTeamResult.isHasAllOrgPerm()) {
            QFilter orgTeamFilter = getOrgTeamFilter(fieldName, authorizedOrgTeamResult);
            filter.and(orgTeamFilter);
            return orgTeamFilter;
        }
        return null;
    }


    private static QFilter getOrgTeamFilter(String fieldName, AuthorizedOrgTeamResult authorizedOrgTeamResult) {
        Map<Long, List<Long>> permOrgTeamMap = authorizedOrgTeamResult.getHasPermOrgTeamMap();
        List<Long> orgTeamList = new ArrayList<>(10);
        for (Map.Entry<Long, List<Long>> entry : permOrgTeamMap.entrySet()) {
            // Only teams listed under key 1010L are collected, and the lists of any such entries
            // are concatenated.
            if (entry.getKey().equals(1010L)) {
                orgTeamList.addAll(entry.getValue());
            }
        }
        LOG.info("getOrgTeamFilter orgTeamSet:{}", orgTeamList.toString());

        if (orgTeamList.size() > 0) {
            return new QFilter(fieldName, "in", orgTeamList);
        }
        // With no collected teams, the result is just "id is not null", so rows are not narrowed
        // further.
        return QFilter.isNotNull("id");
    }

    public static void setListFilter(FilterInfo filterInfo, List<Long> list, String key) {
        setListFilter(filterInfo, list, key, "id");
    }

    /**
     * Expects the item value to be a DynamicObjectCollection and appends the named field of each
     * element as a long. A missing item or null value leaves the list unchanged.
     */
    public static void setListFilter(FilterInfo filterInfo, List<Long> list, String key, String field) {
        FilterItemInfo filterItemInfo = filterInfo.getFilterItem(key);
        DynamicObjectCollection curStr = filterItemInfo == null ? null : (DynamicObjectCollection) filterItemInfo.getValue();
        if (curStr != null) {
            list.addAll(curStr.stream().map(obj -> obj.getLong(field)).collect(Collectors.toList()));
        }
    }

    // 数据权限过滤
    private static void andDataRuleFilter(QFilter filter) {
        // The data rule comes from the permission service for the current user, and a null result
        // adds no restriction.
        QFilter dataRuleFilter = (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService",
                "getDataRule", new Object[]{
                        RequestContext.get().getCurrUserId(), "soecadm",
                        "soebs_cadrefilesnapreportquery", "47150e89000000ac", Collections.emptyMap()});
        if (dataRuleFilter != null) {
            filter.and(dataRuleFilter);
        }
    }

    private static void andCommonFilter(FilterInfo filterInfo, QFilter filter, Map<String, Object> baseDataIdMap) {
        QFilter commonFilter = (QFilter) filterInfo.getCommFilter().get("soebs_cadrefilesnapreportquery");
        if (commonFilter != null) {
            // The common filter's value for schoolsystem, at the top level or in the first
            // matching nested filter, is rewritten as a BigDecimal with scale 6, so "4" becomes
            // 4.000000. setScale without rounding throws ArithmeticException if the value has more
            // than six decimals.
            if (!HRStringUtils.equals(commonFilter.getProperty(), "soebs_rosterpereduexp.schoolsystem")) {
                for (QFilter.QFilterNest nest : commonFilter.getNests(true)) {
                    if (HRStringUtils.equals(nest.getFilter().getProperty(), "soebs_rosterpereduexp.schoolsystem")) {
                        Object value = nest.getFilter().getValue();
                        if (!Objects.isNull(value)) {
                            BigDecimal bigDecimal = new BigDecimal(value.toString());
                            nest.getFilter().__setValue(bigDecimal.setScale(6));
                            LOG.info("CadreFileSnapReportRepository andCommonFilter nest filter:{}", commonFilter.toString());
                        }
                        // The loop stops at the first nested schoolsystem filter even when its
                        // value is null, so later matches are not converted.
                        break;
                    }
                }
            } else {
                Object value = commonFilter.getValue();
                if (!Objects.isNull(value)) {
                    BigDecimal bigDecimal = new BigDecimal(value.toString());
                    commonFilter.__setValue(bigDecimal.setScale(6));
                    LOG.info("CadreFileSnapReportRepository andCommonFilter commonFilter:{}", commonFilter.toString());
                }
            }
            filter.and(commonFilter);
        }
        // ext扩展的过滤args extHis
        andExtHisCommonFilter(filter, baseDataIdMap);
    }

    /**
     * 过滤管理经历基础资料，如管理单位
     */
    private static void andExtHisCommonFilter(QFilter filter, Map<String, Object> baseDataIdMap) {
        // A null or empty map adds nothing. The extension step still runs when no common filter
        // exists.
        if (CollectionUtils.isEmpty(baseDataIdMap)) {
            return;
        }
        for (Map.Entry<String, Object> baseDataIdEntry : baseDataIdMap.entrySet()) {
            String field = baseDataIdEntry.getKey();
            // Each value is cast unchecked to a list of ids, so the map must hold List<Long>
            // values.
            List<Long> hisList = (List<Long>)baseDataIdEntry.getValue();
            if (CollectionUtils.isEmpty(hisList)) {
                continue;
            }
            // 只处理调配单边的管理单位
            if (!field.contains("soebs_rosterempposorgrel.extentity.adminorg")) {
                continue;
            }
            // Selected org ids are turned into their boid values through haos_adminorghr, and each
            // matching key adds its own AND condition on boid. If no org rows match, the "in" list
            // is empty.
            DynamicObject[] boidDys = HRBaseDaoFactory.getInstance("haos_adminorghr").query("boid", new QFilter[]{new QFilter("id", "in", hisList)});
            List<Long> boidList = Arrays.stream(boidDys).map(boidDy -> boidDy.getLong("boid")).collect(Collectors.toList());
            filter.and(new QFilter("soebs_rosterempposorgrel.extentity.adminorg.boid", "in", boidList));
        }
    }

    private static QFilter initFilter(FilterInfo filterInfo) {
        // Rows must have non-zero person, employee and depemp references and an initstatus of "2".
        QFilter filter = new QFilter("person", "!=", 0L).and(new QFilter("employee", "!=", 0L))
                .and(new QFilter("depemp", "!=", 0L)).and(new QFilter("initstatus", "=", "2"));
        // 获取查询条件时间
        Date beginDate = getQueryDate(filterInfo, "begindate");
        // Both bounds are day starts and both are inclusive, so the quit date must lie between
        // begin date and end date.
        Date endDate = getQueryDate(filterInfo, "enddate");
        // 离职日期-结束日期与离职日期-开始日期
        filter.and(new QFilter("quitdate", "<=", endDate)).and(new QFilter("quitdate", ">=", beginDate));
        return filter;
    }

    /**
     * The map always holds the single key "soebs_rosterappremoverel", and its list may be empty.
     */
    public static Map<String, List<QFilter>> relationMapFilter() {
        Map<String, List<QFilter>> relationMap = new HashMap<>(16);
        List<QFilter> appRemFilterList = Lists.newArrayList();
        appendAppRemFilter(appRemFilterList);
        relationMap.put("soebs_rosterappremoverel", appRemFilterList);
        return relationMap;
    }

    private static void appendAppRemFilter(List<QFilter> appRemFilterList) {
        CadreFileSnapReportAppRemSplicingServiceImpl appRemSplicingService = ServiceFactory.getService(CadreFileSnapReportAppRemSplicingServiceImpl.class);
        // The default service is wrapped in a plugin proxy, so a registered extension of the SDK
        // interface can replace filterAppRemInEffect. Only the first result of the call is used.
        HRPluginProxy<ICadreFileSnapReportAppRemSplicingService> pluginProxy = HRPlugInProxyFactory.create(appRemSplicingService,
                ICadreFileSnapReportAppRemSplicingService.class,
                "kd.sdk.sihc.soebs.business.service.cadrefile.ICadreFileSnapReportAppRemSplicingService", null);
        Boolean filterAppRemInEffect = (Boolean) pluginProxy
                .callReplaceIfPresent(service -> service.filterAppRemInEffect()).get(0);
        // When the flag is true, only appointment and removal relations with show equal to "1" are
        // kept.
        if (filterAppRemInEffect) {
            appRemFilterList.add(new QFilter("soebs_rosterappremoverel.show", "=", "1"));
        }
    }
}
