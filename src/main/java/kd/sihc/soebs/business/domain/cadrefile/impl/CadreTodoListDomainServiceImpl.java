package kd.sihc.soebs.business.domain.cadrefile.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.application.service.cadre.CadreFileApplicationService;
import kd.sihc.soebs.business.domain.cadrefile.CadreTodoListDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.CadreTodoListOperateStatus;
import kd.sihc.soebs.common.util.EntityFieldUtils;

/**
 * @Description 待办事项Service
 */
public class CadreTodoListDomainServiceImpl implements CadreTodoListDomainService {

    /**
     * Shared to-do repository for all methods here; only transmitCadreFile saves through a fresh
     * helper created for the same entity name.
     */
    private static final HRBaseServiceHelper REPOSITORY = new HRBaseServiceHelper("soebs_cadretodolist");
    private static final ISIHCCertApplicationService CERT_SERVICE = ServiceFactory.getService(SIHCCertApplicationServiceImpl.class);
    private static final Log LOG = LogFactory.getLog(CadreTodoListDomainServiceImpl.class);

    /**
     * 创建待办：先查当前人是否已经存在同一来源的待处理待办事项，存在就将其置为已失效
     * 然后新建一条待办事项
     */
    @Override
    public void create(List<Map<String, Object>> paramList) {
        LOG.info("CadreTodoList_create param:{}", paramList);
        // A null or empty list returns after the log line, before any query, id generation or
        // transaction.
        if (CollectionUtils.isEmpty(paramList)) {
            return;
        }
        // User id and timestamp are read once, so every new item and every superseded item in the
        // batch carries the same creator, modifier and times.
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        List<DynamicObject> dynamicObjectList = new ArrayList<>(paramList.size());
        // Person index ids of all params feed one batched query for open items; params with
        // neither a pid nor a person object contribute 0.
        List<Object> pidList = paramList.stream().map(this::getPersonIndexIdFromParam).collect(Collectors.toList());
        String property = String.join(",", "operatestatus", "person.personindexid", "eventsource", "modifier", "modifytime");
        // Only open items (operatestatus 1) of these persons are loaded, with just the fields
        // matched or changed below; the event source match is done per param inside the loop.
        DynamicObject[] alreadyDOArr = REPOSITORY.query(property, new QFilter[]{
                new QFilter("person.personindexid", "in", pidList),
                new QFilter("operatestatus", "=", "1")});
        List<DynamicObject> alreadyDOList = new ArrayList<>(alreadyDOArr.length);
        ORM orm = ORM.create();
        // One id is generated per param and picked by position i, so a param that brings its own
        // id leaves its slot unused; for example, three params where only the second has an id use
        // idArr[0] and idArr[2].
        long[] idArr = orm.genLongIds(REPOSITORY.getEntityName(), paramList.size());
        int i = 0;
        for (Map<String, Object> param : paramList) {
            // getPersonIndexIdFromParam never returns null, so unboxing here cannot throw; a
            // non-numeric pid already threw NumberFormatException when pidList was built.
            long pid = getPersonIndexIdFromParam(param);
            // A missing eventsource becomes the text "null". Matching uses only rows loaded before
            // the loop, so items created by earlier params in this call are not superseded, and an
            // old item matched by two params is set twice and added to alreadyDOList twice.
            String eventSource = String.valueOf(param.get("eventsource"));
            // 已存在的待办事项置为已失效
            Arrays.stream(alreadyDOArr).filter(dy -> dy.getLong("person.personindexid") == pid && HRStringUtils.equals(eventSource, dy.getString("eventsource")))
                    .forEach(dynamicObject -> {
                        LOG.info("CadreTodoList_create_alreadyTodo pid:{}, eventSource:{}, id:{}", pid, eventSource, dynamicObject.getLong("id"));
                        // Status 4 marks the old item superseded; it is written back later through
                        // update rather than save.
                        dynamicObject.set("operatestatus", "4");
                        dynamicObject.set("modifier", currUserId);
                        dynamicObject.set("modifytime", now);
                        alreadyDOList.add(dynamicObject);
                    });
            DynamicObject dynamicObject = REPOSITORY.generateEmptyDynamicObject();
            dynamicObjectList.add(dynamicObject);
            // 未传入id时使用预生成的id
            if (param.get("id") == null) {
                dynamicObject.set("id", idArr[i]);
            } else {
                dynamicObject.set("id", param.get("id"));
            }
            // 参数赋值
            param.forEach((key, value) -> updateFromMap(dynamicObject, key, value));
            // 后赋值
            dynamicObject.set("pid", null);
            // These fixed values follow the map copy, so they override caller keys of the same
            // name. The pid copied from the map has just been reset to null, and each new item
            // starts open (1), enabled (1) and status C, with creator and modifier set to the
            // current user.
            dynamicObject.set("operatestatus", "1");
            dynamicObject.set("enable", "1");
            dynamicObject.set("status", "C");
            dynamicObject.set("creator", currUserId);
            dynamicObject.set("createtime", now);
            dynamicObject.set("modifier", currUserId);
            dynamicObject.set("modifytime", now);
            ++i;
        }
        // New items and superseded ones share one transaction: save runs first, then update, and
        // any failure marks rollback, logs and rethrows, so neither set is kept alone.
        TXHandle txHandle = TX.required("CadreTodoListCreate");
        try {
            REPOSITORY.save(dynamicObjectList.toArray(new DynamicObject[0]));
            if (!CollectionUtils.isEmpty(alreadyDOList)) {
                REPOSITORY.update(alreadyDOList.toArray(new DynamicObject[0]));
            }
        } catch (Exception e) {
            txHandle.markRollback();
            LOG.error("CadreTodoListCreate error: ", e);
            throw e;
        } finally {
            if (txHandle != null) {
                txHandle.close();
            }
        }
    }

