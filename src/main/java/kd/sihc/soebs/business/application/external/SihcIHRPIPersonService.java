/*
 * Reads and writes HR person, employee, appointment and cadre data for the rest of the
 * application. Some methods forward their arguments to remote HR services
 * (HRMServiceHelper.invokeHRMPService or DispatchServiceHelper.invokeBizService) and cast the
 * untyped result. The others query entities directly through static HRBaseServiceHelper instances,
 * each bound to one entity, mostly filtering on current version and business status.
 * getPrimaryEmpposorgrel builds on getListEmpposorgrels. The two beginPersonGenericSaveBatch
 * overloads shape records into the batch map that saveBatch sends. Beyond these shared helpers and
 * the filter key names, the class keeps no state.
 */
package kd.sihc.soebs.business.application.external;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.common.utils.FilterUtils;

public class SihcIHRPIPersonService {

    private static final Log log = LogFactory.getLog(SihcIHRPIPersonService.class);

    /**
     * Each helper is bound to one entity name and is shared by all instances and static methods;
     * each query method uses the helper for the entity it reads.
     */
    private static final HRBaseServiceHelper HRPI_EMPCADRE_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_empcadre");

    private static final HRBaseServiceHelper APPREMREL_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_appointremoverel");

    private static final HRBaseServiceHelper CADRECATEGORY_SERVICE_HELPER = new HRBaseServiceHelper("hbss_cadrecategory");

    private static final HRBaseServiceHelper HRPI_PERSON_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_person");

    private static final HRBaseServiceHelper HRPI_EMPJOBREL = new HRBaseServiceHelper("hrpi_empjobrel");

    private static final HRBaseServiceHelper HSPM_ERMANFILE = new HRBaseServiceHelper("hspm_ermanfile");

    private static String ISCURRENTVERSION = "iscurrentversion";

    private static String DATASTATUS = "datastatus";

    private static String BUSINESSSTATUS = "businessstatus";


    /**
     * 根据人员姓名和证件号码查询人员
     * @param personNameList 人员信息 K:V 人员证件号码:人员名称
     * @return 查询结果返回值，其中key组成：人员姓名+证件号码
     */
    public Map<String, DynamicObject> listPersonByNameAndNumber(Map<String, String> personNameList) {
        log.info("listPersonByNameAndNumber params personNameList: {}", personNameList);
        // Names and numbers are matched as two independent in-lists, so a person whose name comes
        // from one entry and whose number comes from another also matches; callers tell them apart
        // by looking up the name+number key. FilterUtils.CUR_VER_FILTER limits rows to the current
        // version.
        QFilter nameFilter = new QFilter("name", "in", personNameList.values());
        QFilter numberFilter = new QFilter("number", "in", personNameList.keySet());
        HRBaseServiceHelper personHelper = HRBaseServiceHelper.create("hrpi_person");
        DynamicObject[] personObjs = personHelper.query("id,name,number,personindexid", new QFilter[]{nameFilter, numberFilter, FilterUtils.CUR_VER_FILTER});
        // The key is the name followed directly by the number, e.g. name "Li" and number "110"
        // give "Li110". When two rows share a key, the first row queried is kept instead of
        // throwing.
        return Arrays.stream(personObjs).collect(Collectors.toMap(obj -> obj.getString("name") + obj.getString("number"), Function.identity(), (k1, k2) -> k1));//key值返回：姓名+证件号码
    }

    /**
     * 根据人员标识批量查询任职经历
     * @param postType 岗位类型
     * @param personIds 人员标识集合
     * @return RESULT
     */
    public List<Map<String, Object>> listEmpposorgrels(String postType, List<Long> personIds) {
        log.info("listPersonByNameAndNumber params postType: {}, personIds: {}", postType, personIds);
        // Forwards both arguments unchanged to the remote IHRPIPersonService.listEmpposorgrels and
        // casts the untyped result.
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService","listEmpposorgrels", new Object[]{postType, personIds});
    }

    /**
     * 根据人员标识Id集合批量查询任职经历
     *
     * @param personIds 人员标识集合
     * @return RESULT
     */
    public List<Map<String, Object>> listEmpposorgrels(List<Long> personIds) {
        // Delegates with post type "1"; what that code means is decided by the remote service.
        return listEmpposorgrels("1", personIds);
    }

