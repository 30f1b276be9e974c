package kd.sihc.soebs.business.domain.bakcadre;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.template.orgctrl.service.PrintTemplateServiceFactory;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.service.bakcadre.BakCadreAddStrategyBO;
import kd.sdk.sihc.soebs.business.service.bakcadre.IBakCadreAddStrategyService;
import kd.sdk.sihc.soecadm.enums.AddStrategy;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVApplicationService;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataService;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileSnapBO;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.PageUtils;
import kd.sihc.soebs.common.util.SIHCGeneralHisQFilters;

/**
 * 后备干部信息服务类
 *
 */
public class BakCadreFileService {

    private static Log LOG = LogFactory.getLog(BakCadreFileService.class);

    /**
     * Shared helper for the file entity; every query, load and update here goes through it, while
     * getHelper hands out a separate instance.
     */
    private static HRBaseServiceHelper BAKCADREFILE_HELPER = new HRBaseServiceHelper("soebs_bakcadrefile");

    private static final HRBaseServiceHelper PERSON_HELPER = new HRBaseServiceHelper("hrpi_person");

    /**
     * Used only by removeBakCadre to create history snapshots after the exit versions are saved.
     */
    private static final BakCadreFileSnapDomainService bakCadreFileSnapDomainService = ServiceFactory.getService(BakCadreFileSnapDomainService.class);

    /**
     * Used by createBakCadreFile to find the boid of a file that already exists for the same
     * employee.
     */
    private static final BakCadreApplicationService bakCadreApplicationService = ServiceFactory.getService(BakCadreApplicationService.class);

    /**
     * Path of the person index id on the file; the pid filters use it, though
     * queryBakCadreFileByPids writes the same path as a literal.
     */
    public static final String PERSON_PERSONINDEXID = "person.personindexid";

    /**
     * This service and the next are used only on the current-cadre branch of viewCadRecvHandler.
     */
    private static final CadreCVDataService cadreCVDataService = ServiceFactory.getService(CadreCVDataService.class);

    private static final CadreCVApplicationService cadreCVApplicationService = ServiceFactory.getService(CadreCVApplicationService.class);

    /**
     * Supplies the primary employee record that the resume page opens when the person is not a
     * current cadre.
     */
    private static final SihcIHRPIPersonService SihcIHRPIPersonService = ServiceFactory.getService(SihcIHRPIPersonService.class);

    /**
     * Cached instance used by batchCreateBakCadreFile; the other calls resolve
     * BakConfigDomainService again through ServiceFactory.
     */
    private static final BakConfigDomainService bakConfigDomainService = ServiceFactory.getService(BakConfigDomainService.class);

