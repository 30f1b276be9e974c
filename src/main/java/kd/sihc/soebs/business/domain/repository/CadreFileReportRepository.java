/*
 * Builds the query filters for the cadre file report over the soebs_cadrefilereportquery entity,
 * through a single shared instance of this HRBaseServiceHelper subclass. handleFilter ANDs
 * together, in order: fixed version and status conditions with a validity range at the query date,
 * the report's common filter, the permission service's data rule, the user's category,
 * organization and person choices, and an extension hook's filter. relationMapFilter gives, for
 * each related entity, filters that keep only records valid at the same query date. Both read that
 * date through getQueryDate, and the organization and data rules are fetched for the current user
 * from the hrcs permission services.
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
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.service.cadrefile.CadreFileReportExtCommon;
import kd.sdk.sihc.soebs.business.service.cadrefile.ICadreFileReportAppRemSplicingService;
import kd.sdk.sihc.soebs.business.service.cadrefile.ICommonCadreFileReportAppRemSplicingService;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileReportAppRemSplicingServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public class CadreFileReportRepository extends HRBaseServiceHelper {

    private static final Log LOG = LogFactory.getLog(CadreFileReportRepository.class);

    /**
     * The constructor is private so the static INSTANCE below is the only object, bound to the
     * report query entity.
     */
    private CadreFileReportRepository() {
        super("soebs_cadrefilereportquery");
    }

    private static final CadreFileReportRepository INSTANCE = new CadreFileReportRepository();

    public static CadreFileReportRepository getInstance() {
        return INSTANCE;
    }

    public static QueryEntityType getEntityType() {
        // Metadata is looked up by the instance's entity name and cast, so this holds only while
        // that entity is registered as a query entity.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(INSTANCE.getEntityName());
        return (QueryEntityType) dataEntityType;
    }

    public static Date getQueryDate(FilterInfo filterInfo) {
        FilterItemInfo itemInfo = filterInfo.getFilterItem("date");
        Date queryDate = (Date) itemInfo.getValue();
        // An unset date filter means the report runs for the current day.
        if (queryDate == null) {
            queryDate = new Date();
        }

        // 格式化日期，避免因时间影响导致数据查询不出来
        try {
            // The date is formatted to text and parsed back with yyyy-MM-dd; a parse failure is
            // rethrown as KDBizException.
            queryDate = HRDateTimeUtils.parseDate(HRDateTimeUtils.format(queryDate), "yyyy-MM-dd");
        } catch (ParseException exception) {
            throw new KDBizException(exception, new ErrorCode("", "CadreFileReportRepository queryDate format error."));
        }
        return queryDate;
    }

    public static QFilter handleFilter(FilterInfo filterInfo, Map<String, Object> baseDataIdMap) {
        // initFilter must run first because every later step only adds conditions to the filter it
        // creates.
        QFilter filter = initFilter(filterInfo);
        andCommonFilter(filterInfo, filter, baseDataIdMap);
        andDataRuleFilter(filter);
        andQueryFilter(filterInfo, filter);
        CadreFileReportExtCommon.addExtQueryFilter(filterInfo, filter);
        LOG.info("handleFilter filter:{}", filter.toString());
        return filter;
    }

    private static void andQueryFilter(FilterInfo filterInfo, QFilter filter) {
        // 干部分类过滤条件
        addCommonListFilter(filterInfo, filter, "cadrecategory", "hrpi_appointremoverel.cadrecat");
        // 行政组织过滤条件
        addAdminOrgListFilter(filterInfo, filter);
        // 人员过滤条件
        setPersonFilter(filter, filterInfo, "person");
    }

    public static void setPersonFilter(QFilter filter, FilterInfo filterInfo, String key) {
        FilterItemInfo itemInfo = filterInfo.getFilterItem(key);
        String curStr = itemInfo == null ? " " : itemInfo.getString();
        if (HRStringUtils.isNotEmpty(curStr)) {
            // Several keywords are separated by semicolons and any match is enough. For example,
            // zhang;1001 becomes number like %zhang% or name like %zhang% or number like %1001% or
            // name like %1001%, and that whole OR group is ANDed into the main filter.
            String[] strings = curStr.split(";");
            QFilter personFilter = null;
            for (int index = 0; index < strings.length; index++) {
                String filterStr = '%' + strings[index] + '%';
                if (personFilter == null) {
                    personFilter = new QFilter("person.number", "like", filterStr);
                } else {
                    personFilter.or("person.number", "like", filterStr);
                }
                personFilter.or("person.name", "like", filterStr);
            }
            filter.and(personFilter);
        }
    }

    private static void addCommonListFilter(FilterInfo filterInfo, QFilter filter, String fieldKey, String showNodeId) {
        List<Long> list = new ArrayList<>(16);
        setListFilter(filterInfo, list, fieldKey);
        // With nothing selected the list stays empty and no category condition is added.
        if (!list.isEmpty()) {
            filter.and(new QFilter(showNodeId, "in", list));
        }
    }

    private static void addAdminOrgListFilter(FilterInfo filterInfo, QFilter filter) {
        List<Long> adminOrgFilter = new ArrayList<>(16);
        // Selected organizations are matched by their boid against adminorgvid; with none
        // selected, the default permission-based organization filter applies instead.
        setListFilter(filterInfo, adminOrgFilter, "adminorg", "boid");
        if (!adminOrgFilter.isEmpty()) {
            filter.and("hrpi_appointremoverel.adminorgvid", "in", adminOrgFilter);
        } else {
            addDefaultAdminOrgFilter(filter, "hrpi_appointremoverel.adminorgvid");
        }
    }

    public static QFilter addDefaultAdminOrgFilter(QFilter filter, String fieldName) {
        // Asks the hrcs permission service which organization teams the current user may see for
        // this report's adminorg field.
        AuthorizedOrgTeamResult result = (AuthorizedOrgTeamResult) HRMServiceHelper.invokeHRMPService(
                "hrcs", "IHRCSBizDataPermissionService",
                "getAuthorizedOrgTeams",
                new Object[]{RequestContext.get().getCurrUserId(), "soecadm", "soebs_cadrefilereport",
                        "47150e89000000ac", "adminorg"});
        // 生效判断，是否过滤组织
        if (result == null || result.isHasAllOrgPerm()) {
            // Returning null and adding nothing leaves the report unrestricted by organization
            // when the user has all-org permission or the service returns nothing.
            return null;
        }

        QFilter orgTeamFilter = getOrgTeamFilter(fieldName, result);
        filter.and(orgTeamFilter);
        return orgTeamFilter;
    }

    private static QFilter getOrgTeamFilter(String fieldName, AuthorizedOrgTeamResult result) {
        Map<Long, List<Long>> permOrgTeamMap = result.getHasPermOrgTeamMap();
        LOG.info("getOrgTeamFilter result: {}", permOrgTeamMap.toString());
        List<Long> orgTeamList = new ArrayList<>(10);
        for (Map.Entry<Long, List<Long>> entry : permOrgTeamMap.entrySet()) {
            // Only team ids listed under key 1010 are used; lists under other keys are ignored.
            if (entry.getKey().equals(1010L)) {
                orgTeamList.addAll(entry.getValue());
            }
        }
        LOG.info("getOrgTeamFilter orgTeamSet:{}", orgTeamList.toString());
        if (orgTeamList.size() > 0) {
            return new QFilter(fieldName, "in", orgTeamList);
        }
        // When no team ids are found, the returned condition only requires a non-null id, so no
        // organization narrowing is applied.
        return QFilter.isNotNull("id");
    }

    public static void setListFilter(FilterInfo filterInfo, List<Long> list, String key) {
        setListFilter(filterInfo, list, key, "id");
    }

    public static void setListFilter(FilterInfo filterInfo, List<Long> list, String key, String field) {
        FilterItemInfo itemInfo = filterInfo.getFilterItem(key);
        // The item value is read as a DynamicObjectCollection from a multi-select field; a missing
        // item or a null value leaves the list unchanged.
        DynamicObjectCollection curStr = itemInfo == null ? null : (DynamicObjectCollection) itemInfo.getValue();
        if (curStr != null) {
            // The given field of each selected object, id by default, is read as a Long and
            // appended to the caller's list.
            list.addAll(curStr.stream().map(item -> item.getLong(field)).collect(Collectors.toList()));
        }
    }

    private static void andDataRuleFilter(QFilter filter) {
        // The data rule for the current user on the query entity comes from the hrcs data
        // permission service; a null rule means no extra restriction.
        QFilter dataRuleFilter = (QFilter) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSDataPermissionService", "getDataRule",
                new Object[]{RequestContext.get().getCurrUserId(), "soecadm", "soebs_cadrefilereportquery",
                        "47150e89000000ac", Collections.emptyMap()});
        if (dataRuleFilter != null) {
            filter.and(dataRuleFilter);
        }
    }

    private static void andCommonFilter(FilterInfo filterInfo, QFilter filter, Map<String, Object> baseDataIdMap) {
        QFilter commonFilter = filterInfo.getCommFilter().get("soebs_cadrefilereportquery");
        if(commonFilter != null){
            // 判断是否直接需要转化为bigdecimal
            if(HRStringUtils.equals(commonFilter.getProperty(), "hrpi_pereduexp.schoolsystem")){
                Object schoolSystem = commonFilter.getValue();
                if(!Objects.isNull(schoolSystem)){
                    BigDecimal bigDecimal = new BigDecimal(schoolSystem.toString());
                    commonFilter.__setValue(bigDecimal.setScale(6));
                    LOG.info("CadreFileReportRepository andCommonFilter commonFilter:{}", commonFilter.toString());
                }
            }else{
                // When the top-level condition is on another field, the nested conditions are
                // searched and only the first one on school system is converted.
                List<QFilter.QFilterNest> nests = commonFilter.getNests(true);
                for (QFilter.QFilterNest nest : nests) {
                    if(HRStringUtils.equals(nest.getFilter().getProperty(), "hrpi_pereduexp.schoolsystem")){
                        Object schoolSystem = nest.getFilter().getValue();
                        if(!Objects.isNull(schoolSystem)){
                            BigDecimal bigDecimal = new BigDecimal(schoolSystem.toString());
                            nest.getFilter().__setValue(bigDecimal.setScale(6));
                            LOG.info("CadreFileReportRepository andCommonFilter nest filter:{}", commonFilter.toString());
                        }
                        break;
                    }
                }
            }
            // The common filter, converted or not, is ANDed into the main filter.
            filter.and(commonFilter);
        }
    }

    private static QFilter initFilter(FilterInfo filterInfo) {
        // 版本过滤条件
        QFilter filter = new QFilter("iscurrentversion", "=", "0").and("datastatus", "in", Arrays.asList("1", "2"))
                .and(new QFilter("person", "!=", 0L)).and(new QFilter("employee", "!=", 0L))
                .and(new QFilter("depemp", "!=", 0L)).and(new QFilter("initstatus", "=", "2"))
                .and(new QFilter("businessstatus", "=", "1"));

        // 过滤人员状态有效
        Date queryDate = getQueryDate(filterInfo);
        // The person record must be valid on the query date, with bsed on or before it and bsled
        // on or after it, both ends inclusive.
        filter.and(new QFilter("bsed", "<=", queryDate))
                .and(new QFilter("bsled", ">=", queryDate));
        return filter;
    }

    public static Map<String, List<QFilter>> relationMapFilter(FilterInfo filterInfo) {
        Date queryDate = getQueryDate(filterInfo);

        // Keys are the related entity names, and each value is the list of filters for that
        // relation in the report query.
        Map<String, List<QFilter>> relationMap = new HashMap<>(16);
        // 任免信息有效记录
        List<QFilter> appRemFilterList = Lists.newArrayList(
                (new QFilter("hrpi_appointremoverel.bsed", "<=", queryDate))
                .and(new QFilter("hrpi_appointremoverel.bsled", ">=", queryDate)));
        // The appointment list may gain a businessstatus condition, depending on the extension
        // setting checked in appendAppRemFilter.
        appendAppRemFilter(appRemFilterList);

        relationMap.put("hrpi_appointremoverel", appRemFilterList);

        // 基础 地区有效记录
        relationMap.put("hrpi_baselocation", Lists.newArrayList((new QFilter("hrpi_baselocation.startdate", "<=", queryDate))
                .and(new QFilter("hrpi_baselocation.enddate", ">=", queryDate))));

        // 人员属性有效记录
        relationMap.put("hrpi_pertsprop", Lists.newArrayList((new QFilter("hrpi_pertsprop.bsed", "<=", queryDate))
                .and(new QFilter("hrpi_pertsprop.bsled", ">=", queryDate))));

        // 任职经历有效记录
        relationMap.put("hrpi_empentrel", Lists.newArrayList((new QFilter("hrpi_empentrel.bsed", "<=", queryDate))
                .and(new QFilter("hrpi_empentrel.bsled", ">=", queryDate))));

        // The extension hook runs last and receives the map with all standard entries already in
        // place.
        CadreFileReportExtCommon.addExtReletionFilter(filterInfo, relationMap);

        return relationMap;
    }

    private static void appendAppRemFilter(List<QFilter> appRemFilterList) {
        CadreFileReportAppRemSplicingServiceImpl appRemSplicingService = ServiceFactory.getService(CadreFileReportAppRemSplicingServiceImpl.class);
        HRPluginProxy<ICadreFileReportAppRemSplicingService> pluginProxy = HRPlugInProxyFactory.create(appRemSplicingService, ICadreFileReportAppRemSplicingService.class, "kd.sdk.sihc.soebs.business.service.cadrefile.ICadreFileReportAppRemSplicingService", null);
        // The proxy wraps the built-in service, so the flag comes from filterAppRemInEffect on it
        // or on a registered replacement; the first element of the returned list is taken.
        Boolean filterAppRemInEffect = (Boolean) pluginProxy.callReplaceIfPresent((service) -> {
            return ((ICommonCadreFileReportAppRemSplicingService) service).filterAppRemInEffect();
        }).get(0);
        // When the flag is true, only appointment records with businessstatus 1 are kept, in
        // addition to the date range.
        if (filterAppRemInEffect) {
            appRemFilterList.add(new QFilter("hrpi_appointremoverel.businessstatus", "=", "1"));
        }
    }
}
