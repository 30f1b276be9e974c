/*
 * Reads and updates message whitelist rows and the HR person data around them, and writes
 * operation log entries. The queries return DynamicObject arrays or maps keyed by id for callers
 * to combine. getPersonIndexId maps person ids to person index ids, and getCadreFileId takes those
 * index ids and returns person id to cadre file id, which is the key shape updateCadreFile
 * expects. Employee queries share getCommonFilter so they only see current, active versions. Both
 * log methods fill the user, client and IP from the current RequestContext.
 */
package kd.sihc.soebs.business.domain.msgwhitelist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.service.ServiceFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;

public class MsgWhiteListDomainService {

    /**
     * Each helper is bound to one entity and shared by all instances of this class.
     */
    private static final HRBaseServiceHelper depempServiceHelper = new HRBaseServiceHelper("hrpi_depemp");
    private static final HRBaseServiceHelper personServiceHelper = new HRBaseServiceHelper("hrpi_person");
    private static final HRBaseServiceHelper empposorgrelServiceHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
    private static final HRBaseServiceHelper empCadreServiceHelper = new HRBaseServiceHelper("hrpi_empcadre");
    private static final HRBaseServiceHelper msgWhiteListServiceHelper = new HRBaseServiceHelper("soebs_msgwhitelist");
    private static final Log LOG = LogFactory.getLog(MsgWhiteListDomainService.class);

    /**
     * Only whitelist rows whose person is a key of the map are loaded, so each loaded row finds
     * its value; for example {5 → 900} sets cadrefile 900 on the rows for person 5. Changes are
     * saved in one update call.
     */
    public void updateCadreFile(Map<Long, Long> personAndCadreFile) {
        Set<Long> keySet = personAndCadreFile.keySet();
        QFilter qFilter = new QFilter("person", "in", keySet);
        DynamicObject[] dynamicObjects = msgWhiteListServiceHelper.query("person,cadrefile", qFilter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("cadrefile", personAndCadreFile.get(dynamicObject.getLong("person.id")));
        }
        msgWhiteListServiceHelper.update(dynamicObjects);
    }
    public void updateCadreFileNull(List<Long> personIndexId) {
        QFilter qFilter = new QFilter("personindexid", "in", personIndexId);
        DynamicObject[] dynamicObjects = msgWhiteListServiceHelper.query("personindexid,cadrefile", qFilter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            // Clears the link by writing 0, not null, for every row with one of the given person
            // index ids.
            dynamicObject.set("cadrefile", 0L);
        }
        msgWhiteListServiceHelper.update(dynamicObjects);
    }

    public DynamicObject[] getEmpMatchDep(QFilter qFilter) {

        QFilter commonFilter = getCommonFilter();
        // The caller's filter is ANDed onto a fresh common filter, so it narrows, never widens,
        // the current-version and active-status rules.
        commonFilter.and(qFilter);

        return  depempServiceHelper.query("id,person,employee,isprimary,adminorg,postype,stdposition", commonFilter.toArray());
    }

    public DynamicObject[] getEmpposorgrelByEmployeeIds(List<Long> matchedEmployeeIdList) {

        QFilter commonFilter = getCommonFilter();
        // Only primary assignments are returned, matched on employee id.
        commonFilter.and(new QFilter("isprimary", "=", "1"));
        commonFilter.and(new QFilter("employee.id", "in", matchedEmployeeIdList));

        return  empposorgrelServiceHelper.query("id,person,adminorg,company,position,job,isprimary,cmpemp,depemp,employee,stdposition",commonFilter.toArray());
    }

    public DynamicObject[] getEmpCadre(QFilter[] qFilter) {
        // Unlike the other employee queries, no common filter is added here; the caller's filters
        // are used as given.
        return empCadreServiceHelper.query("id,iscadre",qFilter);
    }

    public QFilter getCommonFilter() {
        // Builds a new filter on each call, so callers can AND more conditions onto it without
        // affecting other callers.
        QFilter filter = new QFilter("iscurrentversion","=","1");
        filter.and(new QFilter("datastatus","=","1"));
        filter.and(new QFilter("businessstatus","=","1"));
        return filter;
    }