    /**
     * 新增后备档案
     * <p>
     * 1.boid赋值
     * 2.保存版本
     */
    public static Map<String, Object> createBakCadreFile(DynamicObject bakCadre) {
        // The result starts as a failure, so the early return reports issuccess false with no
        // errormessage.
        Map<String, Object> result = new HashMap<>();
        result.put("issuccess", Boolean.FALSE);
        // The strategy service takes a list, so the single record is wrapped in one.
        List<DynamicObject> bakCadres = new ArrayList<>(1);
        bakCadres.add(bakCadre);

        // StdBakCadreAddStrategyService is passed as the default instance; the lambda logs which
        // implementation ran and returns its strategies.
        HRPluginProxy<IBakCadreAddStrategyService> proxy = HRPlugInProxyFactory.create(new StdBakCadreAddStrategyService(), IBakCadreAddStrategyService.class, "kd.sdk.sihc.soebs.business.service.bakcadre.IBakCadreAddStrategyService", null);
        List<List<BakCadreAddStrategyBO>> addStrategryResult = proxy.callReplaceIfPresent(plugin -> {
            LOG.info("IBakCadreAddStrategyService Plugin Name:{}", plugin.getClass().getName());
            return plugin.calculateAddStrategy(bakCadres);
        });
        // 如果策略为空，不新增干部档案
        if (addStrategryResult.size() == 0) {
            return result;
        }
        // Only the first inner list is read, and later only its first element, matching the single
        // record sent in.
        List<BakCadreAddStrategyBO> personAddStrategys = addStrategryResult.get(0);
        // isbakcadre and businessstatus become "1"; validdate, bred and bsed are filled with the
        // current time only when they are empty.
        bakCadre.set("isbakcadre", "1");
        bakCadre.set("businessstatus", "1");
        if (HRStringUtils.isEmpty(bakCadre.getString("validdate"))) {
            bakCadre.set("validdate", new Date());
        }
        // Runs after validdate is defaulted and before boid is set; it stamps creator, modifier,
        // both times and initstatus.
        setSystemProperties(bakCadre);

        if (HRStringUtils.isEmpty(bakCadre.getString("bred"))) {
            bakCadre.set("bred", new Date());
        }
        if (HRStringUtils.isEmpty(bakCadre.getString("bsed"))) {
            bakCadre.set("bsed", new Date());
        }

        // 关联关联档案，设置boid
        Long boid = bakCadreApplicationService.getExistFileBoid(bakCadre.getDynamicObject("employee"));
        // With no existing file for the employee, the record uses its own id as boid and so starts
        // a new chain.
        bakCadre.set("boid", boid != null ? boid : bakCadre.getLong("id"));
        //设置干部状态
        ServiceFactory.getService(BakConfigDomainService.class).handleBakCadreFileWhenCreatFile(bakCadre);
        // 目前是同步插件设置，只有一个结果
        // 设置为版本号
        BakCadreAddStrategyBO ruleBO = personAddStrategys.get(0);
        // ADDVERSION replaces the boid from above with the boid of the cadre the strategy found;
        // if that cadre is null, the boid from above stays. Any other strategy marks the record as
        // the current version.
        if (ruleBO.getStrategy() == AddStrategy.ADDVERSION) {
            DynamicObject existBakCadre = ruleBO.getCadre();
            if (existBakCadre != null) {
                bakCadre.set("boid", existBakCadre.getLong("boid"));
            }
            LOG.info("IBakCadreAddStrategyService {} AddStrategry:ADD Version", bakCadre.getDynamicObject("person").getLong("id"));
        } else {
            bakCadre.set("iscurrentversion", "1");
            LOG.info("IBakCadreAddStrategyService {} AddStrategry:NEW", bakCadre.getDynamicObject("person").getLong("id"));
        }
        // The string code "200" means success; any other code copies the error message, and
        // exceptions are caught and logged, so the caller always gets the map back.
        try {
            HisResponse<VersionChangeRespData> response = invokeHisVersionService(new DynamicObject[]{bakCadre});
            if (response.getCode().equals("200")) {
                result.put("issuccess", Boolean.TRUE);
            } else {
                result.put("issuccess", Boolean.FALSE);
                result.put("errormessage", response.getErrorMessage());
            }
        } catch (Exception exception) {
            result.put("issuccess", Boolean.FALSE);
            result.put("errormessage", exception.getMessage());
            LOG.error("IBakCadreAddStrategyService Exception {}", exception.getMessage());
        }
        return result;
    }

