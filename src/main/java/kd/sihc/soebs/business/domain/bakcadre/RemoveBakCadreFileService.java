/*
 * Retires reserve-cadre files named by a removal application. For each current, effective file it
 * saves a new history version marked as exited, closes the person's open reserve periods, writes
 * an exit record, moves the application's attachments onto that record, saves snapshots, and
 * closes open to-do items. Entry data is held in maps keyed by the cadre file id (exit date,
 * application situation, exit type, reason), and every step reads from them. The ids of the saved
 * exit records are put in a distributed cache under a prefix plus the cadre file id, and the
 * attachment step reads them back, so records must be saved before attachments move. Other methods
 * set or clear the link between files or to-dos and an application on save, submit, delete or a
 * future exit date, and open the application forms.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.service.cadre.CadreFileSnapDataBo;
import kd.sihc.soebs.business.application.service.cadre.CadreFileSnapHisBO;
import kd.sihc.soebs.business.common.utils.AttachmentTransferUtils;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileSnapBO;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.DateUtils;
import kd.sihc.soebs.common.util.SIHCGeneralHisQFilters;

import org.apache.commons.lang3.ArrayUtils;

public class RemoveBakCadreFileService {
    private static final Log LOG = LogFactory.getLog(RemoveBakCadreFileService.class);
    /**
     * Helpers for the cadre file and removal application entities; both are reused by the
     * retirement flow and by the link-maintenance methods further down.
     */
    private static final HRBaseServiceHelper BAKCADREFILE_HELPER = new HRBaseServiceHelper("soebs_bakcadrefile");
    private static final HRBaseServiceHelper REMOVEBAKAPPLY_HELPER = new HRBaseServiceHelper("soebs_removebakapply");
    /**
     * Supplies the snapshot entity keys, their group keys and sub-entity queries used when
     * snapshot history is assembled.
     */
    private static final  BakCadreFileSnapDomainService bakCadreFileSnapDomainService = ServiceFactory.getService(BakCadreFileSnapDomainService.class);

    /**
     * Field path from a cadre file or to-do to the person's index id; used both as a query filter
     * and as a grouping key.
     */
    public static final String PERSON_PERSONINDEXID = "person.personindexid";
    private static final HRBaseServiceHelper BAKCADREPEROID_HELPER = new HRBaseServiceHelper("soecs_bakcadreperiod");

    private static final HRBaseServiceHelper BAKCADRERECORED_HELPER = new HRBaseServiceHelper("soecs_bacrecord");
    /**
     * Helper for the to-do list; only rows whose operatestatus is "1" are loaded for closing or
     * unlinking.
     */
    private static final HRBaseServiceHelper REPOSITORY = new HRBaseServiceHelper("soebs_bakcadretodolist");
    private static final HRBaseServiceHelper BAKCADRE_FILE_SNAP_HELP = HRBaseServiceHelper.create("soebs_bakcadrefilesnap");
    private static final HRBaseServiceHelper BAKCADRE_PERIOD_HELP = HRBaseServiceHelper.create("soecs_bakcadreperiod");
    /**
     * Entity keys whose snapshot data is assembled as main entities; every other key with a group
     * key goes through assembleSubEntities.
     */
    private static final ImmutableSet<String> CADRE_FILE_MODEL_FIELD = ImmutableSet.of("hrpi_person", "soebs_bakcadrefile");
    /**
     * Shared across requests and nodes: removeBakCadre stores the new exit record id per cadre
     * file here, and handleAttachment reads it to find the record that should receive the
     * attachments.
     */
    private static final DistributeSessionlessCache removeRecCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(RemoveBakCadreFileService.class.getName());
    /**
     * Prefix of the cache key; a file with id 1001 is stored under "removeBakCadreId_1001".
     */
    private static final String REMOVEBAK_CACHE_KEY = "removeBakCadreId_";

    /**
     * Retires the files listed in the entries of one removal application, in this order: new file
     * versions, period closing, exit records, cached record ids, attachment transfer, snapshots,
     * then to-do closing. Entry data is keyed by "bakcadre.id", so if two entries name the same
     * file, the later one's values win in every map.
     */
    public static void removeBakCadre(DynamicObject removeApproval, List<DynamicObject> removeApprovalsEntrty) {
        List<Long> bakcadreIds = removeApprovalsEntrty.stream().map(dynamicObject -> dynamicObject.getLong("bakcadre.id"))
                .collect(Collectors.toList());
        Map<Long, Date> exitDate = new HashMap<>(removeApprovalsEntrty.size());
        Map<Long, String> appSituation = new HashMap<>(removeApprovalsEntrty.size());
        Map<Long, DynamicObject> exitType = new HashMap<>(removeApprovalsEntrty.size());
        Map<Long, String> reason = new HashMap<>(removeApprovalsEntrty.size());
        removeApprovalsEntrty.forEach(dynamicObject -> {
            exitDate.put(dynamicObject.getLong("bakcadre.id"), dynamicObject.getDate("bakexitdate"));
            appSituation.put(dynamicObject.getLong("bakcadre.id"),dynamicObject.getString("appsituation"));
            exitType.put(dynamicObject.getLong("bakcadre.id"),dynamicObject.getDynamicObject("exittype"));
            reason.put(dynamicObject.getLong("bakcadre.id"),dynamicObject.getString("reason"));
        });


        // Only the current, effective version of each requested file is loaded; an id with no such
        // version is left out of versioning, period closing, records and snapshots, though it
        // still gets a snapshot BO below.
        QFilter bakcadreFilter = new QFilter("id", QCP.in, bakcadreIds);
        DynamicObject[] effectBakCadres = BAKCADREFILE_HELPER.loadDynamicObjectArray(new QFilter[]{bakcadreFilter, SIHCGeneralHisQFilters.CURRENTVERSION, SIHCGeneralHisQFilters.EFFECTED});
        // personIds maps person id to cadre file id and pids maps person index id to cadre file
        // id, so later steps that start from a person can reach the entry data keyed by the file.
        Map<Long, Long> personIds = new HashMap<>(effectBakCadres.length);
        Map<Long, Long> pids = new HashMap<>(effectBakCadres.length);

        Arrays.asList(effectBakCadres).forEach(bakCadre -> {
            personIds.put(bakCadre.getDynamicObject("person").getLong("id"), bakCadre.getLong("id"));
            pids.put(bakCadre.getDynamicObject("person").getLong("personindexid"), bakCadre.getLong("id"));
            // The clone has a fresh id and no sourcevid, so the history service stores it as a new
            // version while the loaded object keeps its old values for the snapshot step.
            DynamicObject newversionBakCadre = cloneDataForHisModel(bakCadre);
            setSystemProperties(newversionBakCadre);
            // The new version starts on the entry's exit date; an entry with no date falls back to
            // the current time.
            if(exitDate.get(bakCadre.getLong("id"))!=null){
                newversionBakCadre.set("bsed", exitDate.get(bakCadre.getLong("id")));
            }else{
                newversionBakCadre.set("bsed", new Date());
            }
            newversionBakCadre.set("businessstatus", "-1");
            newversionBakCadre.set("isbakcadre", "0");
            // The previous validity ends the day before the exit, unless the exit is on the same
            // calendar day as validdate; with no exit date the current time stands in for it.
            if (exitDate.get(bakCadre.getLong("id"))!=null){
                newversionBakCadre.set("invaliddate", computeIneffectDate(exitDate.get(bakCadre.getLong("id")), bakCadre.getDate("validdate")));
            }else{
                newversionBakCadre.set("invaliddate", computeIneffectDate(new Date(), bakCadre.getDate("validdate")));
            }
            // bakexitdate follows the same rule as bsed, so both hold the same date for a given
            // file.
            if(exitDate.get(bakCadre.getLong("id"))!=null){
                newversionBakCadre.set("bakexitdate",exitDate.get(bakCadre.getLong("id")));
            }else{
                newversionBakCadre.set("bakexitdate",new Date());
            }
            // The new version keeps the bill number and id of the application that retired it.
            newversionBakCadre.set("removebakapply",removeApproval.getString("billno"));
            newversionBakCadre.set("removebakappid",removeApproval.getLong("id"));
            // Each file is saved in its own history call rather than as one batch, so a failure on
            // a later file leaves earlier files already versioned.
            invokeHisVersionService(new DynamicObject[]{newversionBakCadre});
        });

        //获取传入的场景数据
        Map<Long, CadreFileSnapBO> infoMap = new HashMap<>(16);
        // Builds one snapshot BO for every requested id, not only for the loaded files; a null in
        // any map leaves that BO field unset.
        for (Long bakCadreId : bakcadreIds) {
            CadreFileSnapBO cadreFileSnapBO = new CadreFileSnapBO();
            cadreFileSnapBO.setCreateSource("2");

            if (reason.get(bakCadreId) != null) {
                cadreFileSnapBO.setQuitReason(reason.get(bakCadreId));
            }
            if (exitType.get(bakCadreId) != null) {
                cadreFileSnapBO.setQuitTypeId(exitType.get(bakCadreId).getLong("id"));
            }
            if (exitDate.get(bakCadreId) != null) {
                cadreFileSnapBO.setExitDate(exitDate.get(bakCadreId));
            }
            if (appSituation.get(bakCadreId) != null) {
                cadreFileSnapBO.setAppSituation(appSituation.get(bakCadreId));
            }
            infoMap.put(bakCadreId, cadreFileSnapBO);

        }

        // Periods are closed using the same exit dates and application situations as the file
        // versions.
        closeBakCadrePeroid(personIds, appSituation,exitDate);
        // The response is null when no files were loaded; otherwise each new record is cached
        // under its cadre file id so handleAttachment can find it.
        HisResponse<VersionChangeRespData> removeRec = batchSaveRemoveRec(Arrays.asList(effectBakCadres), exitType, appSituation, reason,exitDate);
        if (removeRec != null){
            DynamicObject[] newDynamicObjects = removeRec.getData().getNewDynamicObjects();
            for (DynamicObject newDynamicObject : newDynamicObjects) {
                removeRecCache.put(REMOVEBAK_CACHE_KEY + newDynamicObject.getLong("bakcadre"),newDynamicObject.getPkValue().toString());
            }

        }
        // Attachment transfer runs in a new transaction of its own; on any exception that
        // transaction is marked for rollback and the exception is rethrown, so snapshots and to-do
        // closing are not reached.
        try (TXHandle saveRemoveBakAttachmentHandle = TX.requiresNew("saveRemoveBakAttachment")){
            try {
                handleAttachment(removeApproval,removeApprovalsEntrty);
            }catch (Exception exception){
                saveRemoveBakAttachmentHandle.markRollback();
                throw exception;
            }
        }

        // Snapshots are built from the loaded objects, which still hold the values from before the
        // exit was applied.
        doCreateCadreFileSnap(Arrays.asList(effectBakCadres), infoMap);
        // To-dos are found through person index ids and stamped with this application's bill
        // number and id.
        finishTodo(pids, exitType, appSituation,removeApproval.getString("billno"),removeApproval.getLong("id"));
    }

    /**
     * 按档案上已关联的退出申请单执行退出，新版本清空bsled
     * @param bakcadreList
     */
    public static void removeBakCadre(List<DynamicObject> bakcadreList) {
        // Takes files that are already loaded and finds their data through the removal
        // applications each file is linked to by removebakappid, then keeps only the entries that
        // name one of these files.
        List<Long> bakcadreIds = bakcadreList.stream().map(dynamicObject -> dynamicObject.getLong("id"))
                .collect(Collectors.toList());
        Map<Long, Date> exitDateMap = new HashMap<>(bakcadreIds.size());
        Map<Long, String> appSituationMap = new HashMap<>(bakcadreIds.size());
        Map<Long, DynamicObject> exitTypeMap = new HashMap<>(bakcadreIds.size());
        Map<Long, String> reasonMap = new HashMap<>(bakcadreIds.size());

        List<Long> removebakappid = bakcadreList.stream().map(dynamicObject -> dynamicObject.getLong("removebakappid"))
                .collect(Collectors.toList());
        // An application may hold entries for other files too; the filter below drops those so the
        // maps contain only the given files.
        DynamicObject[] removeApproval = REMOVEBAKAPPLY_HELPER.loadDynamicObjectArray(new QFilter("id", QCP.in, removebakappid).toArray());
        List<DynamicObject> removeApprovalsEntrty = Arrays.stream(removeApproval).flatMap(dynamicObject -> dynamicObject.getDynamicObjectCollection("entryentity").stream())
                .filter(dynamicObject -> bakcadreIds.contains(dynamicObject.getLong("bakcadre.id")))
                .collect(Collectors.toList());
        removeApprovalsEntrty.forEach(dynamicObject -> {
            exitDateMap.put(dynamicObject.getLong("bakcadre.id"), dynamicObject.getDate("bakexitdate"));
            appSituationMap.put(dynamicObject.getLong("bakcadre.id"),dynamicObject.getString("appsituation"));
            exitTypeMap.put(dynamicObject.getLong("bakcadre.id"),dynamicObject.getDynamicObject("exittype"));
            reasonMap.put(dynamicObject.getLong("bakcadre.id"),dynamicObject.getString("reason"));
        });

        // The given objects are used as loaded; no reload filters them to current, effective
        // versions.
        DynamicObject[] effectBakCadres = new DynamicObject[bakcadreList.size()];
        bakcadreList.toArray(effectBakCadres);
        Map<Long, Long> personIds = new HashMap<>(effectBakCadres.length);
        Arrays.asList(effectBakCadres).forEach(bakCadre -> {
            personIds.put(bakCadre.getDynamicObject("person").getLong("id"), bakCadre.getLong("id"));
            DynamicObject newversionBakCadre = cloneDataForHisModel(bakCadre);
            setSystemProperties(newversionBakCadre);
            if(exitDateMap.get(bakCadre.getLong("id"))!=null){
                newversionBakCadre.set("bsed", exitDateMap.get(bakCadre.getLong("id")));
            }else{
                newversionBakCadre.set("bsed", new Date());
            }
            newversionBakCadre.set("businessstatus", "-1");
            newversionBakCadre.set("isbakcadre","0");
            // Unlike the entry-based overload, this one clears bsled on the new version and does
            // not set removebakapply or removebakappid on it.
            newversionBakCadre.set("bsled",null);
            if (exitDateMap.get(bakCadre.getLong("id"))!=null){
                newversionBakCadre.set("invaliddate", computeIneffectDate(exitDateMap.get(bakCadre.getLong("id")), bakCadre.getDate("validdate")));
            }else{
                newversionBakCadre.set("invaliddate", computeIneffectDate(new Date(), bakCadre.getDate("validdate")));
            }
            invokeHisVersionService(new DynamicObject[]{newversionBakCadre});
        });

        //获取传入的场景数据
        Map<Long, CadreFileSnapBO> infoMap = new HashMap<>(16);
        for (Long bakCadreId : bakcadreIds) {
            CadreFileSnapBO cadreFileSnapBO = new CadreFileSnapBO();
            cadreFileSnapBO.setCreateSource("2");

            if (reasonMap.get(bakCadreId) != null) {
                cadreFileSnapBO.setQuitReason(reasonMap.get(bakCadreId));
            }
            if (exitTypeMap.get(bakCadreId) != null) {
                cadreFileSnapBO.setQuitTypeId(exitTypeMap.get(bakCadreId).getLong("id"));
            }
            if (exitDateMap.get(bakCadreId) != null) {
                cadreFileSnapBO.setExitDate(exitDateMap.get(bakCadreId));
            }
            if (appSituationMap.get(bakCadreId) != null) {
                cadreFileSnapBO.setAppSituation(appSituationMap.get(bakCadreId));
            }
            infoMap.put(bakCadreId, cadreFileSnapBO);

        }

        // The remaining steps repeat the entry-based overload, except that attachment transfer is
        // not wrapped in a new transaction and no to-dos are closed.
        closeBakCadrePeroid(personIds, appSituationMap,exitDateMap);
        HisResponse<VersionChangeRespData> removeRec = batchSaveRemoveRec(Arrays.asList(effectBakCadres), exitTypeMap, appSituationMap, reasonMap,exitDateMap);
        if (removeRec != null){
            DynamicObject[] newDynamicObjects = removeRec.getData().getNewDynamicObjects();
            for (DynamicObject newDynamicObject : newDynamicObjects) {
                removeRecCache.put(REMOVEBAK_CACHE_KEY + newDynamicObject.getLong("bakcadre"),newDynamicObject.getPkValue().toString());
            }
        }
        // Uses the array overload so each file's attachments come from the application whose
        // entries actually name it.
        handleAttachment(removeApproval,removeApprovalsEntrty);
        doCreateCadreFileSnap(Arrays.asList(effectBakCadres), infoMap);
    }

    /**
     * Copies every field of the loaded object into an empty object of the same entity, then clears
     * sourcevid and assigns a new id from the ORM so the copy is saved as a separate row.
     */
    private static DynamicObject cloneDataForHisModel(DynamicObject obj){
        String entityName = obj.getDataEntityType().getName();
        DynamicObject clone = new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(obj, clone, true);
        clone.set("sourcevid", null);
        clone.set("id", ORM.create().genLongId(entityName));
        return clone;
    }

    /**
     * Stamps create and modify times and users from the current request; initdatasource is set to
     * "0" only when it is empty, while initstatus is always overwritten with "2".
     */
    private static void setSystemProperties(DynamicObject cadre){
        RequestContext context = RequestContext.get();
        cadre.set("createtime", new Date());
        cadre.set("creator", context.getCurrUserId());
        cadre.set("modifytime", new Date());
        cadre.set("modifier", context.getCurrUserId());
        if(HRStringUtils.isEmpty(cadre.getString("initdatasource"))){
            cadre.set("initdatasource", "0");
        }
        cadre.set("initstatus", "2");
    }

    /**
     * Compares the two dates by calendar day only. If exit and start fall on the same day, the
     * exit moment itself is returned; otherwise the exit moment minus one day, so an exit on day D
     * after a start on an earlier day gives D minus one at the same time of day.
     */
    private static Date computeIneffectDate(Date now, Date startDate){
        String nowStr = HRDateTimeUtils.format(now, "yyyy-MM-dd");
        String startStr = HRDateTimeUtils.format(startDate, "yyyy-MM-dd");
        if(nowStr.equals(startStr)){
            return now;
        }
        return HRDateTimeUtils.addDay(now, -1L);
    }

    /**
     * Saves the given objects as a new version that takes effect at once; the entity number is
     * read from the first element, so the array must not be empty.
     */
    private static HisResponse<VersionChangeRespData> invokeHisVersionService(DynamicObject[] bakCadres){
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        hisVersionParamBo.setHisDyns(bakCadres);
        hisVersionParamBo.setEffImmediately(true);
        hisVersionParamBo.setAtomicTrans(true);
        hisVersionParamBo.setEntityNumber(bakCadres[0].getDataEntityType().getName());
        hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
        hisVersionParamBo.setEventId(null);
        return HisModelController.getInstance().hisVersionChange(hisVersionParamBo);
    }
    /**
     * Loads the open (no ideenddate), current and effective reserve periods of the given persons
     * and saves an ended copy of each. Each period reaches the entry data through two lookups:
     * person id 7 maps to cadre file 1001 in personIds, and 1001 then keys the exit date and
     * application situation.
     */
    public static void closeBakCadrePeroid(Map<Long, Long> personIds, Map<Long, String> appSituation, Map<Long, Date> exitDate){
        List<Long> personIdList = new ArrayList<>(personIds.keySet());
        QFilter bakcadreId = new QFilter("person", QCP.in, personIdList);
        QFilter endDateNull = new QFilter("ideenddate", "is null", null);
        DynamicObject[] peroids = BAKCADREPEROID_HELPER.loadDynamicObjectArray(new QFilter[]{bakcadreId, endDateNull,SIHCGeneralHisQFilters.CURRENTVERSION,SIHCGeneralHisQFilters.EFFECTED});
        // Logs the person ids and how many open periods were found, which shows when a person had
        // none.
        LOG.info("closeBakCadrePeroid personids {} relation peroids size {}", personIdList.toArray(), peroids.length);
        List<DynamicObject> newVersions = new ArrayList<>(peroids.length);
        Arrays.asList(peroids).forEach(peroid -> {
            // A fresh object is filled by copying, so the loaded period is not changed in place.
            DynamicObject newVersion = BAKCADREPEROID_HELPER.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(peroid, newVersion, true);
            // The end date defaults to now and is replaced by the entry's exit date when there is
            // one.
            newVersion.set("ideenddate", new Date());
            if (exitDate.get(personIds.get(peroid.getLong("person.id"))) != null) {
                newVersion.set("ideenddate", exitDate.get(personIds.get(peroid.getLong("person.id"))));
            }
            // boid is copied explicitly so the new version belongs to the same business object as
            // the period it ends.
            newVersion.set("boid",peroid.getLong("boid"));
            if(appSituation.get(personIds.get(peroid.getLong("person.id")))!=null){
                // Every training row of the period receives the same application situation as its
                // train result.
                newVersion.getDynamicObjectCollection("traininfo").forEach(train -> train.set("trainresult",appSituation.get(personIds.get(peroid.getLong("person.id")))));
            }
            newVersions.add(newVersion);
        });
        // Skips the history call when no open period was found, since there is nothing to end.
        if(peroids.length>0){
            HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
            hisVersionParamBo.setHisDyns(newVersions.toArray(new DynamicObject[newVersions.size()]));
            hisVersionParamBo.setEffImmediately(true);
            hisVersionParamBo.setAtomicTrans(true);
            hisVersionParamBo.setEntityNumber("soecs_bakcadreperiod");
            hisVersionParamBo.setOperateType(EnumHisOperateType.NO_TIME_SAVE_VERSION.getType());
            hisVersionParamBo.setEventId(null);
            HisModelController.getInstance().noLineTimeHisVersionChange(hisVersionParamBo);
        }
        LOG.info("closeBakCadrePeroid finished size {}", peroids.length);
    }
    /**
     * Builds one exit record per file, with recordtype "1", and saves them together as versions
     * with no time line. A null in any map leaves that field unset; recordSeason fills recordnote.
     * Returns null when the list is empty so callers skip caching.
     */
    public static HisResponse<VersionChangeRespData> batchSaveRemoveRec(List<DynamicObject> bakCadres, Map<Long, DynamicObject> exitType, Map<Long, String> appsituation, Map<Long, String> recordSeason,Map<Long, Date> exitDate){
        List<DynamicObject> records = new ArrayList<>(bakCadres.size());
        bakCadres.forEach(bakCadre -> {
            DynamicObject bakCadreRecord = BAKCADRERECORED_HELPER.generateEmptyDynamicObject();
            bakCadreRecord.set("person", bakCadre.getDynamicObject("person"));
            bakCadreRecord.set("bakcadre", bakCadre.getLong("id"));
            bakCadreRecord.set("recordtype", "1");
            if (exitType.get(bakCadre.getLong("id")) != null) {
                bakCadreRecord.set("exittype", exitType.get(bakCadre.getLong("id")));
            }
            if (appsituation.get(bakCadre.getLong("id"))!= null) {
                bakCadreRecord.set("appsituation", appsituation.get(bakCadre.getLong("id")));
            }
            if (recordSeason.get(bakCadre.getLong("id"))!= null) {
                bakCadreRecord.set("recordnote", recordSeason.get(bakCadre.getLong("id")));
            }
            if (recordSeason.get(bakCadre.getLong("id"))!= null) {
                bakCadreRecord.set("recordnote", recordSeason.get(bakCadre.getLong("id")));
            }
            // recorddate is the time of saving, not the entry's exit date.
            bakCadreRecord.set("recorddate", new Date());
            bakCadreRecord.set("operatetime", new Date());
            bakCadreRecord.set("operator", RequestContext.get().getCurrUserId());

            bakCadreRecord.set("initstatus", "2");
            bakCadreRecord.set("initdatasource", "0");

            records.add(bakCadreRecord);

        });
        if (records.size() >0){
            HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
            hisVersionParamBo.setHisDyns(records.toArray(new DynamicObject[records.size()]));
            hisVersionParamBo.setEffImmediately(true);
            hisVersionParamBo.setAtomicTrans(true);
            hisVersionParamBo.setEntityNumber("soecs_bacrecord");
            hisVersionParamBo.setOperateType(EnumHisOperateType.NO_TIME_SAVE_VERSION.getType());
            hisVersionParamBo.setEventId(null);
            HisResponse<VersionChangeRespData> response = HisModelController.getInstance().noLineTimeHisVersionChange(hisVersionParamBo);
            // Logs the response code and the record count for the batch.
            LOG.info("BatchSaveRemoveRec Result {},Size:{}", response.getCode(), records.size());
            return response;
        }
        return null;
    }

    /**
     * pidMap keys are person index ids; only to-dos with operatestatus "1" for those persons are
     * loaded and closed. An empty map returns before any query.
     */
    public static void finishTodo(Map<Long, Long> pidMap, Map<Long, DynamicObject> quitType, Map<Long, String> appointInfo, String removeBakAppBillno, Long removeBakAppId){
        if(CollectionUtils.isEmpty(pidMap)){
            return;
        }

        List<Long> personIdList = new ArrayList<>(pidMap.keySet());

        DynamicObject[] dynamicObjects = REPOSITORY.loadDynamicObjectArray(new QFilter[]{
                new QFilter(PERSON_PERSONINDEXID, QCP.in, personIdList),
                new QFilter("operatestatus", "=", "1")
        });

        quitFinishTodo(dynamicObjects,pidMap,quitType,appointInfo,removeBakAppBillno,removeBakAppId);

    }
    /**
     * Closes each to-do: person index id 55 maps to cadre file 1001 in pidMap, and 1001 keys the
     * quit type and appoint info. Values missing from the maps leave those fields unchanged. All
     * to-dos share one timestamp and user and are saved in a single call.
     */
    public static void quitFinishTodo(DynamicObject[] dynamicObjects, Map<Long, Long> pidMap, Map<Long, DynamicObject> quitType, Map<Long, String> appointInfo, String removeBakAppBillno, Long removeBakAppId){
        if(dynamicObjects ==null || dynamicObjects.length ==0){
            return;}

        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();

        for (DynamicObject dynamicObject : dynamicObjects){
            if(quitType.get(pidMap.get(dynamicObject.getLong("person.personindexid"))) != null){
                dynamicObject.set("quittype", quitType.get(pidMap.get(dynamicObject.getLong("person.personindexid"))));
            }
            if(appointInfo.get(pidMap.get(dynamicObject.getLong("person.personindexid"))) != null){
                dynamicObject.set("appointinfo", appointInfo.get(pidMap.get(dynamicObject.getLong("person.personindexid"))));
            }

            dynamicObject.set("modifytime", now);
            dynamicObject.set("modifier", currUserId);
            dynamicObject.set("removebakappid", removeBakAppId);
            dynamicObject.set("removebakapply", removeBakAppBillno);

            dynamicObject.set("handletime", now);
            dynamicObject.set("handler", currUserId);
            // Status "2" takes the row out of the operatestatus "1" filter used by finishTodo and
            // updateBakCadreWhenDelete.
            dynamicObject.set("operatestatus", "2");
        }
        REPOSITORY.save(dynamicObjects);
    }

    /**
     * Builds the snapshots and their sub-entity history BOs. The BOs are assembled first, while
     * person still refers to the loaded history person; after that, person is replaced by a bare
     * hrpi_person object whose id is that person's sourcevid, and only then are the snapshots
     * saved and their history created.
     */
    public static void doCreateCadreFileSnap(List<DynamicObject> bakCadreFileList,Map<Long, CadreFileSnapBO> bakCadreFileSnapBOMap) {
        List<DynamicObject> cadreFileSnapList = createCadreFileSnap(bakCadreFileList,bakCadreFileSnapBOMap);
        List<CadreFileSnapHisBO> mulEntitySnapBOs = getMulEntitySnapBOs(cadreFileSnapList, bakCadreFileSnapBOMap);

        for (DynamicObject cadreFileSnap : cadreFileSnapList) {
            Object personId = cadreFileSnap.get("person.sourcevid");
            cadreFileSnap.set("person", null);
            DynamicObject personObj = HRBaseServiceHelper.create("hrpi_person").generateEmptyDynamicObject();
            personObj.set("id", personId);
            cadreFileSnap.set("person", personObj);
        }

        BAKCADRE_FILE_SNAP_HELP.save(cadreFileSnapList.toArray(new DynamicObject[0]));

        bakCadreFileSnapDomainService.createCadreFileSnapHis(mulEntitySnapBOs);
    }

    /**
     * Loads the rows named by each file's sourcevid and keys them by boid, first row winning on a
     * duplicate boid. The lookup below then expects each passed file's id to be the boid of its
     * sourcevid row.
     */
    public static List<DynamicObject> createCadreFileSnap(List<DynamicObject> bakCadreFileList,Map<Long, CadreFileSnapBO> bakCadreFileSnapBOMap) {
        List<Long> sourceVidList = bakCadreFileList.stream()
                .map(dynObj -> dynObj.getLong("sourcevid")).collect(Collectors.toList());

        DynamicObject[] hisCadreFileObjs = HRBaseServiceHelper.create("soebs_bakcadrefile")
                .loadDynamicObjectArray(new QFilter("id", QCP.in, sourceVidList).toArray());

        Map<Long, DynamicObject> hisCadreFileObjMap = Arrays.stream(hisCadreFileObjs).collect(Collectors.toMap(obj -> obj.getLong("boid"), Function.identity(), (k1, k2) -> k1));
        // Ids are generated in one batch, one per file, and consumed in list order through
        // idIndex.
        long[] ids = ID.genLongIds(bakCadreFileList.size());

        int idIndex = 0;
        List<DynamicObject> cadreFileSnapList = Lists.newArrayListWithCapacity(bakCadreFileList.size());
        for (DynamicObject cadreFile : bakCadreFileList) {
            long cadreFileId = cadreFile.getLong("id");
            DynamicObject bakCadreFileSnapObj = BAKCADRE_FILE_SNAP_HELP.generateEmptyDynamicObject();
            DynamicObject cadreFileHisObj = hisCadreFileObjMap.get(cadreFileId);
            bakCadreFileSnapObj.set("id", ids[idIndex++]);
            // The snapshot points at the history row and takes its person from that row, while the
            // org and position fields come from the passed file.
            bakCadreFileSnapObj.set("bakcadrefile", cadreFileHisObj);
            bakCadreFileSnapObj.set("initstatus", "2");
            bakCadreFileSnapObj.set("initdatasource", "0");
            bakCadreFileSnapObj.set("org", cadreFile.get("org"));
            bakCadreFileSnapObj.set("manageorg", cadreFile.get("manageorg"));
            bakCadreFileSnapObj.set("company", cadreFile.get("company"));
            bakCadreFileSnapObj.set("adminorg", cadreFile.get("adminorg"));
            bakCadreFileSnapObj.set("position", cadreFile.get("position"));
            bakCadreFileSnapObj.set("job", cadreFile.get("job"));
            bakCadreFileSnapObj.set("stdposition", cadreFile.get("stdposition"));
            // These three values are fixed for every snapshot, whatever the file held.
            bakCadreFileSnapObj.set("isbakcadre", "1");
            bakCadreFileSnapObj.set("person", cadreFileHisObj.get("person"));
            bakCadreFileSnapObj.set("employee", cadreFile.get("employee"));
            bakCadreFileSnapObj.set("depemp", cadreFile.get("depemp"));
            bakCadreFileSnapObj.set("expdate", cadreFile.get("expdate"));
            bakCadreFileSnapObj.set("expstatus", cadreFile.get("expstatus"));
            bakCadreFileSnapObj.set("delayreason", cadreFile.get("delayreason"));
            bakCadreFileSnapObj.set("bakcadrestatus", "2");
            bakCadreFileSnapObj.set("filestatus", -1);
            bakCadreFileSnapObj.set("validdate", cadreFile.get("validdate"));

            // Expects a BO for every file id; removeBakCadre builds one for each requested id.
            // invaliddate and quitdate both take the entry's exit date and stay null when the
            // entry had none.
            CadreFileSnapBO cadreFileSnapBO = bakCadreFileSnapBOMap.get(cadreFileId);

            bakCadreFileSnapObj.set("invaliddate",cadreFileSnapBO.getExitDate());
            bakCadreFileSnapObj.set("createsource",cadreFileSnapBO.getCreateSource());
            bakCadreFileSnapObj.set("exittype",cadreFileSnapBO.getQuitTypeId());
            bakCadreFileSnapObj.set("reason", cadreFileSnapBO.getQuitReason());
            bakCadreFileSnapObj.set("createdate",new Date());
            bakCadreFileSnapObj.set("quitdate",cadreFileSnapBO.getExitDate());

            cadreFileSnapList.add(bakCadreFileSnapObj);
        }
        return cadreFileSnapList;
    }

    /**
     * 拼接基础信息子实体信息
     */
    private static List<CadreFileSnapHisBO> getMulEntitySnapBOs(List<DynamicObject> bakCadreFileSnapList,Map<Long, CadreFileSnapBO> bakCadreFileSnapBOMap) {
        // Walks each snapshot entity key; keys without a group key are skipped. The list may end
        // up holding one BO per key per snapshot, so its capacity is only a starting size.
        Set<String> headEntityKeys = bakCadreFileSnapDomainService.getCadreFileSnapEntityKeys();
        List<CadreFileSnapHisBO> mulEntitySnapBOs = Lists.newArrayListWithCapacity(headEntityKeys.size());
        for (String entityKey : headEntityKeys) {
            String modelGroupKey = bakCadreFileSnapDomainService.getModelGroupKey(entityKey);
            if (modelGroupKey == null) {
                continue;
            }
            if (isCadreFileModelField(entityKey)) {
                BakCadreFileSnapDomainService.assembleMainEntities(bakCadreFileSnapList, mulEntitySnapBOs, entityKey, modelGroupKey);
            } else {
                assembleSubEntities(bakCadreFileSnapList, mulEntitySnapBOs, entityKey, modelGroupKey,bakCadreFileSnapBOMap);
            }
        }
        return mulEntitySnapBOs;
    }

    /**
     * Builds history BOs for one sub-entity in one of two modes. For the appoint-remove and
     * employee-position-org relations it groups by the snapshot field named by the group key and
     * filters rows on person.personindexid. For other entities, with group key "person", it reads
     * "person_id" from each snapshot and filters rows on "person.id".
     */
    private static void assembleSubEntities(List<DynamicObject> cadreFileSnapList, List<CadreFileSnapHisBO> mulEntitySnapBOs,
                                            String entityKey, String modelGroupKey,Map<Long, CadreFileSnapBO> bakCadreFileSnapBOMap) {
        String queryFields;
        if (isAppointRemoveRel(entityKey)) {
            queryFields = PERSON_PERSONINDEXID;
        } else {
            queryFields = "id," + modelGroupKey;
        }
        StringBuilder mainEntityGroupKey = new StringBuilder(modelGroupKey);
        if (!isAppointRemoveRel(entityKey)) {
            mainEntityGroupKey.append("_id");
        }
        List<?> groupKeyIds = cadreFileSnapList.stream()
                .map(obj -> obj.getLong(mainEntityGroupKey.toString())).collect(Collectors.toList());
        String dataFilterKey;
        if (!isAppointRemoveRel(entityKey)) {
            dataFilterKey = modelGroupKey + ".id";
        } else {
            dataFilterKey = PERSON_PERSONINDEXID;
        }

        QFilter dataFilter = new QFilter(dataFilterKey, QCP.in, groupKeyIds);
        // boid is always added to the queried fields because attachments and snapshot data are
        // keyed by it.
        DynamicObject[] fileModelSubEntities = bakCadreFileSnapDomainService.getFileModelSubEntities(entityKey, queryFields + ",boid", dataFilter);
        if (ArrayUtils.isNotEmpty(fileModelSubEntities)) {
            // Rows are grouped by the key the domain service names for this entity, so each
            // snapshot can look up its own rows by the id it was filtered on.
            String queryResDataGroupKey = bakCadreFileSnapDomainService.getQueryResDataGroupKey(entityKey, mainEntityGroupKey);
            Map<Long, List<DynamicObject>> modelSubEntities = Arrays.stream(fileModelSubEntities)
                    .collect(Collectors.groupingBy(obj -> obj.getLong(queryResDataGroupKey)));
            // Attachments for all rows are fetched in one call from the "attachmentpanelap_std"
            // panel; the result maps each boid, as a string, to its attachment list.
            Object[] subEntityBoids = Arrays.stream(fileModelSubEntities).map(obj -> obj.getLong("boid")).toArray();
            List<Map> allAttachmentList = new ArrayList<>();
            Map<String, List<Map<String, Object>>> attachmentMap = AttachmentServiceHelper.getAttachments(entityKey, subEntityBoids, "attachmentpanelap_std", false);
            allAttachmentList.add(attachmentMap);
            for (DynamicObject cadreFileSnap : cadreFileSnapList) {
                long dataGroupId = cadreFileSnap.getLong(mainEntityGroupKey.toString());
                List<DynamicObject> oneDataSnapIds = modelSubEntities.get(dataGroupId);

                //更新最近一条后备期的培养结果
                if("soecs_bakcadreperiod".equals(entityKey)
                        && org.apache.commons.collections4.CollectionUtils.isNotEmpty(oneDataSnapIds)){
                    // Of the periods matched to this snapshot, only the most recently created one
                    // gets its train results set, from the application situation of the entry for
                    // this file; the BO map is keyed by the file id, which is the boid of the
                    // snapshot's history row.
                    List<Long> ids = oneDataSnapIds.stream().map(obj -> obj.getLong("id")).collect(Collectors.toList());
                    QFilter id = new QFilter("id", QCP.in, ids);
                    DynamicObject[] bakCadrePeriods = BAKCADRE_PERIOD_HELP.query("traininfo,traininfo.trainresult,createtime", new QFilter[]{id});
                    DynamicObject[] dynamicObjects = Arrays.stream(bakCadrePeriods).sorted(Comparator.comparing((dynamicObject) -> {
                                return dynamicObject.getDate("createtime");
                                    }, Comparator.reverseOrder())).toArray(DynamicObject[]::new);

                    if(dynamicObjects.length>0){
                        DynamicObject bakCadrePeriod = dynamicObjects[0];
                        if (!HRObjectUtils.isEmpty(bakCadrePeriod.getDynamicObjectCollection("traininfo"))){
                            DynamicObjectCollection traininfo = bakCadrePeriod.getDynamicObjectCollection("traininfo");
                            if (traininfo.size() > 0) {
                                for (DynamicObject train : traininfo) {

                                    // 培养结果取自退出申请单分录的appsituation
                                    train.set("trainresult",bakCadreFileSnapBOMap.get(cadreFileSnap.getDynamicObject("bakcadrefile").getLong("boid")).getAppSituation());

                                }
                            }
                        }
                        // All sorted periods are written back, though only the newest was changed.
                        BAKCADRE_PERIOD_HELP.update(dynamicObjects);
                    }
                }



                // A snapshot with no rows gets no BO for this entity; the period update above runs
                // before this skip.
                if (org.apache.commons.collections4.CollectionUtils.isEmpty(oneDataSnapIds)) {
                    continue;
                }
                CadreFileSnapHisBO cadreFileSnapHisBO = new CadreFileSnapHisBO();
                cadreFileSnapHisBO.setGroupKey(modelGroupKey);
                cadreFileSnapHisBO.setEntityKey(entityKey);
                cadreFileSnapHisBO.setCadreFileSnapId(cadreFileSnap.getLong("id"));

                List<CadreFileSnapDataBo> cadreFileSnapDataBos = Lists.newArrayListWithCapacity(oneDataSnapIds.size());
                // Each row becomes one data BO holding its id, boid and the comma-joined attPkId
                // values of its attachments, such as "11,12" for two files.
                for (DynamicObject oneDataSnapId : oneDataSnapIds) {
                    CadreFileSnapDataBo cadreFileSnapDataBo = new CadreFileSnapDataBo();
                    cadreFileSnapDataBo.setEntityFid(oneDataSnapId.getLong("id"));

                    long boid = oneDataSnapId.getLong("boid");
                    cadreFileSnapDataBo.setEntityFBoid(boid);
                    List<Map<String, Object>> attachmentList = new ArrayList<>(2);
                    // allAttachmentList holds the single map fetched above, so this loop gathers
                    // the attachments of one boid.
                    for (Map map : allAttachmentList) {
                        List<Map> attach = (List<Map>) map.get(String.valueOf(boid));
                        if (HRObjectUtils.isEmpty(attach)) {
                            continue;
                        }
                        if (attach.size() <= 0) {
                            continue;
                        }
                        for (Map attachment : attach) {
                            attachmentList.add(attachment);
                        }
                    }
                    if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(attachmentList)) {
                        String attachmentIds = attachmentList.stream().map(attMap -> String.valueOf(attMap.get("attPkId"))).collect(Collectors.joining(","));
                        cadreFileSnapDataBo.setAttachmentIds(attachmentIds);
                    }
                    cadreFileSnapDataBos.add(cadreFileSnapDataBo);
                }
                cadreFileSnapHisBO.setSnapData(cadreFileSnapDataBos);
                mulEntitySnapBOs.add(cadreFileSnapHisBO);
            }
        }
    }

    /**
     * True only for the person and cadre file entities, which are assembled as main entities.
     */
    private static boolean isCadreFileModelField(String entityKey) {
        return CADRE_FILE_MODEL_FIELD.contains(entityKey);
    }

    /**
     * True for the two relation entities whose rows are matched through the person index id
     * instead of an id field.
     */
    private static boolean isAppointRemoveRel(String entityKey) {
        return "hrpi_appointremoverel".equals(entityKey) || "hrpi_empposorgrel".equals(entityKey);
    }

    /**
     * For each entry's file, reads the cached exit record id and copies attachments from this
     * application's "attachmentpanel" to the record's "attachmentpanelap_std" panel. A file with
     * no cache entry is skipped, and the cache entry stays in place afterwards.
     */
    public static void handleAttachment(DynamicObject bakRemoveAppr,List<DynamicObject> removeApprovalsEntrty){
        List<Long> bakcadreIds = removeApprovalsEntrty.stream().map(dynamicObject -> dynamicObject.getLong("bakcadre.id"))
                .collect(Collectors.toList());

        bakcadreIds.forEach(bakcadreId -> {
            String removeRecStr = (String) removeRecCache.get(REMOVEBAK_CACHE_KEY + bakcadreId);
            if (HRStringUtils.isNotEmpty(removeRecStr)) {
                AttachmentTransferUtils.attachmentTransfer("soebs_removebakapply",
                        "soecs_bacrecord", bakRemoveAppr.getLong("id"),
                        Long.parseLong(removeRecStr), "attachmentpanel", "attachmentpanelap_std");

            }
        });
    }

    /**
     * 多张退出申请单时，按分录所属单据转移附件
     * @param bakRemoveApprs
     * @param removeApprovalsEntrty
     */
    public static void handleAttachment(DynamicObject[] bakRemoveApprs,List<DynamicObject> removeApprovalsEntrty){
        // Maps each application to the file ids in its entries, then for each requested file
        // transfers attachments from every application that lists it to the file's cached exit
        // record.
        List<Long> bakcadreIds = removeApprovalsEntrty.stream().map(dynamicObject -> dynamicObject.getLong("bakcadre.id"))
                .collect(Collectors.toList());


        Map<DynamicObject, List<Long>> collect = Arrays.stream(bakRemoveApprs).collect(Collectors.toMap(
                dynamicObject -> dynamicObject,
                dynamicObject -> dynamicObject.getDynamicObjectCollection("entryentity").stream()
                        .map(entryentity -> entryentity.getLong("bakcadre.id")).collect(Collectors.toList())));



        bakcadreIds.forEach(bakcadreId -> {

            for (Map.Entry<DynamicObject, List<Long>> dynamicObjectListEntry : collect.entrySet()) {
                if (dynamicObjectListEntry.getValue().contains(bakcadreId)){
                    String removeRecStr = (String) removeRecCache.get(REMOVEBAK_CACHE_KEY + bakcadreId);
                    if (HRStringUtils.isNotEmpty(removeRecStr)) {
                        AttachmentTransferUtils.attachmentTransfer("soebs_removebakapply",
                                "soecs_bacrecord", dynamicObjectListEntry.getKey().getLong("id"),
                                Long.parseLong(removeRecStr), "attachmentpanel", "attachmentpanelap_std");

                    }
                }
            }
        });
    }

    /**
     * 打开后备干部退出申请单
     * @param formView
     * @param ids
     */
    public void showRemoveBakApp(IFormView formView, List<Object> ids,String resourceType) {
        // Opens the removal application with the caller's ids and resource type. It opens as a
        // modal when the current form received a non-empty "param" custom parameter, otherwise in
        // a new main tab; the page id is built from the current page id plus the ids as JSON.
        BillShowParameter billShowParameter = new BaseShowParameter();
        billShowParameter.setFormId("soebs_removebakapply");
        Map<String, Object> params = formView.getFormShowParameter().getCustomParams();
        String param = (String) params.get("param");
        if(HRStringUtils.isNotEmpty(param)){
            billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        }else{
            billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        }
        billShowParameter.setCustomParam("resourceType",resourceType);
        billShowParameter.setCustomParam("ids",ids);
        billShowParameter.setPageId(formView.getPageId()+ JSON.toJSONString(ids));
        formView.showForm(billShowParameter);
    }

    public void showRemoveBakPop(IFormView formView,List<Object> ids,String resourceType){
        // Opens the removal application layout form as a modal every time, with rights checking
        // turned off through setHasRight(true) and the same page id rule as showRemoveBakApp.
        BillShowParameter billShowParameter = new BaseShowParameter();
        billShowParameter.setFormId("soebs_removebakapp_layout");
        billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        billShowParameter.setCustomParam("resourceType",resourceType);
        billShowParameter.setCustomParam("ids",ids);
        billShowParameter.setPageId(formView.getPageId()+ JSON.toJSONString(ids));
        billShowParameter.setHasRight(true);
        formView.showForm(billShowParameter);
    }

    /**
     * 后备干部主动排除或锁定，异动日期未到处理
     * @param bakcadreIds
     */
    public static void futureDateHandle(List<Long> bakcadreIds,Date date,Long removebakappid,DynamicObject exitType,String appSituation){
        // Used when the exit date is still ahead: the files are only linked to the application and
        // given an exit date, and no version is created. bakexittime holds the same moment
        // converted from the current user's time zone to the system zone; removebakapply is
        // cleared while removebakappid is set.
        DynamicObject[] bakcadres = BakCadreFileService.queryByIds("id,businessstatus,removebakapply,bakexitdate,bakexittime,removebakappid,person", bakcadreIds);
        List<Long> pids = new ArrayList<>(bakcadres.length);
        for (DynamicObject bakcadre : bakcadres) {
            pids.add(bakcadre.getDynamicObject("person").getLong("personindexid"));
            bakcadre.set("removebakappid", removebakappid);
            bakcadre.set("removebakapply", null);
            bakcadre.set("bakexitdate", date);
            String userTimeZone = DateUtils.getUserTimeZone(RequestContext.get().getCurrUserId());
            String sysTimeZone = DateUtils.getSystemZone();
            bakcadre.set("bakexittime",  DateUtils.convertDateTimeZone(date,userTimeZone,sysTimeZone));
        }
        // To-dos are closed through the to-do domain service, keyed by person index ids.
        BakCadreFileService.updateBakcadreFile(bakcadres);
        BakCadreTodoListDomainService.getInstance().finishTodo(pids, exitType,appSituation);
    }

    public static void futureDateHandle(List<DynamicObject> removeApprovalsEntrty,DynamicObject dataEntity) {
        // Entry-based form of the future-date case: each file gets this application's bill number
        // and id plus its own exit date, converted once more from the user's time zone to the
        // system zone for bakexittime. Reasons are not collected, and to-dos are closed with the
        // local finishTodo.
        Map<Long, String> appSituation = new HashMap<>(removeApprovalsEntrty.size());
        Map<Long, DynamicObject> exitType = new HashMap<>(removeApprovalsEntrty.size());
        Map<Long, Date> exitDate = new HashMap<>(removeApprovalsEntrty.size());
        removeApprovalsEntrty.forEach(dynamicObject -> {
            exitDate.put(dynamicObject.getLong("bakcadre.id"), dynamicObject.getDate("bakexitdate"));
            appSituation.put(dynamicObject.getLong("bakcadre.id"),dynamicObject.getString("appsituation"));
            exitType.put(dynamicObject.getLong("bakcadre.id"),dynamicObject.getDynamicObject("exittype"));
        });
        List<Long> bakcadreIds = removeApprovalsEntrty.stream()
                .map(dynamicObject -> dynamicObject.getDynamicObject("bakcadre").getLong("id")).collect(Collectors.toList());
        DynamicObject[] bakcadres = BakCadreFileService.queryByIds("id,businessstatus,removebakapply,bakexitdate,bakexittime,removebakappid,person", bakcadreIds);
        Map<Long,Long> pids = new HashMap<>(bakcadres.length);
        String userTimeZone = DateUtils.getUserTimeZone(RequestContext.get().getCurrUserId());
        String sysTimeZone = DateUtils.getSystemZone();
        for (DynamicObject bakcadre : bakcadres) {
            pids.put(bakcadre.getDynamicObject("person").getLong("personindexid"),bakcadre.getLong("id"));
            bakcadre.set("removebakapply", dataEntity.getString("billno"));
            bakcadre.set("removebakappid", dataEntity.getLong("id"));
            bakcadre.set("bakexitdate", exitDate.get(bakcadre.getLong("id")));
            bakcadre.set("bakexittime", DateUtils.convertDateTimeZone(exitDate.get(bakcadre.getLong("id")),userTimeZone,sysTimeZone));
        }
        BakCadreFileService.updateBakcadreFile(bakcadres);
        finishTodo(pids, exitType, appSituation,dataEntity.getString("billno"),dataEntity.getLong("id"));
    }
    //保存或者提交的时候清空后备干部的排除异动标识
    public static void emptyBakCadreWhenSaveOrSubmit(Long removebakappid) {
        // Clears the link on every file that points at this application and on the matching
        // to-dos; returns at once when no file points at it.
        DynamicObject[] bakcadres = BAKCADREFILE_HELPER.query("id,businessstatus,removebakapply,bakexitdate,removebakappid,person", new QFilter("removebakappid", QCP.equals, removebakappid).toArray());
        if (bakcadres == null || bakcadres.length == 0) {return;}
        List<Long> pids = new ArrayList<>(bakcadres.length);
        for (DynamicObject bakcadre : bakcadres) {
            pids.add(bakcadre.getDynamicObject("person").getLong("personindexid"));
            bakcadre.set("removebakapply", null);
            bakcadre.set("removebakappid", null);
        }
        BakCadreFileService.updateBakcadreFile(bakcadres);
        BakCadreTodoListDomainService.getInstance().updateBakCadreWhenSaveOrSubmit(pids,null,null);
    }

    //保存或者提交的时候更新后备干部的排除异动标识
    public static void updateBakCadreWhenSaveOrSubmit(List<Long> bakcadreIds,Long removebakappid,String removebakapply) {
        // Links each given file to the application by id and bill number, then passes the same
        // values to the to-do service for those persons.
        DynamicObject[] bakcadres = BakCadreFileService.queryByIds("id,businessstatus,removebakapply,bakexitdate,removebakappid,person", bakcadreIds);
        List<Long> pids = new ArrayList<>(bakcadres.length);
        for (DynamicObject bakcadre : bakcadres) {
            pids.add( bakcadre.getDynamicObject("person").getLong("personindexid"));
            bakcadre.set("removebakapply", removebakapply);
            bakcadre.set("removebakappid", removebakappid);
        }
        BakCadreFileService.updateBakcadreFile(bakcadres);
        BakCadreTodoListDomainService.getInstance().updateBakCadreWhenSaveOrSubmit(pids, removebakappid ,removebakapply);
    }
    //删除的时候清空后备干部的排除异动标识
    public static void updateBakCadreWhenDelete(List<Long> bakRemoveApprIds) {
        // Clears the link on files and on open to-dos that point at any of the deleted
        // applications; to-dos already handled (status not "1") keep their link.
        DynamicObject[] bakcadres = BAKCADREFILE_HELPER.query("id,businessstatus,removebakapply,bakexitdate,removebakappid,person", new QFilter("removebakappid", QCP.in, bakRemoveApprIds).toArray());
        for (DynamicObject bakcadre : bakcadres) {
            bakcadre.set("removebakapply", null);
            bakcadre.set("removebakappid", null);
        }
        BakCadreFileService.updateBakcadreFile(bakcadres);
        DynamicObject[] bakcadretodos = REPOSITORY.loadDynamicObjectArray(new QFilter[]{
                new QFilter("removebakappid", QCP.in, bakRemoveApprIds),
                new QFilter("operatestatus", "=", "1")});
        for (DynamicObject bakcadretodo : bakcadretodos) {
            bakcadretodo.set("removebakapply", null);
            bakcadretodo.set("removebakappid", null);
        }
        REPOSITORY.save(bakcadretodos);
    }


    public void showPoolTips(IFormView view, IFormPlugin plugin){
            // Shows an OK-only confirm saying the reserve-cadre exit approval parameter is off, so
            // the application cannot be submitted; the reply comes back to the plugin under
            // callback id "btnok".
            view.showConfirm(ResManager.loadKDString("未开启后备干部退出审批参数，无法提交后备退出申请单，请调整。", "RemoveBakCadreFileService_0", "sihc-soebs-formplugin"),
                    MessageBoxOptions.OK, new ConfirmCallBackListener("btnok", plugin));

    }

	//返回已在状态为D、B、G的退出申请单中的后备干部id
	public static List<Long> batchValidateInWay(List<Long> bakCadreIds){
		// An application is loaded if any entry names one of the ids; entries for other files are
		// then dropped by the final contains filter. A file listed in two such applications
		// appears twice, so [1001] in two B-status applications yields [1001, 1001].
		DynamicObject[] query = REMOVEBAKAPPLY_HELPER.query("billstatus,entryentity,entryentity.bakcadre",
				new QFilter("entryentity.bakcadre.id", QCP.in, bakCadreIds).toArray());

		return Arrays.stream(query)
				.filter(dynamicObject -> "D".equals(dynamicObject.getString("billstatus"))
						|| "B".equals(dynamicObject.getString("billstatus")) || "G".equals(dynamicObject.getString("billstatus")))
				.flatMap(dynamicObject -> dynamicObject.getDynamicObjectCollection("entryentity").stream())
				.map(dynamicObject -> dynamicObject.getLong("bakcadre.id"))
				.filter((bakCadreIds::contains)).collect(Collectors.toList());
	}
}