    public Map<Long,Long> getPersonIndexId(Collection<Long> personIds) {
        QFilter filter = new QFilter("id", "in", personIds);
        DynamicObject[] personArray = personServiceHelper.query("id,personindexid", filter.toArray());
        Map<Long,Long> personMap = new HashMap<>(16);
        for(DynamicObject person : personArray){
            // One entry per person found; ids with no person row are simply absent from the map.
            personMap.put(person.getLong("id"), person.getLong("personindexid"));
        }
        return personMap;
    }

    public Map<Long, Long> getCadreFileId(Map<Long,Long> personMap) {
        // Queries by the map's values, which are person index ids, and keeps only cadre rows whose
        // businessstatus is 1. The result is keyed by each row's person id; if two kept rows share
        // a person, the later one wins.
        List<DynamicObject> cadreInfoList = Arrays.stream(CadreInfoConsumerHelper.getCadreByPersonPids(new ArrayList<>(personMap.values()))).filter(dy -> "1".equals(dy.getString("businessstatus"))).collect(Collectors.toList());
        Map<Long,Long> cadreMap = new HashMap<>(cadreInfoList.size());
        for (DynamicObject cadreInfo: cadreInfoList) {
            cadreMap.put(cadreInfo.getLong("person.id"),cadreInfo.getLong("id"));
        }
        LOG.info("MsgWhiteListDomainService.getCadreFileId cadreMap : {}",cadreMap);
        return cadreMap;
    }

    public DynamicObject[] getMsgWhiteListInfo() {
        // Passes no filter and reads only the employee field of the whitelist rows.
        return msgWhiteListServiceHelper.query("employee",null);
    }

    public DynamicObject[] getMsgWhiteListInfos(List<Long> employees) {
        QFilter qFilter = new QFilter("employee", "in", employees);
        return msgWhiteListServiceHelper.query("id,employee,person", qFilter.toArray());
    }


    /**
     * 新增日志
     */
    public void addLogInfo(String bizObjId, MultiLangEnumBridge opDescription) {
        ILogService logService = ServiceFactory.getService(ILogService.class);
        String appId = PermCommonUtil.getAppIdFromSuspectedAppNum("soebs");
        OpLogAppInfo logInfo = new OpLogAppInfo();
        logInfo.setUserID(RequestContext.get().getCurrUserId());
        logInfo.setBizAppID(appId);
        logInfo.setBizObjID(bizObjId);
        logInfo.setOpTime(new Date());
        logInfo.setClientType(RequestContext.get().getClient());
        logInfo.setClientIP(RequestContext.get().getLoginIP());
        // The operation is always recorded under number addper with the localized add label; only
        // the description varies.
        logInfo.setOpName("addper", ResManager.loadKDString("新增", "MessageWhiteListPlugin_3", "sihc-soebs-formplugin"));
        logInfo.setOpDesc(opDescription);
        logService.addLog(logInfo);
    }

    /**
    * @description 新增、删除日志
    * @param bizObjId  操作数据id
    * @param opDescription  操作描述
    * @param totalCount 总人数
    * @param operationName 操作名称
    * @param successCount 成功人数
     */
    public void addPartSucLogInfo(String bizObjId, MultiLangEnumBridge opDescription, int totalCount,  String operationName,int successCount) {
        ILogService logService = ServiceFactory.getService(ILogService.class);
        String appId = PermCommonUtil.getAppIdFromSuspectedAppNum("soebs");
        OpLogAppInfo logInfo = new OpLogAppInfo();
        logInfo.setUserID(RequestContext.get().getCurrUserId());
        logInfo.setBizAppID(appId);
        logInfo.setBizObjID(bizObjId);
        logInfo.setOpTime(new Date());
        logInfo.setClientType(RequestContext.get().getClient());
        logInfo.setClientIP(RequestContext.get().getLoginIP());
        logInfo.setOpName("addper", operationName);
        // Failures are derived rather than passed in: a total of 10 and a success count of 7 give
        // 3.
        int fail = totalCount - successCount;
        // The description takes four arguments in this order: total, operation name, success
        // count, failure count.
        logInfo.setOpDesc(opDescription,String.valueOf(totalCount),operationName,String.valueOf(successCount),String.valueOf(fail));
        logService.addLog(logInfo);
    }
}