    /**
     * 批量创建后备档案
     */
    public static Map<Long, Long> batchCreateBakCadreFile(List<DynamicObject> bakCadres, List<DynamicObject> bakPeroids) {
        // Maps person.id to the id of the file created for that person.
        Map<Long, Long> bakCadreIdMap = new HashMap<>(bakCadres.size());
        HRPluginProxy<IBakCadreAddStrategyService> proxy = HRPlugInProxyFactory.create(new StdBakCadreAddStrategyService(), IBakCadreAddStrategyService.class, "kd.sdk.sihc.soebs.business.service.bakcadre.IBakCadreAddStrategyService", null);
        List<List<BakCadreAddStrategyBO>> addStrategryResult = proxy.callReplaceIfPresent(plugin -> {
            LOG.info("IBakCadreAddStrategyService Plugin Name:{}", plugin.getClass().getName());
            return plugin.calculateAddStrategy(bakCadres);
        });
        // Strategies are keyed by person id; if two share a person id, the later one wins.
        List<BakCadreAddStrategyBO> personAddStrategys = addStrategryResult.get(0);
        Map<Long, BakCadreAddStrategyBO> strategyMap = new HashMap<>(personAddStrategys.size());
        personAddStrategys.forEach(strategy -> {
            strategyMap.put(strategy.getPersonId(), strategy);
        });
        // Collects distinct managing org ids for one config query, e.g. orgs 10, 10, 20 give [10,
        // 20].
        List<Long> manageOrgs = new ArrayList<>(8);
        bakCadres.forEach(bakCadre -> {
            if (!manageOrgs.contains(bakCadre.getLong("manageorg.id"))) {
                manageOrgs.add((Long) bakCadre.getLong("manageorg.id"));
            }
        });
        // Quit configuration rows keyed by org id; orgs without a row get no term or reminder
        // values.
        Map<Long, DynamicObject> orgRuleMapping = ServiceFactory.getService(BakConfigDomainService.class).queryBakQuitConfig(manageOrgs);
        bakCadres.forEach(bakCadre -> {
            bakCadre.set("isbakcadre", "1");
            bakCadre.set("businessstatus", "1");
            if (HRStringUtils.isEmpty(bakCadre.getString("validdate"))) {
                bakCadre.set("validdate", new Date());
            }
            setSystemProperties(bakCadre);
            if (HRStringUtils.isEmpty(bakCadre.getString("bred"))) {
                bakCadre.set("bred", new Date());
            }
            if (HRStringUtils.isEmpty(bakCadre.getString("bsed"))) {
                bakCadre.set("bsed", new Date());
            }
            // Each record's strategy is looked up by its person.id.
            BakCadreAddStrategyBO ruleBO = strategyMap.get(bakCadre.getLong("person.id"));
            if (ruleBO.getStrategy() == AddStrategy.ADDVERSION) {
                DynamicObject existBakCadre = ruleBO.getCadre();
                // Unlike the single path, boid does not come from getExistFileBoid; it is the
                // found cadre's boid, or else the record's own id.
                bakCadre.set("boid", existBakCadre != null ? existBakCadre.getLong("boid") : bakCadre.getLong("id"));
                LOG.info("IBakCadreAddStrategyService {} AddStrategry:ADD Version", bakCadre.getDynamicObject("person").getLong("id"));
            } else {
                bakCadre.set("iscurrentversion", "1");
                LOG.info("IBakCadreAddStrategyService {} AddStrategry:NEW", bakCadre.getDynamicObject("person").getLong("id"));
            }
            // 数据来源于 人员联动
            bakCadre.set("initdatasource", 3);
            //设置拟退管期限和提醒日期
            DynamicObject rule = orgRuleMapping.get(bakCadre.getLong("manageorg.id"));
            if (rule != null) {
                // Passes the org's trainperiod and reminderdays so the term and reminder fields
                // are derived per record.
                ServiceFactory.getService(BakConfigDomainService.class).setFileExpProperty(bakCadre, rule.getInt("trainperiod"), rule.getInt("reminderdays"));
            }
        });

        // Runs once on the whole batch, after every per-record field is set, together with the
        // supplied periods.
        bakConfigDomainService.handleBakCadreFileWhenCreatFileForMulit(bakCadres, bakPeroids);

        // One history call saves every record together.
        invokeHisVersionService(bakCadres.toArray(new DynamicObject[0]));
        bakCadres.forEach(bakCadre -> {
            // Ids are read after the save; a person appearing twice keeps the id of the last
            // record.
            bakCadreIdMap.put(bakCadre.getLong("person.id"), bakCadre.getLong("id"));
        });
        return bakCadreIdMap;
    }