    /**
     * 根据人员Id获取任职经历
     *
     * @param personId 人员标识
     * @return RESULT
     */
    public List<Map<String, Object>> getListEmpposorgrels(Long personId) {
        // Calls the same remote method name through DispatchServiceHelper in the "hrmp" cloud,
        // passing only a person id, unlike the two-argument overload.
        return (List<Map<String, Object>>) DispatchServiceHelper.invokeBizService("hrmp",
                "hrpi", "IHRPIPersonService", "listEmpposorgrels", new Object[]{personId});
    }

    /**
     * 获取所有任期经历中主职位
     *
     * @param personId 人员标识
     * @return RESULT
     */
    public Map<String, Object> getPrimaryEmpposorgrel(Long personId) {
        List<Map<String, Object>> allEmpposorgrels = getListEmpposorgrels(personId);
        // No records at all, whether null or empty, yields null rather than an empty map.
        if(CollectionUtils.isEmpty(allEmpposorgrels)){
            return null;
        }
        // Only records whose isprimary value equals the string "1" count as primary.
        List<Map<String, Object>> primaryEmpposorgrel = allEmpposorgrels.stream().filter(empposorgrel -> empposorgrel.get("isprimary").equals("1")).collect(Collectors.toList());
        if(CollectionUtils.isEmpty(primaryEmpposorgrel)){
            return null;
        }
        // A single primary record is returned directly, skipping the date comparison.
        if (primaryEmpposorgrel.size() == 1) {
            return primaryEmpposorgrel.get(0);
        }

        // With several primaries, the one with the latest startdate wins. A missing startdate maps
        // to the epoch, so it loses to any real date; e.g. a 2019 start and a null start pick the
        // 2019 record. On equal dates Stream.max keeps the first in list order.
        Optional<Map<String, Object>> latestRecord = primaryEmpposorgrel.stream()
                .max(Comparator.comparing(map -> {
                    if (map.get("startdate") == null) {
                        return new Date(0); // 使用 new Date(0) 来表示最小值
                    }
                    return (Date) map.get("startdate"); // 强制转换为 Date
                }));
        return latestRecord.orElse(null);
    }

    /**
     * 获取人员的主档案，不考虑档案状态是否可用
     *
     * @param employeeId 员工标识
     * @return
     */
    public DynamicObject getPrimaryErmanFileWithOutEnable(long employeeId) {

        // Matches the employee's archive whose linked post relation is primary, plus the
        // current-version effect filters from FilterUtils; no business-status or enable filter is
        // added here. queryOne returns one row with only the four listed fields.
        QFilter employeeIdFilter = new QFilter("employee", QCP.equals, employeeId);
        employeeIdFilter.and(new QFilter("empposrel.isprimary", QCP.equals, "1"));
        // The returned list is appended to, so it must be a mutable list.
        List<QFilter> curVerEffectFilter = FilterUtils.getCurVerEffectFilter();
        curVerEffectFilter.add(employeeIdFilter);

        return HSPM_ERMANFILE.queryOne("id, employee, filetype, businessstatus", curVerEffectFilter.toArray(new QFilter[0]));
    }