    /**
     * 获取map中的personindexid
     */
    private Long getPersonIndexIdFromParam(Map<String, Object> param) {
        // Resolution order: an empty or null map gives 0. A pid entry wins and is parsed from its
        // string form, so Integer 42 or "42" gives 42. Otherwise a DynamicObject person gives its
        // personindexid, and anything else gives 0.
        if (CollectionUtils.isEmpty(param)) {
            return 0L;
        }
        Object pidObj = param.get("pid");
        if (Objects.nonNull(pidObj)) {
            return Long.parseLong(String.valueOf(pidObj));
        }
        Object personObj = param.get("person");
        if (Objects.isNull(personObj)) {
            return 0L;
        }
        if (personObj instanceof DynamicObject) {
            return ((DynamicObject) personObj).getLong("personindexid");
        }
        return 0L;
    }

    /**
     * Null values are skipped so they never overwrite the defaults of a fresh object; setValue
     * then drops keys the entity does not declare.
     */
    private void updateFromMap(DynamicObject dynamicObject, String key, Object value) {
        if (Objects.isNull(value)) {
            return;
        }
        setValue(dynamicObject, key, value);
    }

    /**
     * 生成干部档案：已存在当前版本档案的人员重置档案状态
     */
    @Override
    public void createCadreFile(DynamicObject[] cadreTodoListDOArr) {
        if (cadreTodoListDOArr == null || cadreTodoListDOArr.length == 0) {
            LOG.info("CadreTodoList_create createCadreFile param is null");
            return;
        }
        LOG.info("CadreTodoList_create createCadreFile param:{}", Arrays.stream(cadreTodoListDOArr).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        // One query for all items finds which persons already have a current-version cadre file;
        // only the person index id is loaded because it serves just the membership test below.
        DynamicObject[] alreadyExistFileDOArr = HRBaseServiceHelper.create("soebs_cadrefile").query("person.personindexid", new QFilter[]{
                new QFilter("person.personindexid", "in", Arrays.stream(cadreTodoListDOArr).map(dy -> dy.get("person.personindexid")).collect(Collectors.toList())),
                new QFilter("iscurrentversion", "=", '1')
        });
        // 保存到干部档案的属性
        List<Map<String, Object>> paramList = new ArrayList<>(cadreTodoListDOArr.length);
        Date date = new Date();
        for (DynamicObject cadreTodoListDO : cadreTodoListDOArr) {
            long pid = cadreTodoListDO.getLong("person.personindexid");
            boolean isHasFile = Arrays.stream(alreadyExistFileDOArr).anyMatch(dy -> pid == dy.getLong("person.personindexid"));
            Map<String, Object> map = new HashMap<>(16);
            paramList.add(map);
            map.put("employee", cadreTodoListDO.get("employee"));
            map.put("manageorg", cadreTodoListDO.get("manageorg"));
            map.put("cadrecategory", cadreTodoListDO.get("cadrecategory"));
            map.put("org", cadreTodoListDO.get("org"));
            map.put("pid", cadreTodoListDO.get("person.personindexid"));
            map.put("person", cadreTodoListDO.get("person"));
            map.put("company", cadreTodoListDO.get("company"));
            map.put("adminorg", cadreTodoListDO.get("adminorg"));
            map.put("position", cadreTodoListDO.get("position"));
            map.put("stdposition", cadreTodoListDO.get("stdposition"));
            map.put("job", cadreTodoListDO.get("job"));
            map.put("emprelationtype", cadreTodoListDO.get("emprelationtype"));
            map.put("laborrelstatus", cadreTodoListDO.get("laborrelstatus"));
            map.put("depemp", cadreTodoListDO.get("depemp"));
            // Every file gets the call time as validdate. For a person who already has a current
            // file, businessstatus and cadrestatus are put as 1 and invaliddate is put explicitly
            // as null; new persons get none of these three keys.
            map.put("validdate", date);
            if (isHasFile) {
                map.put("businessstatus", "1");
                map.put("cadrestatus", "1");
                map.put("invaliddate", null);
            }
        }
        // 待办事项处理结果 已处理 handler handletime
        long currUserId = RequestContext.get().getCurrUserId();
        // Items are marked handled (2) in memory here but saved only at the end, after the files
        // are created and sorted; this method opens no transaction of its own.
        for (DynamicObject cadreTodoListDO : cadreTodoListDOArr) {
            cadreTodoListDO.set("operatestatus", "2");
            cadreTodoListDO.set("handler", currUserId);
            cadreTodoListDO.set("handletime", date);
        }

        // 生成干部档案
        CadreFileDomainServiceImpl cadreFileService = new CadreFileDomainServiceImpl();
        List<DynamicObject> cadreFile = cadreFileService.createCadreFile(paramList);
        LOG.info("CadreTodoList_create createFile boid:{}", cadreFile.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList()));

        // 干部档案排序
        ServiceFactory.getService(CadreFileApplicationService.class).sortCadreFile(cadreFile);

        // 跟新todolist的状态
        REPOSITORY.save(cadreTodoListDOArr);
    }