    /**
     * 根据人员 pid 查询当前版本的后备干部档案，按 pid 返回 map
     */
    public static Map<Long, DynamicObject> queryBakCadreFileByPids(List<Long> pids) {
        // Filters only on pid and current version, not businessstatus, so exited files are
        // returned too; for a pid with several rows, the last one read wins.
        QFilter personFilter = new QFilter("person.personindexid", "in", pids);
        String selectProps = "id,boid,filestatus,person.id,person.personindexid,datastatus,businessstatus";
        // query loads only the listed properties, not the full object.
        DynamicObject[] bakCadres = BAKCADREFILE_HELPER.query(selectProps, new QFilter[]{personFilter, SIHCGeneralHisQFilters.CURRENTVERSION});
        Map<Long, DynamicObject> result = new HashMap<>(bakCadres.length);
        Arrays.asList(bakCadres).forEach(bakCadre -> {
            result.put(bakCadre.getLong("person.personindexid"), bakCadre);
        });
        return result;
    }


    /**
     * 按员工 id 查询有效的后备干部档案
     */
    public static DynamicObject[] queryEffectBakCadreFileByPerson(Long employeeId) {
        // All four filters must hold: this employee, current version, datastatus "1" and
        // businessstatus "1".
        QFilter employeeFilter = new QFilter("employee", "=", employeeId);
        QFilter fileStatus = new QFilter("businessstatus", "=", "1");
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter effectFilter = new QFilter("datastatus", "=", "1");
        String selectProps = "id,boid,filestatus,person.id,employee,datastatus,businessstatus";
        return BAKCADREFILE_HELPER.query(selectProps, new QFilter[]{employeeFilter, currentFilter, effectFilter, fileStatus});
    }

    /**
     * 按员工 id 批量查询有效的后备干部档案
     */
    public static DynamicObject[] queryEffectBakCadreFileByPerson(List<Long> employeeIds) {
        // Same four conditions as the single-employee overload, matched against a list of employee
        // ids.
        QFilter employeeFilter = new QFilter("employee", "in", employeeIds);
        QFilter fileStatus = new QFilter("businessstatus", "=", "1");
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter effectFilter = new QFilter("datastatus", "=", "1");
        String selectProps = "id,boid,filestatus,person.id,employee,datastatus,businessstatus";
        return BAKCADREFILE_HELPER.query(selectProps, new QFilter[]{employeeFilter, currentFilter, effectFilter, fileStatus});
    }

    /**
     * 按人员 pid 查询有效的后备干部档案
     */
    public static DynamicObject[] queryEffectBakCadreFileByPid(Long pid) {
        // Same conditions as the employee queries, keyed by person index id instead.
        QFilter fidFilter = new QFilter(PERSON_PERSONINDEXID, "=", pid);
        QFilter fileStatus = new QFilter("businessstatus", "=", "1");
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter effectFilter = new QFilter("datastatus", "=", "1");
        String selectProps = "id,boid,filestatus,person.id,employee,datastatus,businessstatus";
        return BAKCADREFILE_HELPER.query(selectProps, new QFilter[]{fidFilter, currentFilter, effectFilter, fileStatus});
    }


    /**
     * 按人员 pid 加载有效的后备干部档案
     */
    public static DynamicObject queryBakCadreFileByPerson(Long personindexid) {
        LOG.info("queryBakCadreFileByPerson start");
        QFilter personPidFilter = new QFilter(PERSON_PERSONINDEXID, "=", personindexid);
        QFilter fileStatus = new QFilter("businessstatus", "=", "1");
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter effectFilter = new QFilter("datastatus", "=", "1");
        // Loads the full object rather than selected fields; the result is a single record.
        DynamicObject bakCadre = BAKCADREFILE_HELPER.loadDynamicObject(new QFilter[]{personPidFilter, currentFilter, effectFilter, fileStatus});
        LOG.info("queryBakCadreFileByPerson end");
        return bakCadre;

    }