    /**
     * 人员保存
     *
     * @param personBatchData
     * @return
     */
    public Map<String, Object> saveBatch(Map<String, Object> personBatchData) {
        // Sends the batch map as-is to the remote IHRPIPersonGenericService.saveBatch; the map's
        // layout is built by beginPersonGenericSaveBatch.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonGenericService",
                "saveBatch", new Object[]{personBatchData});
    }


    /**
     * 通过人员标识获取人员发展经历信息
     *EMPCADRE
     * @param personId
     */
    public  DynamicObject[] getEmpCadre(Long personId){
        // Filters only on person and current version, so ended or inactive cadre records are
        // included, unlike in getEmpCadreWithPersonIds.
        QFilter idFilter = new QFilter("person","=",personId);
        QFilter currentFilter = new QFilter("iscurrentversion","=","1");
        QFilter[] filters = {idFilter,currentFilter};
        return HRPI_EMPCADRE_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }


    /**
     * 通过人员标识获取人员发展经历信息
     *EMPCADRE
     * @param personIds
     * @return
     */
    public  DynamicObject[] getEmpCadreWithPersonIds(List<Long> personIds){
        QFilter idFilter = new QFilter("person","in",personIds);
        QFilter currentFilter = new QFilter("iscurrentversion","=","1");
        QFilter businessstatusFilter = new QFilter("businessstatus","=","1");
        // 2999-12-31 serves as the open-ended end date; the equality test keeps only records whose
        // end date is that value.
        Date endDate = DateUtils.parseDate("2999-12-31");
        QFilter endDateFilter = new QFilter("enddate", QCP.equals,endDate);
        QFilter[] filters = {idFilter,currentFilter,businessstatusFilter,endDateFilter};
        return HRPI_EMPCADRE_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }


    /**
     * 根据pId通过的人员信息
     * @param pId
     * @return
     */
    public  DynamicObject[] getPersonsWithPid(Long pId){
        // Returns every current-version person row that shares the given personindexid, so the
        // array can hold several rows.
        QFilter idFilter = new QFilter("personindexid","=",pId);
        QFilter currentFilter = new QFilter("iscurrentversion","=","1");
        QFilter[] filters = {idFilter,currentFilter};
        return HRPI_PERSON_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }

    /**
     * 根据员工标识获取发展经历信息
     *
     * @param employeeId
     * @return
     */
    public  DynamicObject[] getEmpCadreWithEmployeeId(Long employeeId){
        QFilter idFilter = new QFilter("employee","=",employeeId);
        QFilter currentFilter = new QFilter("iscurrentversion","=","1");
        QFilter[] filters = {idFilter,currentFilter};
        return HRPI_EMPCADRE_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }


    /**
     * 根据员工标识获取非长期发展经历（即结束时间非2999.12.31）信息
     *
     * @param employeeId
     * @return
     */
    public  DynamicObject[] getNotValidEmpCadreWithEmployeeId(Long employeeId){
        QFilter idFilter = new QFilter("employee","=",employeeId);
        QFilter currentFilter = new QFilter("iscurrentversion","=","1");
        QFilter businessstatusFilter = new QFilter("businessstatus","=","1");
        Date endDate = DateUtils.parseDate("2999-12-31");
        // Inverse of the end-date check in getEmpCadreWithPersonIds: not_equals keeps active
        // current records whose end date is anything other than 2999-12-31.
        QFilter endDateFilter = new QFilter("enddate", QCP.not_equals,endDate);
        QFilter[] filters = {idFilter,currentFilter,businessstatusFilter,endDateFilter};
        return HRPI_EMPCADRE_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }

    /**
     * 根据empposrelId 获取免职信息
     * @param empposrelIds
     * @return
     */
    public  DynamicObject[] getAppointRemoveRels(List<Long> empposrelIds){
        QFilter depempIdFilter = new QFilter("empposrel.id", QCP.in,empposrelIds);
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals,"1");
        // Data status 0 and 1 are both accepted here, whereas getCommonFilter accepts only 1.
        QFilter datastatusFilter = new QFilter("datastatus","in",new String[]{"0","1"});
        QFilter businessstatusFilter = new QFilter("businessstatus", QCP.equals,"1");
        QFilter[] filters = {depempIdFilter,currentFilter,datastatusFilter,businessstatusFilter};
        return APPREMREL_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }

    public  DynamicObject getAppointRemoveRelDynWithId(Long id){
        QFilter idFilter = new QFilter("id","=",id);
        // Loads the full record by primary key, with no version or status filter.
        return APPREMREL_SERVICE_HELPER.loadDynamicObject(new QFilter[]{idFilter});
    }


    /**
     *获取人员类别
     * @return
     */
    public  DynamicObject getCadrecategory(Long cadrecategoryId){
        QFilter cadrecategoryIdFilter = new QFilter("id","=", cadrecategoryId);
        return CADRECATEGORY_SERVICE_HELPER.loadDynamicObject(cadrecategoryIdFilter);
    }


    /**
     * Wraps one record in the batch layout {mustAllSuccess: false, data: [{hisDyns: [newDyn]}]}
     * that saveBatch forwards. mustAllSuccess is fixed to false.
     */
    public void beginPersonGenericSaveBatch(DynamicObject newDyn){
        //批量调用 暂时一条
        Map<String, Object> personBatchData = new HashMap<>(16);
        personBatchData.put("mustAllSuccess", false);

        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
        dynamicObjects.add(newDyn);

        List<Map<String, Object>> dataList = new ArrayList<>(10);
        Map<String , Object> hisDyns = new HashMap<>();
        hisDyns.put("hisDyns",dynamicObjects);
        dataList.add(hisDyns);

        personBatchData.put("data", dataList);
        // The map is built first, but the remote save runs only when HRObjectUtils reports newDyn
        // as non-empty; otherwise the call does nothing.
        if (!HRObjectUtils.isEmpty(newDyn)){
            Map<String, Object> objectMap = this.saveBatch(personBatchData);
            log.info("beginPersonGenericSaveBatch objectMap:{}",objectMap);
        }
    }


    public void beginPersonGenericSaveBatch(DynamicObjectCollection hisDyns,Long eventId){
        Map<String, Object> personBatchData = new HashMap<>(16);
        personBatchData.put("mustAllSuccess", false);

        // Same layout as the single-record overload plus eventId; the whole collection goes under
        // one hisDyns entry.
        personBatchData.put("eventId",eventId);
        List<Map<String, Object>> dataList = new ArrayList<>(10);

        Map<String , Object> hisDynMap = new HashMap<>();
        hisDynMap.put("hisDyns",hisDyns);
        dataList.add(hisDynMap);
        personBatchData.put("data", dataList);
        // An empty collection skips the remote call entirely, so nothing is logged either.
        if (!hisDyns.isEmpty()){
            Map<String, Object> objectMap = this.saveBatch(personBatchData);
            log.info("SihcIHRPIPersonService beginPersonGenericSaveBatch objectMap:{}",objectMap);
        }
    }


    /**
     * 根据员工标识列表查询员工信息列表
     *
     */
    public List<Map<String, Object>> listEmployees(List<Long> employeeIds){
        return (List<Map<String, Object>>)HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIEmployeeService", "listEmployees", new Object[]{employeeIds});
    }

    public static Map<Long,Long> convertPersonId(List<Long> personIds) {
        // The two timestamps bracket the load, so its duration can be read from the logs.
        log.info("convertPersonId start:{}", System.currentTimeMillis());
        // Loads only id and personindexid for the given person ids; ids with no row are absent
        // from the returned map.
        QFilter qFilter = new QFilter("id", "in", personIds);
        DynamicObject[] hrpiPeople = BusinessDataServiceHelper
            .load("hrpi_person", "id,personindexid", new QFilter[] {qFilter});
        // Groups by id and keeps the personindexid of the first row in each group, so repeated
        // rows never raise a duplicate-key error; e.g. id 7 with index 70 gives {7=70}.
        Map<Long, Long> personindexid = Arrays.stream(hrpiPeople)
            .collect(Collectors.groupingBy(dyn -> dyn.getLong("id"), Collectors
                .collectingAndThen(Collectors.toList(), value -> value.get(0).getLong("personindexid"))));
        log.info("convertPersonId after:{}", System.currentTimeMillis());
        return personindexid;
    }

    public static DynamicObject getEmpJobRelByEmployee(Long employeeId, String fields){
        QFilter qFilter = new QFilter("employee", QCP.equals,employeeId);
        // Adds current version, data status 1 and business status 1; queryOne returns one matching
        // row with the caller's field list.
        qFilter.and(getCommonFilter());
        return HRPI_EMPJOBREL.queryOne(fields, qFilter);
    }

    public static DynamicObject[] getEmpjobrelByEmployeeIds(List<Object> employeeIdList, String fields){
        QFilter qFilter = new QFilter("employee", QCP.in,employeeIdList);
        qFilter.and(getCommonFilter());
        return HRPI_EMPJOBREL.query(fields, qFilter.toArray());
    }

    /**
     * A new QFilter is built on each call, so callers that and() further conditions onto it do not
     * affect one another.
     */
    public static QFilter getCommonFilter(){
        QFilter filter =  new QFilter(ISCURRENTVERSION, QCP.equals, "1");
        filter.and(new QFilter(DATASTATUS, QCP.equals, "1"));
        filter.and(new QFilter(BUSINESSSTATUS, QCP.equals, "1"));
        return filter;
    }


}