    /**
     * 转交干部档案
     * param ： DO arr , [pid : targetManageOrgId]
     * 1、先把待处理的待办 变为已处理
     * 2、然后转交当前版本的干部档案
     */
    @Override
    public void transmitCadreFile(DynamicObject[] cadreTodoListDOArr, Map<Long, Long> newManageOrg) {
        if (cadreTodoListDOArr == null || cadreTodoListDOArr.length == 0) {
            return;
        }
        LOG.info("CadreTodoList_transmitCadreFile dyObj:{} newManageOrg:{}", Arrays.stream(cadreTodoListDOArr).map(dy -> dy.getLong("id")).collect(Collectors.toList()), newManageOrg);
        long currUserId = RequestContext.get().getCurrUserId();
        Date date = new Date();
        // 修改待办事项表：操作状态，管理部门，处理人，处理时间
        for (DynamicObject cadreTodoListDO : cadreTodoListDOArr) {
            cadreTodoListDO.set("operatestatus", "2");
            // newManageOrg must be non-null. Each item's target org is looked up by person index
            // id, giving null if the id is absent. Its key set, not the items, selects the
            // current-version files that are loaded with all properties and transferred below.
            cadreTodoListDO.set("targetmanageorg", newManageOrg.get(cadreTodoListDO.getLong("person.personindexid")));
            cadreTodoListDO.set("handler", currUserId);
            cadreTodoListDO.set("handletime", date);
        }
        // 查当前版本干档
        DynamicObject[] cadreFileDOArr = HRBaseServiceHelper.create("soebs_cadrefile").query(
                EntityFieldUtils.getAllProperties("soebs_cadrefile"),
                new QFilter[]{
                        new QFilter("person.personindexid", "in", newManageOrg.keySet()),
                        new QFilter("iscurrentversion", "=", '1')
                });

        TXHandle txHandle = TX.required("CadreTodoList_transmitCadreFile");
        try {
            // 转交干部档案
            CadreFileDomainServiceImpl cadreFileService = new CadreFileDomainServiceImpl();
            // File transfer and to-do save share one transaction, with the transfer first; a
            // failure in either marks rollback, logs and rethrows.
            cadreFileService.transmitCadreFile(cadreFileDOArr, newManageOrg);
            // 转交干部档案后，再保存待办事项表
            HRBaseServiceHelper.create("soebs_cadretodolist").save(cadreTodoListDOArr);
        }catch  (Exception e){
            txHandle.markRollback();
            LOG.error("CadreTodoList_transmitCadreFile error: ",e);
            throw e ;
        } finally {
            if (txHandle != null) {
                txHandle.close();
            }
        }
    }