    /**
     * 按人员 pid 批量加载有效的后备干部档案
     */
    public static DynamicObject[] queryEffectedBakCadreFileByPids(List<Long> pids) {
        LOG.info("queryBakCadreFileByPersons start");
        QFilter personpidFilter = new QFilter(PERSON_PERSONINDEXID, "in", pids);
        QFilter fileStatus = new QFilter("businessstatus", "=", "1");
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter effectFilter = new QFilter("datastatus", "=", "1");
        // Batch form of the load above, returning full objects for every matching pid.
        DynamicObject[] bakCadres = BAKCADREFILE_HELPER.loadDynamicObjectArray(new QFilter[]{personpidFilter, currentFilter, effectFilter, fileStatus});
        LOG.info("queryBakCadreFileByPersons end");
        return bakCadres;

    }

    /**
     * Shared by both create paths and by removal; creator and modifier are both the current user.
     */
    private static void setSystemProperties(DynamicObject cadre) {
        RequestContext context = RequestContext.get();
        cadre.set("createtime", new Date());
        cadre.set("creator", context.getCurrUserId());
        cadre.set("modifytime", new Date());
        cadre.set("modifier", context.getCurrUserId());
        // 数据来源于 页面维护
        if (HRStringUtils.isEmpty(cadre.getString("initdatasource"))) {
            // The default "0" applies only when the field is empty, so a value set earlier is
            // kept.
            cadre.set("initdatasource", "0");
        }
        // 数据初始化状态为已发布
        cadre.set("initstatus", "2");
    }

    /**
     * Entity number is taken from the first element, so the array must be non-empty and hold one
     * entity type.
     */
    private static HisResponse<VersionChangeRespData> invokeHisVersionService(DynamicObject[] bakCadres) {
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        hisVersionParamBo.setHisDyns(bakCadres);
        // Saves as SAVE_VERSION in an atomic transaction that takes effect immediately, with no
        // event id.
        hisVersionParamBo.setEffImmediately(true);
        hisVersionParamBo.setAtomicTrans(true);
        hisVersionParamBo.setEntityNumber(bakCadres[0].getDataEntityType().getName());
        hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
        hisVersionParamBo.setEventId(null);
        return HisModelController.getInstance().hisVersionChange(hisVersionParamBo);
    }

    /**
     * Compares calendar days only. If the start day is today, the result is now; a record started
     * three days earlier gets now minus one day.
     */
    private static Date computeIneffectDate(Date now, Date startDate) {
        String nowStr = HRDateTimeUtils.format(now, "yyyy-MM-dd");
        String startStr = HRDateTimeUtils.format(startDate, "yyyy-MM-dd");
        if (nowStr.equals(startStr)) {
            return now;
        }
        return HRDateTimeUtils.addDay(now, -1);
    }

    /**
     * 退出后备干部
     * 为当前有效的档案生成退出版本，然后关闭培养期、记录退出、生成快照并关闭待办
     */
    public static void removeBakCadre(List<Long> bakcadreIds, DynamicObject exitType, String appSituation, String reason) {
        // 只有当前有效的可以退办
        QFilter bakcadreFilter = new QFilter("id", "in", bakcadreIds);
        // Only records that are both the current version and effective are processed; other ids
        // passed in are skipped here.
        DynamicObject[] effectBakCadres = BAKCADREFILE_HELPER.loadDynamicObjectArray(new QFilter[]{bakcadreFilter, SIHCGeneralHisQFilters.CURRENTVERSION, SIHCGeneralHisQFilters.EFFECTED});
        List<Long> personIds = new ArrayList<>(effectBakCadres.length);
        List<Long> pids = new ArrayList<>(effectBakCadres.length);
        Arrays.asList(effectBakCadres).forEach(bakCadre -> {
            personIds.add(bakCadre.getDynamicObject("person").getLong("id"));
            pids.add(bakCadre.getDynamicObject("person").getLong("personindexid"));

            // The clone has a new id and a cleared sourcevid, so it is saved as a new version
            // rather than overwriting the loaded row.
            DynamicObject newversionBakCadre = (DynamicObject) cloneDataForHisModel(bakCadre);
            setSystemProperties(newversionBakCadre);
            // The exit version sets bsed to now, clears bsled, sets businessstatus "-1" and
            // isbakcadre "0", and records the invalid and exit dates.
            newversionBakCadre.set("bsed", new Date());
            newversionBakCadre.set("bsled", null);
            newversionBakCadre.set("businessstatus", "-1");
            newversionBakCadre.set("isbakcadre", "0");
            newversionBakCadre.set("invaliddate", computeIneffectDate(new Date(), bakCadre.getDate("validdate")));
            newversionBakCadre.set("bakexitdate", new Date());
            // Each record is saved by its own history call inside the loop, not as one batch.
            invokeHisVersionService(new DynamicObject[]{newversionBakCadre});
        });

        //启动历史信息快照
        Map<Long, CadreFileSnapBO> infoMap = new HashMap<>(16);
        // Snapshot info is built for every id passed in, not only the effective ones; exitType
        // must be non-null because its id is read here.
        for (Long bakCadreId : bakcadreIds) {
            CadreFileSnapBO cadreFileSnapBO = new CadreFileSnapBO();
            cadreFileSnapBO.setCreateSource("2");
            cadreFileSnapBO.setQuitReason(reason);
            cadreFileSnapBO.setQuitTypeId(exitType.getLong("id"));
            infoMap.put(bakCadreId, cadreFileSnapBO);
        }
        BakCadrePeroidService.closeBakCadrePeroid(personIds, appSituation);
        BakCadreRecordService.batchSaveRemoveRec(Arrays.asList(effectBakCadres), exitType, appSituation, reason);
        bakCadreFileSnapDomainService.doCreateCadreFileSnap(Arrays.asList(effectBakCadres), infoMap, appSituation);

        // 关闭代办
        BakCadreTodoListDomainService.getInstance().finishTodo(pids, exitType, appSituation);
    }

