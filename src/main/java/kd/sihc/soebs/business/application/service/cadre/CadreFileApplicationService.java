/*
 * Coordinates cadre file work across domain services: it re-sorts cadre files and their snapshots
 * by configured sort rules, routes incoming cadre messages to handlers by an event source code,
 * checks data permissions on file ids, and runs the batch quit of cadre files. A quit runs in an
 * outer transaction. It first ends appointment and removal relations and cadre status inside a
 * nested transaction. It then finishes and voids to-dos, writes quit snapshots, updates the files
 * and sends an MQ message. The service collaborators come from ServiceFactory when the instance is
 * built and are held in final fields.
 */
package kd.sihc.soebs.business.application.service.cadre;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.application.external.SihcHRCSDataPermissionService;
import kd.sihc.soebs.business.application.service.apprem.AppRemApplicationService;
import kd.sihc.soebs.business.application.service.sort.SortApplicationService;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileDomainService;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileSnapBO;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileSnapDomainService;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileSnapHisEntityService;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreTodoListDomainServiceImpl;
import kd.sihc.soebs.business.message.apiconsumer.CadreInfoCadmAppConsumer;
import kd.sihc.soebs.business.message.apiconsumer.CadreInfoCadmAppRemConsumer;
import kd.sihc.soebs.business.message.apiconsumer.CadreInfoCadmRemConsumer;
import kd.sihc.soebs.business.message.apiconsumer.CadreInfoHomConsumer;
import kd.sihc.soebs.business.message.apiconsumer.CadreInfoQuitConsumer;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class CadreFileApplicationService {

    private static final Log log = LogFactory.getLog(CadreFileApplicationService.class);
    private final SortApplicationService sortAppService = ServiceFactory.getService(SortApplicationService.class);
    private final CadreFileDomainService cadreFileDomainService =
        ServiceFactory.getService(CadreFileDomainServiceImpl.class);
    private final CadreFileSnapDomainService fileSnapDomainService =
        ServiceFactory.getService(CadreFileSnapDomainService.class);
    private final CadreTodoListDomainServiceImpl todoListDomainService =
        ServiceFactory.getService(CadreTodoListDomainServiceImpl.class);
    private final SihcHRCSDataPermissionService permissionService =
            ServiceFactory.getService(SihcHRCSDataPermissionService.class);
    private final AppRemApplicationService appRemApplicationService =
            ServiceFactory.getService(AppRemApplicationService.class);

    /**
     * Sorts the master cadre files before the snapshots.
     */
    public void sortByRuleConfig(){
        sortCadreFile();
        sortCadreSnapFile();
    }

    public void sortCadreFile(){
        this.sortCadreFile(null);
    }

    public void sortCadreFile(List<DynamicObject> ignore){
        log.info("CadreFileApplicationService.sortCadreFile");
        // 过滤数据权限 只排列自己组织下面的干部档案
        List<QFilter> dataFilter = CadreFileDomainService.getDataFilter();
        // 排序并更新干部档案usersortnum
        List<DynamicObject> updateSortNumObjs = sortAppService.sortByRuleConf("soebs_cadrefile", "soebs_cadrefile", dataFilter, "usersortnum,sourcevid", true);
        // The file sort asks for the usersortnum and sourcevid fields and passes true as its last
        // flag, while the snapshot sort passes false. The returned objects are saved through the
        // history-aware update.
        cadreFileDomainService.updateCadreFileSortNumByHisService(updateSortNumObjs);
    }

    public void sortCadreSnapFile(){
        // 排列所有档案分组
        DynamicObject[] dynamicObjects = fileSnapDomainService.queryLatestList();
        // Wraps every latest snapshot returned by the snapshot service. An empty array leads to
        // the early return in the overload below.
        sortCadreSnapFile(Lists.newArrayList(dynamicObjects));
    }

    public void sortCadreSnapFile(List<DynamicObject> cadreFileSnapList){
        log.info("CadreFileApplicationService.sortCadreSnapFile");
        // A null or empty list returns before any query, so no snapshot is re-sorted.
        if (CollectionUtils.isEmpty(cadreFileSnapList)) {
            return;
        }
        // 按管理组织排列最新版本的快照
        QFilter groupDataFilter =
            SortApplicationService.DEFAULT_FILTER_FUN.apply("manageorg.id", cadreFileSnapList.toArray(new DynamicObject[0]));
        // The shared default filter function builds a filter on manageorg.id from the given
        // snapshots. The latestver = 1 filter keeps older snapshot versions out, so only current
        // versions receive new usersortnum values.
        QFilter latestVerFilter = new QFilter("latestver", "=", "1");
        List<QFilter> filters = Lists.newArrayList(groupDataFilter,latestVerFilter);
        List<DynamicObject> objs = sortAppService.sortByRuleConf("soebs_cadrefilesnap", "soebs_cadrefile",
            filters, "usersortnum", false);
        // The sorted snapshot objects are saved back through the snapshot domain service.
        fileSnapDomainService.update(objs);
    }

    public void updateUserSortNum(Map<Long, Integer> userRuleSortNumMap) {
        cadreFileDomainService.updateUserSortNum(userRuleSortNumMap);
    }

    /**
     * Dispatches on the event source code. "10" calls the domain service with "3", "6" and "7"
     * both call it with "6", and "8" and "9" are passed through unchanged. "1" to "5" go to the
     * static consumer classes, and any other code returns the empty CadreMsgRes created first. For
     * example, "7" reaches the domain service as "6". A null eventSource throws
     * NullPointerException at the first equals call.
     */
    public CadreMsgRes cadmAppRemCadreConsumerApi(Long affairsId , String eventSource, boolean isChangeCadreInfo, Map<String, Long> perInfo){
        CadreMsgRes res = new CadreMsgRes();
        log.info("cadmAppRemCadreConsumerApi eventSource is : {} start", eventSource);
        // 按消息来源分发处理
        if (eventSource.equals("10")){
            res = cadreFileDomainService.cadmAppRemCadreConsumerApi("3",isChangeCadreInfo, perInfo);
        }
        else if(eventSource.equals("6")
            || eventSource.equals("7")){
            res = cadreFileDomainService.cadmAppRemCadreConsumerApi("6",isChangeCadreInfo, perInfo);
        } else if(eventSource.equals("8")
                || eventSource.equals("9")){
            res = cadreFileDomainService.cadmAppRemCadreConsumerApi(eventSource,isChangeCadreInfo, perInfo);
        }else {
            if (eventSource.equals("2")) {
                res = CadreInfoCadmAppConsumer.cadmAppConsumer(isChangeCadreInfo, perInfo);
            } else if (eventSource.equals("3")) {
                res = CadreInfoCadmAppRemConsumer.cadmAppRemConsumer(isChangeCadreInfo, perInfo);
            } else if (eventSource.equals("4")) {
                res = CadreInfoCadmRemConsumer.cadmRemConsumer(isChangeCadreInfo, perInfo);
            } else if (eventSource.equals("1")) {
                res = CadreInfoHomConsumer.homConsumer(isChangeCadreInfo, perInfo);
            } else if (eventSource.equals("5")) {
                res = CadreInfoQuitConsumer.quitConsumer(isChangeCadreInfo, perInfo);
            }
        }
        log.info("cadmAppRemCadreConsumerApi eventSource is : {} end", eventSource);
        return res;
    }

    /**
     * 获取无档案号的快照及其附属实体数据
     */
    public Map<String, List<CadreFileSnapDataBo>> getFileSnapData(Long fileId) {
        Map<String, List<CadreFileSnapDataBo>> cadreFileSnapHisMap = ServiceFactory
            .getService(CadreFileSnapHisEntityService.class).getCadreFileSnapHisId(fileId);
        // put replaces any entry already stored under this key, so the returned map must be
        // mutable. The added entry holds a single BO whose entityFid is the file id itself.
        cadreFileSnapHisMap.put("soebs_cadrefilesnap", Lists.newArrayList(new CadreFileSnapDataBo(fileId)));
        return cadreFileSnapHisMap;
    }

    /**
     * 创建快照
     */
    public void createCadreFileSnap(List<DynamicObject> cadreFileList, Map<Long, CadreFileSnapBO> cadreFileSnapBOMap) {
        // Order matters here. The new snapshots are sorted before their latest-version flags are
        // refreshed, so the latestver filter in the sort sees the flags as they stood before this
        // refresh.
        log.info("CadreFileApplicationService.createCadreFileSnap#cadreFileSnapBOMap: {}", cadreFileSnapBOMap);
        // 创建快照
        DynamicObject[] cadreFileSnap = fileSnapDomainService.doCreateCadreFileSnap(cadreFileList, cadreFileSnapBOMap);
        // 根据主数据档案排列快照档案
        this.sortCadreSnapFile(Lists.newArrayList(cadreFileSnap));
        // 按档案的新管理组织刷新快照最新版本标识
        Map<Long, Long> cadreFileOrgMap = Maps.newHashMapWithExpectedSize(cadreFileSnapBOMap.size());
        // The org map is built from the BO map, not from cadreFileList. A file with no BO entry
        // gets no latest-version refresh, and each file id gets the new managing org taken from
        // its BO.
        for (Map.Entry<Long, CadreFileSnapBO> entry : cadreFileSnapBOMap.entrySet()) {
            cadreFileOrgMap.put(entry.getKey(), entry.getValue().getNewManagerOrgId());
        }
        fileSnapDomainService.updateCadreFileSnapLatestVerByIdOrgMap(cadreFileOrgMap);
    }

    // 档案id管理组织id换取快照latestver处理
    public void updateCadreFileSnapLatestVerByNewFiles(List<DynamicObject> cadreFileList) {
        // manageorg may hold a loaded DynamicObject or a raw id, and both cases yield a Long org
        // id. When the same file id appears twice, the first org is kept. For example, files 101
        // (org object with id 5) and 102 (org id 7) give {101=5, 102=7}.
        Map<Long, Long> cadreFileOrgMap =
            cadreFileList.stream()
                .collect(Collectors.toMap(obj -> obj.getLong("id"), obj -> {
                    Object manageOrg = obj.get("manageorg"); return manageOrg instanceof DynamicObject ?
                                                                        obj.getLong("manageorg.id") : (Long)manageOrg;},
                    (k1,k2) -> k1));
        log.info("updateCadreFileSnapLatestVerByNewFiles#cadreFileOrgMap: {}", cadreFileOrgMap);
        fileSnapDomainService.updateCadreFileSnapLatestVerByIdOrgMap(cadreFileOrgMap);
    }

    /**
     * 根据档案id集合查询权限
     * @param cadreFileIds 干部档案id集合
     */
    public Map<Object, Boolean> matchDataRule(List<Long> cadreFileIds){
        // 新增数据权限过滤
        long userId = RequestContext.get().getCurrUserId();
        String appId = AppMetadataCache.getAppInfo("soecadm").getId();
        // The permission service receives positional parameters in this order: current user id,
        // the app id of "soecadm", the cadre file entity, a fixed permission item id, an id-in
        // filter over the given files, and an empty map. The result map is returned unchanged.
        Object[] permParams = {userId,
            appId,
            "soebs_cadrefile",
            "47150e89000000ac",
            new QFilter[]{new QFilter("id","in",cadreFileIds)},
            Collections.emptyMap()};
        return permissionService.matchDataRule(permParams);
    }

    /**
     * 批量离任档案后台服务
     * @param cadreFileObjArr 档案对象
     * @param quitInfoMap 离任信息
     */
    public void quitCadreFile(DynamicObject[] cadreFileObjArr, Map<Long, Map<String, Object>> quitInfoMap) {
        // 开启事务
        try (TXHandle txHandle = TX.required("quitCadreFile")) {
            // Any exception marks the outer transaction for rollback, is logged and is rethrown.
            // This makes the relation, cadre, to-do, snapshot and file changes fail together when
            // the handle closes.
            try {
                // 处理任免信息
                endCadreAndAppRem(cadreFileObjArr, quitInfoMap);
                // 档案自身信息离任
                quitCadreFileSelf(cadreFileObjArr, quitInfoMap);
            } catch (Exception e) {
                txHandle.markRollback();
                log.error("CadreFileApplicationService.quitCadreFile error", e);
                throw e;
            }
        }
    }

    private void endCadreAndAppRem(DynamicObject[] cadreFileObjArr, Map<Long, Map<String, Object>> quitInfoMap) {
        // Converts the quit info, keyed by cadre file id, into quit dates keyed by person index
        // id.
        Map<Long, Date> quitMap = getQuitInfoMap(cadreFileObjArr, quitInfoMap);
        log.info("quitCadreFile_quitMap: {}", quitMap);
        // 人员离任 档案 任免 子任免全部自动失效
        try (TXHandle saveEmpCadreAppRemHandle = TX.required("saveEmpCadreAppRem")){
            try {
                // On failure the nested handle is marked for rollback before the exception reaches
                // the outer handler.
                quitCadreFileHr(cadreFileObjArr,quitMap);
                log.info("CadreFileApplicationService.quitCadreFileHr end");
            } catch (Exception e) {
                saveEmpCadreAppRemHandle.markRollback();
                throw e;
            }
        }
    }

    /**
     * enddate must be a Long in epoch milliseconds, or the cast fails. Entries whose enddate is
     * empty are dropped. For example, file 101 with person index id 9001 and the entry {101:
     * {enddate: t}} gives {9001: Date(t)}. A quit entry whose file is not in the array is stored
     * under a null key.
     */
    private Map<Long, Date> getQuitInfoMap(DynamicObject[] cadreFileObjArr, Map<Long, Map<String, Object>> quitInfoMap) {
        // 档案id与pid映射
        Map<Long, Long> cadreFileEmpMap =
            Arrays.stream(cadreFileObjArr).collect(Collectors.toMap(obj -> obj.getLong("id"),
                obj -> obj.getLong("person.personindexid"), (k1, k2) -> k1));
        // 手工填入的离职日期
        Map<Long, Date> cadreFileDateMap = quitInfoMap.entrySet().stream()
            .filter(item -> !HRObjectUtils.isEmpty(item.getValue().get("enddate")))
            .collect(HashMap::new, (m, v) -> {m.put(v.getKey(), new Date((long)v.getValue().get("enddate")));},
                HashMap::putAll);

        Map<Long, Date> quitMap = Maps.newHashMapWithExpectedSize(cadreFileDateMap.size());
        for (Map.Entry<Long, Date> cadreFileDateMapEntry : cadreFileDateMap.entrySet()) {
            quitMap.put(cadreFileEmpMap.get(cadreFileDateMapEntry.getKey()), cadreFileDateMapEntry.getValue());
        }
        return quitMap;
    }

    /**
     * Relations tied to the employee cadre are disabled for every given file first, whether or not
     * any dates were entered by hand.
     */
    public void quitCadreFileHr(DynamicObject[] cadreFileObjArr, Map<Long,Date> pidQuitDateMap){
        // 失效带干部档案的任免主体
        appRemApplicationService.disableAppointRemoveRelByEmpCadre(cadreFileObjArr, pidQuitDateMap);
        // 如果离任信息没有手工填入离任日期,不处理
        if (MapUtils.isEmpty(pidQuitDateMap)) {
            log.info("quitCadreFile_quitMap empty, no handle");
            return;
        }
        // 存在手工填入的离任时间,按该时间失效任免关系及干部
        appRemApplicationService.disableAppointRemoveRel(pidQuitDateMap);
        appRemApplicationService.disableEmpCadre(pidQuitDateMap);
    }

    /**
     * 处理档案自身离任
     */
    public void quitCadreFileSelf(DynamicObject[] cadreFileObjArr, Map<Long, Map<String, Object>> quitInfoMap) {
        // To-dos are keyed by person index id, while the MQ message below carries person.id
        // values.
        List<Long> pidList =
            Arrays.stream(cadreFileObjArr).map(obj -> obj.getLong("person.personindexid")).collect(Collectors.toList());
        List<Long> personIdList =
            Arrays.stream(cadreFileObjArr).map(obj -> obj.getLong("person.id")).collect(Collectors.toList());

        // 完成离任待办
        todoListDomainService.finishQuitTodo(pidList);

        // 作废待办
        todoListDomainService.invalidTodo(pidList);

        // 离任档案快照
        Map<Long, CadreFileSnapBO> cadreFileSnapBOMap = getCadreFileSnapBOMap(quitInfoMap);
        // The quit snapshots are taken before doQuitCadreFile changes the files, and the BO for
        // each snapshot comes from that file's quit info.
        createCadreFileSnap(Lists.newArrayList(cadreFileObjArr), cadreFileSnapBOMap);

        // 修改干部档案
        cadreFileDomainService.doQuitCadreFile(cadreFileObjArr);
        // 推送离任信息
        log.info("CadreFileApplicationService quit cadreFiles sentMQMsg start personIdList is: {}", personIdList);
        // The message is sent only after every earlier step has returned without an exception.
        CadreInfoConsumerHelper.sendMQMsg("quitCadreFile", personIdList);
        log.info("CadreFileApplicationService quit cadreFiles sentMQMsg end");
    }

    /**
     * Builds one BO per quit info entry with create source "2" and copies quitreason and quittype.
     * quittype must be a Long or null, or the cast throws ClassCastException. The new managing org
     * id is not set here.
     */
    private Map<Long, CadreFileSnapBO> getCadreFileSnapBOMap(Map<Long, Map<String, Object>> quitInfoMap) {
        Map<Long, CadreFileSnapBO> cadreFileSnapBOMap =
            Maps.newHashMapWithExpectedSize(quitInfoMap.size());
        for (Map.Entry<Long, Map<String, Object>> quitInfoEntry : quitInfoMap.entrySet()) {
            Long cadreFileId = quitInfoEntry.getKey();
            Map<String, Object> quitInfoMapVal = quitInfoEntry.getValue();
            CadreFileSnapBO cadreFileSnapBO = new CadreFileSnapBO();
            cadreFileSnapBO.setCreateSource("2");
            cadreFileSnapBO.setQuitReason(quitInfoMapVal.get("quitreason"));
            cadreFileSnapBO.setQuitTypeId((Long)quitInfoMapVal.get("quittype"));
            cadreFileSnapBOMap.put(cadreFileId, cadreFileSnapBO);
        }
        return cadreFileSnapBOMap;
    }
}