    /**
     * 忽略todo ：dynamicObject，ignoreReason
     * 修改操作状态以及忽略原因
     */
    @Override
    public void ignoreTodo(DynamicObject[] cadreTodoListDOArr, Object ignoreReason) {
        if (cadreTodoListDOArr == null || cadreTodoListDOArr.length == 0) {
            return;
        }
        LOG.info("CadreTodoList_Ignore dyObj: {}, ignoreReason:{}", Arrays.stream(cadreTodoListDOArr).map(dy -> dy.getLong("id")).collect(Collectors.toList()), ignoreReason);
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        for (DynamicObject dynamicObject : cadreTodoListDOArr) {
            // ignoreReason is stored as given, null included, and items are saved whatever their
            // previous status.
            dynamicObject.set("operatestatus", CadreTodoListOperateStatus.IGNORE.getCode());
            dynamicObject.set("handler", currUserId);
            dynamicObject.set("handletime", now);
            dynamicObject.set("ignorereason", ignoreReason);
        }
        REPOSITORY.save(cadreTodoListDOArr);
    }

    /**
     * 完成 转交类型的待办，并写入目标管理部门
     */
    @Override
    public void finishTransmitTodo(Map<Long, Long> pid2TargetManageOrg) {
        LOG.info("finishTransmitTodo param:{}", pid2TargetManageOrg);
        if (CollectionUtils.isEmpty(pid2TargetManageOrg)) {
            return;
        }
        DynamicObject[] dynamicObjects = REPOSITORY.query(String.join(",", "operatestatus", "modifytime"
                        , "modifier", "handler", "handletime",
                        "person.personindexid", "targetmanageorg"),
                new QFilter[]{new QFilter("person.personindexid", "in", pid2TargetManageOrg.keySet()),
                        new QFilter("operatestatus", "=", "1"),
                        new QFilter("todotype", "=", "2")});
        LOG.info("CadreTodoList_finishTransmitTodoByPid dynamicObject:{}", Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        if (dynamicObjects.length == 0) {
            return;
        }
        long currUserId = RequestContext.get().getCurrUserId();
        Date date = new Date();
        for (DynamicObject dynamicObject : dynamicObjects) {
            long pid = dynamicObject.getLong("person.personindexid");
            // Every open transmit item of a person gets that person's target org; for example, two
            // items for person 7 mapped to org 30 both get 30.
            dynamicObject.set("targetmanageorg", pid2TargetManageOrg.get(pid));
            dynamicObject.set("operatestatus", "2");
            dynamicObject.set("modifier", currUserId);
            dynamicObject.set("modifytime", date);
            dynamicObject.set("handler", currUserId);
            dynamicObject.set("handletime", date);
        }
        REPOSITORY.save(dynamicObjects);
    }

    /**
     * 查询在待办事项中出现过的管理部门
     */
    @Override
    public List<Long> getUsedManageOrgIdList() {
        // An empty filter array reads manageorg from every to-do row regardless of status;
        // distinct keeps the first occurrence of each id in encounter order.
        DynamicObject[] dynamicObjects = REPOSITORY.queryOriginalArray("manageorg", new QFilter[]{});
        return Arrays.stream(dynamicObjects).map(dy -> dy.getLong("manageorg"))
                .distinct().collect(Collectors.toList());
    }

    /**
     * 按pid失效待处理的cadreTodo，入参为pid列表
     */
    @Override
    public void invalidTodo(List<Long> pidList) {
        LOG.info("cadreTodoList.invalidTodo param_pid:{}", pidList);
        if (CollectionUtils.isEmpty(pidList)) {
            return;
        }
        String selectProperties = String.join(",", "operatestatus",
                "modifytime", "modifier");
        // Loads only the fields the array overload writes, then delegates, so both entry points
        // set the same status and audit fields.
        DynamicObject[] dynamicObjects = REPOSITORY.query(selectProperties, new QFilter[]{
                new QFilter("person.personindexid", "in", pidList),
                new QFilter("operatestatus", "=", "1")});
        // When no open item matches, the call still reaches the overload, which then logs a
        // warning and returns.
        this.invalidTodo(dynamicObjects);
    }

    /**
     * 封装属性
     */
    private void setValue(DynamicObject dynamicObject, String key, Object value) {
        // Sets only keys the entity type declares as properties, so map keys meant for other
        // entities are dropped silently.
        if (dynamicObject.getDynamicObjectType().getProperty(key) != null) {
            dynamicObject.set(key, value);
        }
    }

    /**
     * 完成人员离职类型待办事项
     */
    @Override
    public void finishQuitTodo(List<Long> pidList) {
        LOG.info("CadreTodoList_finishQuitTodo pidList:{}", pidList);
        if (CollectionUtils.isEmpty(pidList)) {
            return;
        }
        DynamicObject[] dynamicObjects = REPOSITORY.query(String.join(",", "operatestatus", "modifytime"
                        , "modifier", "handler", "handletime",
                        "pid"),
                new QFilter[]{new QFilter("person.personindexid", "in", pidList),
                        new QFilter("operatestatus", "=", "1"),
                        new QFilter("todotype", "=", "3")});
        LOG.info("CadreTodoList_finishQuitTodo dynamicObject:{}", Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        if (dynamicObjects.length == 0) {
            return;
        }
        long currUserId = RequestContext.get().getCurrUserId();
        Date date = new Date();
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("operatestatus", "2");
            dynamicObject.set("modifier", currUserId);
            dynamicObject.set("modifytime", date);
            dynamicObject.set("handler", currUserId);
            dynamicObject.set("handletime", date);
        }
        REPOSITORY.save(dynamicObjects);
    }



    @Override
    public void invalidTodo(DynamicObject[] cadreTodoListDOArr) {
        if (cadreTodoListDOArr == null || cadreTodoListDOArr.length == 0) {
            LOG.warn("cadreTodoList.invalidTodo dyObj is empty");
            return;
        }
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        for (DynamicObject dynamicObject : cadreTodoListDOArr) {
            // Status 4 is the same superseded value that create assigns; unlike the finish
            // methods, no handler or handle time is set.
            dynamicObject.set("operatestatus", "4");
            dynamicObject.set("modifytime", now);
            dynamicObject.set("modifier", currUserId);
        }
        REPOSITORY.save(cadreTodoListDOArr);
    }



}