    public static DynamicObject[] queryByIds(String prop, List<Long> ids) {

        // No version or status filter, so every version with a matching id comes back, holding
        // only the properties named in prop.
        return BAKCADREFILE_HELPER.query(prop, new QFilter[]{new QFilter("id", "in", ids)});

    }

    /**
     * 克隆后备档案对象，用于生成后备干部版本
     */
    private static DynamicObject cloneDataForHisModel(DynamicObject dynamicObject) {

        // The clone starts empty from the same entity type and then receives the source's values.
        String entityName = dynamicObject.getDataEntityType().getName();
        DynamicObject clone = new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(dynamicObject, clone, true);
        clone.set("sourcevid", null);
        clone.set("id", ORM.create().genLongId(entityName));
        return clone;
    }

    /**
     * 通过id获取后备干部档案信息
     */
    public static DynamicObject getBakcadreFileById(long id) {
        // Loads by id alone, whatever the version or status.
        return BAKCADREFILE_HELPER.loadDynamicObject(new QFilter("id", "=", id));
    }

    /**
     * 方法描述：【后备干部列表】查看简历处理
     */
    public static void viewCadRecvHandler(IFormView bakCadreListView, long bakCadreFileId) {

        //获取后备干部档案信息
        DynamicObject bakCadreFile = BAKCADREFILE_HELPER.loadDynamicObject(new QFilter("id", "=", bakCadreFileId)
                .and(SIHCGeneralHisQFilters.CURRENTVERSION)
                .and(SIHCGeneralHisQFilters.EFFECTED));
        // A missing record means it is no longer the current effective version, so the user is
        // asked to refresh.
        if (HRObjectUtils.isEmpty(bakCadreFile)) {
            String msg = ResManager.loadKDString("数据已发生变化，请刷新后重试。", "BakCadreFileService_2", "sihc-soebs-business", new Object[0]);
            bakCadreListView.showTipNotification(msg);
            return;
        }

        String businessStatus = bakCadreFile.getString("businessstatus");
        Date exitDate = bakCadreFile.getDate("bakexitdate");
        // The exit counts only once the exit date is at or before now; a future exit date still
        // allows viewing.
        boolean isExit = Objects.nonNull(exitDate) && exitDate.compareTo(new Date()) <= 0;
        if (!"1".equals(businessStatus) || isExit) {
            bakCadreListView.showTipNotification(ResManager.loadKDString("已不是您当前管理的在任干部。", "BakCadreFileService_3", "sihc-soebs-business", new Object[0]));
            return;
        }

        // The file's employee must be set; its id drives both cadre lookups.
        long employeeId = bakCadreFile.getDynamicObject("employee").getLong("id");
        boolean isActive = CadreInfoConsumerHelper.isCadreOrNot(employeeId);
        DynamicObject[] cadreByEmployeeIdsEffects = CadreInfoConsumerHelper.getCadreByEmployeeIdsEffect(Lists.newArrayList(employeeId));
        // Current cadres take priority: the first effective cadre row's id is used to save or
        // update the CV, which is then previewed with its resumeviewconf.
        if (isActive && HRArrayUtils.isNotEmpty(cadreByEmployeeIdsEffects)) {
            //判断当前人员是否在任，优先走现任干部
            DynamicObject cadreByEmployeeIdsEffect = cadreByEmployeeIdsEffects[0];
            long fileId = cadreByEmployeeIdsEffect.getLong("id");
            DynamicObject cadRecv = (DynamicObject) cadreCVDataService.saveOrUpdateCadreCV(fileId);
            cadreCVApplicationService.preview(bakCadreListView, (Long) cadRecv.getPkValue(), cadRecv.getString("resumeviewconf"));
        } else {
            //获取当前用户有权限的履历打印模板
            List<Map<String, Object>> entityPrtTplList = PrintTemplateServiceFactory.getService().getUserPermPrintTemplateList("hspm_erfilequery");
            // The fallback page needs a print template the user may use on hspm_erfilequery;
            // without one it stops with a tip.
            if (HRCollUtil.isEmpty(entityPrtTplList)) {
                String msg = ResManager.loadKDString("没有启用的员工履历打印模板，请调整。", "BakCadreFileService_0", "sihc-soebs-business", new Object[0]);
                bakCadreListView.showTipNotification(msg);
                return;
            }

            //查看履历
            DynamicObject primaryErmanfFile = SihcIHRPIPersonService.getPrimaryErmanFileWithOutEnable(employeeId);
            if (!HRObjectUtils.isEmpty(primaryErmanfFile)) {
                FormShowParameter showParameter = new FormShowParameter();
                // Opens soebs_viewemprecvtpl in a new main tab, titled with the person's name and
                // given the record key as hspm_ermanfile.
                showParameter.setFormId("soebs_viewemprecvtpl");
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                DynamicObject person = bakCadreFile.getDynamicObject("person");
                String caption = String.format(Locale.ROOT, ResManager.loadKDString("查看履历-%s", "BakCadreFileService_1", "sihc-soebs-business", new Object[0]), person.getString("name"));
                showParameter.setCaption(caption);
                Object ermanfFilePkValue = primaryErmanfFile.getPkValue();
                showParameter.setCustomParam("hspm_ermanfile", ermanfFilePkValue);
                // The page id is built from the record key, the app, the form and the list's root
                // page id.
                showParameter.setPageId(PageUtils.getPageId(String.valueOf(ermanfFilePkValue), "soebs",
                        "soebs_viewemprecvtpl", bakCadreListView.getFormShowParameter().getRootPageId()));
                bakCadreListView.showForm(showParameter);
            } else {
                String msg = ResManager.loadKDString("未获取到人员主任职的档案信息。", "BakCadreFileService_3", "sihc-soebs-business", new Object[0]);
                bakCadreListView.showTipNotification(msg);
            }
        }
    }


    public static void updateBakcadreFile(DynamicObject[] arr) {
        // Writes the given records back through the shared helper with no version handling.
        BAKCADREFILE_HELPER.update(arr);
    }

    public static DynamicObject queryPersonDyn(Long personId) {
        // Loads one person from hrpi_person by primary key.
        return PERSON_HELPER.loadSingle(personId);
    }

    /*
     * 方法实现说明：工厂
     *
     * */
    public static HRBaseServiceHelper getHelper() {
        // Returns a new helper on each call instead of the shared static one.
        return new HRBaseServiceHelper("soebs_bakcadrefile");
    }
}
