/*
 * Manages cadre files (soebs_bakcadrefile) together with their periods (soecs_bakcadreperiod) and
 * records (soecs_bacrecord). It routes incoming cadre events to consumer classes, creates or
 * deletes a period and record around a version change, resolves organisations and positions for
 * employees, and reads or revokes the latest business event of each file. It also batch-creates
 * files from a survey report or from pooled people. Both batch entry points build one file, period
 * and record per person and pass them to batchCreateBakCadre. That method exits current effective
 * files, fills main-position data, saves the files first and then links periods and records to the
 * new file ids.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisTransRevocationBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisTransRevocationListBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.service.bakcadre.BakCadreAddStrategyBO;
import kd.sdk.sihc.soebs.business.service.bakcadre.IBakCadreAddStrategyService;
import kd.sdk.sihc.soecadm.enums.AddStrategy;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.application.service.cadre.CadreFileSnapDataBo;
import kd.sihc.soebs.business.common.utils.AttachmentTransferUtils;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileSnapHisEntityService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadrePeroidService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreRecordService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.domain.bakcadre.StdBakCadreAddStrategyService;
import kd.sihc.soebs.business.message.apiconsumer.BakCadreInfoCadmAppConsumer;
import kd.sihc.soebs.business.message.apiconsumer.BakCadreInfoCadmAppRemConsumer;
import kd.sihc.soebs.business.message.apiconsumer.BakCadreInfoQuitConsumer;
import kd.sihc.soebs.business.message.apiconsumer.BakCadreInfoTransferConsumer;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.bakcadre.BakCadreTodoListConstants;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;
import kd.sihc.soebs.common.util.PropUtils;

/**
 * Callers reach it through getInstance. The domain services in the fields below are fetched from
 * ServiceFactory once, when the instance is built.
 */
public class BakCadreApplicationService {

    /**
     * Instance-level logger; the static methods further down do not write to it.
     */
    private Log LOG = LogFactory.getLog(BakCadreApplicationService.class);

    //平台创建后备版本  变更先决信息所对应的key
    public static String KEY_PEROID = "SIHC-PEROID";
    /**
     * beforeCreateBakCadreVersion needs all four SIHC- keys in its params map, and returns
     * issuccess false without creating anything if any key is absent. KEY_PERSONID must map to an
     * object with a person reference and a readable person.id. KEY_PEROID maps to the period
     * object, KEY_PEROID_ATTACHMENT to a map of attachment lists and KEY_BAKCADREID to a Long.
     */
    public static String KEY_BAKCADREID = "SIHC-BAKCADREID";
    public static String KEY_PEROID_ATTACHMENT = "SIHC-PEROID-ATTACHMENT";
    public static String KEY_PERSONID = "SIHC-PERSONID";
    //变更先决产生的对象 key
    public static String KEY_PERIONID = "CREATED-PEROION-ID";
    /**
     * beforeCreateBakCadreVersion returns the boids of the period and record it created under
     * these keys, and cancleCreateBakCadreVersion reads the same keys to delete them.
     */
    public static String KEY_RECORDID = "CREATED-RECORD-ID";
    public static String KEY_EXT_RECORDID = "CREATED-RECORD-ID";
    //后备档案时点附件字段
    private static final String[] attachKeys = {"partyattachment","remeetattachment","talkattachment", "reviewattachment","appattachment", "formattachment","reportattachment"};

    //获取单例
    private static  BakCadreApplicationService instance;

    /**
     * Creates the instance lazily on the first call and returns that same object on every later
     * call.
     */
    public static BakCadreApplicationService getInstance() {
        if (instance == null) {
            instance = new BakCadreApplicationService();
        }
        return instance;
    }

    private final BakCadreFileService bakCadreFileDomainService = ServiceFactory.getService(BakCadreFileService.class);

    /**
     * Used by batchCreateBakCadreByReport to load the researcher rows named in a report.
     */
    private ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);


    /**
     * Dispatches on the event source code. "6" and "7" go to BakCadreInfoTransferConsumer together
     * with the cadre type, "2" to BakCadreInfoCadmAppConsumer, "3" to
     * BakCadreInfoCadmAppRemConsumer and "5" to BakCadreInfoQuitConsumer. Any other code returns
     * the empty CadreMsgRes built below. eventSource must not be null because equals is called on
     * it, and affairsId is not passed on for codes 6 and 7.
     */
    public CadreMsgRes cadmAppRemBakCadreConsumerApi(Long affairsId, String eventSource,Map<String, Long> perInfo, Long cadretype) {

        CadreMsgRes res = new CadreMsgRes();

        LOG.info("cadmAppRemBakCadreConsumerApi eventSource is : {} start", eventSource);

        if (eventSource.equals("6") || eventSource.equals("7")) {
            res = BakCadreInfoTransferConsumer.transferInComConsumer(eventSource,perInfo,cadretype);

        }

        else if (eventSource.equals("2")) {
            //cadmApp
            res = BakCadreInfoCadmAppConsumer.cadmAppConsumer(affairsId, perInfo);

        }
        else if (eventSource.equals("3")) {

            res = BakCadreInfoCadmAppRemConsumer.cadmAppRemConsumer(affairsId, perInfo);
        }
        else if (eventSource.equals("5")){
            res = BakCadreInfoQuitConsumer.quitConsumer(affairsId, perInfo);
        }

        LOG.info("cadmAppRemBakCadreConsumerApi eventSource is : {} end", eventSource);
        return res;

    }

    /**
     * Creates the period and record for a new version in one transaction. If the add strategy
     * finds an existing file for this person that should get a new version, that file's boid
     * replaces the supplied bakcadre id and is also written onto the period. Returns issuccess
     * together with the two new boids under KEY_PERIONID and KEY_RECORDID, or issuccess false with
     * errormessage when a save throws.
     */
    public Map<String ,Object> beforeCreateBakCadreVersion (Map<String ,Object> params){
        Map<String ,Object> result=new HashMap<>(2);
        if(params.containsKey(BakCadreApplicationService.KEY_PERSONID)
                &&params.containsKey(KEY_PEROID)
                &&params.containsKey(KEY_PEROID_ATTACHMENT)
                &&params.containsKey(KEY_BAKCADREID)){
            Long bakcadreId = (Long)params.get(KEY_BAKCADREID);
            DynamicObject peroid=(DynamicObject)params.get(KEY_PEROID);
            //通过人员查询已有后备档案ID
            Long boid = getExistFileBoid((DynamicObject) params.get(KEY_PERSONID));
            if (boid!=null){
                bakcadreId=boid;
                peroid.set("bakcadre",bakcadreId);
            }
            Map<String,List<Map<String,Object>>> attchMaps=(Map)params.get(KEY_PEROID_ATTACHMENT);
            // The subject comes from the first reportinfo entry, so the period must carry at least
            // one. This read happens before the try, so an empty collection throws instead of
            // producing issuccess false.
            String subject=peroid.getDynamicObjectCollection("reportinfo").get(0).getString("idensubject");
            // TX.required joins a current transaction or starts a new one. markRollback on failure
            // undoes the period if the record save then fails, and the handle is always closed in
            // finally.
            TXHandle txHandle= TX.required();
            try {
                HisResponse<VersionChangeRespData> peroidResponse= BakCadrePeroidService.createBakCadrePeroid(peroid);
                // The record is saved with type "0", the subject read above and the current time,
                // against the bakcadre id, which may have been replaced.
                HisResponse<VersionChangeRespData> recordResponse= BakCadreRecordService.saveBakCadreRecord(((DynamicObject) params.get(KEY_PERSONID)).getLong("person.id"),
                        bakcadreId,"0",subject,new Date());
                // Each save returns its new objects. The boid of the first one is stored so
                // cancleCreateBakCadreVersion can later delete it.
                result.put(KEY_PERIONID,peroidResponse.getData().getNewDynamicObjects()[0].get("boid"));
                result.put(KEY_RECORDID,recordResponse.getData().getNewDynamicObjects()[0].get("boid"));
                result.put("issuccess",Boolean.TRUE);
                LOG.info("beforeCreateBakCadreVersion have created peroid and record!");
            }catch (Exception exception){
                txHandle.markRollback();
                result.put("issuccess",Boolean.FALSE);
                result.put("errormessage",exception.getMessage());
                LOG.error("beforeCreateBakCadreVersion exception:{}",exception.getMessage());
            }finally {
                txHandle.close();
            }
            // The lambda needs an effectively final copy because bakcadreId may have been
            // reassigned above.
            Long finalBakcadreId = bakcadreId;
            // Attachments are saved per type key after the transaction is closed, so they are
            // stored even when creation failed and was rolled back.
            attchMaps.forEach((key,value)->BakCadrePeroidService.saveAttachmentByType(key, finalBakcadreId,value));
        }else{
            LOG.info("beforeCreateBakCadreVersion param error!");
            result.put("issuccess",Boolean.FALSE);
        }
        return result;
    }

    /**
     * Returns the boid of the person's existing file when the add strategy says to add a version
     * to it, otherwise null. A temporary unsaved file holding only the person is passed to the
     * strategy as a one-element list. An extension plugin implementing IBakCadreAddStrategyService
     * replaces StdBakCadreAddStrategyService when one is present. Only the first result of the
     * first list is used, so the strategy must return at least one entry.
     */
    public Long getExistFileBoid(DynamicObject person) {
        List<DynamicObject> bakCadres = new ArrayList<>(1);
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject("soebs_bakcadrefile");
        //用于生成新版本前的后备档案查询
        object.set("person",person.getDynamicObject("person"));
        bakCadres.add(object);
        //通过扩展插件计算新增策略
        HRPluginProxy<IBakCadreAddStrategyService> proxy = HRPlugInProxyFactory
                .create(new StdBakCadreAddStrategyService(), IBakCadreAddStrategyService.class,
                        "kd.sdk.sihc.soebs.business.service.bakcadre.IBakCadreAddStrategyService", null);
        List<List<BakCadreAddStrategyBO>> addStrategryResult = proxy.callReplaceIfPresent(plugin -> {
            LOG.info("IBakCadreAddStrategyService Plugin Name:{}",plugin.getClass().getName());
            return plugin.calculateAddStrategy(bakCadres);
        });
        List<BakCadreAddStrategyBO> personAddStrategys = addStrategryResult.get(0);
        BakCadreAddStrategyBO ruleBO = personAddStrategys.get(0);
        // Only ADDVERSION with a found cadre yields a boid. Any other strategy, or ADDVERSION
        // without a cadre, gives null, and beforeCreateBakCadreVersion then keeps the supplied id.
        if (ruleBO.getStrategy() == AddStrategy.ADDVERSION) {
            DynamicObject existBakCadre = ruleBO.getCadre();
            if (existBakCadre != null){
                return existBakCadre.getLong("boid");
            }else {
                return null;
            }
        }else {
            return null;
        }
    }

    /**
     * Undoes beforeCreateBakCadreVersion by deleting the period and then the record whose boids it
     * returned. params is expected to be that result map, with both keys holding Long values.
     */
    public void cancleCreateBakCadreVersion(Map<String ,Object> params){
        Long peroidId=(Long)params.get(KEY_PERIONID);
        Long recordId=(Long)params.get(KEY_RECORDID);

        HisBaseBo peroidBo = new HisBaseBo();
        peroidBo.setEntityNumber("soecs_bakcadreperiod");
        peroidBo.setBoIdList(Collections.singletonList(peroidId));
        HisModelController.getInstance().deleteBo(peroidBo);
        LOG.info("cancleCreateBakCadreVersion delete peroid {}!" ,peroidId);

        HisBaseBo recordBo = new HisBaseBo();
        recordBo.setEntityNumber("soecs_bacrecord");
        recordBo.setBoIdList(Collections.singletonList(recordId));
        HisModelController.getInstance().deleteBo(recordBo);
        LOG.info("cancleCreateBakCadreVersion delete record {}!",recordId);
    }

    /**
     * Resolves an employee's organisation in two steps. The main position gives a depemp boid, and
     * the hspm IHSPMService call getErmanFileByDepempId turns that boid into files; the org of the
     * first file is returned. When several main positions come back, for example from several time
     * spans, only the first is used. With no main position, depEmp stays 0 and that value is still
     * sent to the service. Returns null when the service returns no files or the first file has no
     * org.
     */
    public DynamicObject getOrgByEmployeeId (long employeeId){
        Long depEmp=0L;
        DynamicObject []empposRels = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(Collections.singletonList(employeeId));
        if (empposRels!=null&&empposRels.length>0){
            //有可能是多个，由多段时间造成
            //获取任职经历ID
            depEmp=empposRels[0].getDynamicObject("depemp").getLong("boid");
            LOG.info("getOrgByEmployeeId {} get depempid {} from mainpos",employeeId,depEmp);
        }
        DynamicObject []getErmanFiles = (DynamicObject[])HRMServiceHelper.invokeHRService("hspm","IHSPMService","getErmanFileByDepempId",new Object[]{Collections.singletonList(depEmp)});
        DynamicObject org=getErmanFiles.length>0?getErmanFiles[0].getDynamicObject("org"):null;
        if (org!=null){
            LOG.info("getOrgByEmployeeId {} geted orgid {} ",employeeId,org.getLong("id"));
        }
        return org;
    }

    /**
     * Batch form of getOrgByEmployeeId that makes a single remote call. Each main position adds
     * its depemp boid and maps it to the employee id. Each returned file's depemp.id is then
     * looked up in that map so its org can be keyed by employee. Example: employees 1 and 2 with
     * depemps 11 and 12, and one file for 11 with org A, give {1: A}, and employee 2 is absent. A
     * later file for the same employee overwrites an earlier one.
     */
    public Map<Long, DynamicObject> getOrgsByEmployeeIds(List<Long> employeeIds){
        List<Long> depEmp= Lists.newArrayListWithExpectedSize(employeeIds.size());
        Map<Long, DynamicObject> dataMap= Maps.newHashMapWithExpectedSize(employeeIds.size());
        Map<Long,Long> depempEmployeeMap= Maps.newHashMapWithExpectedSize(employeeIds.size());
        DynamicObject[] empposRels = SihcEmpPosOrgRelService.getInstance()
                .queryMainPosByEmployees(employeeIds);
        if (empposRels != null&&empposRels.length>0){
            //此处应该一个人员对应但个任职经历
            for (DynamicObject empposRel : empposRels) {
                depEmp.add(empposRel.getDynamicObject("depemp").getLong("boid"));
                depempEmployeeMap.put(empposRel.getDynamicObject("depemp").getLong("boid"),empposRel.getLong(PropUtils.getIdDot("employee")));
            }
        }
        DynamicObject []getErmanFiles = (DynamicObject[])HRMServiceHelper.invokeHRService("hspm","IHSPMService","getErmanFileByDepempId",new Object[]{depEmp});
        if (getErmanFiles != null&&getErmanFiles.length>0){
            for (DynamicObject getErmanFile : getErmanFiles) {
                if (depempEmployeeMap.get(getErmanFile.getLong("depemp.id"))!=null) {
                    dataMap.put(depempEmployeeMap.get(getErmanFile.getLong("depemp.id")), getErmanFile.getDynamicObject("org"));
                }
            }
        }
        return dataMap;
    }


    /**
    * @Description:获取任职信息最高的人员岗位任职信息，若没有则获取员工主岗
    */
    public Map<String ,Object> getEmpPosByEmployeeId (long employeeId){
        // Prefers the position from CadreInfoConsumerHelper.getMaxGradeEmppByEmployeeId. Only when
        // that returns null is the first main position converted to a map. Returns null when
        // neither source has data.
        Map<String ,Object> result=CadreInfoConsumerHelper.getMaxGradeEmppByEmployeeId(employeeId);
        if (result==null){
            DynamicObject[] empposRels = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(Collections.singletonList(employeeId));
            if (empposRels!=null&&empposRels.length>0){
                result=HRDynamicObjectUtils.convertDynamicObjectToMap(empposRels[0]);
                LOG.info("getEmpPosByEmployeeId by mainemp");
            }
        }else{
            LOG.info("getEmpPosByEmployeeId by maxgrade");
        }
        return result;
    }


    /**
     * For each file id that has a business event, revokes the latest event found by
     * queryAddBakCadreEvent, naming soebs_bakcadrefile as the entity to revert. Each file gets its
     * own revocationEvent call. Ids without any event are skipped without a message.
     */
    public static void deleteBakFile(List<Long> bakcadreIds){
        Map<Long, DynamicObject> eventMap =queryAddBakCadreEvent(bakcadreIds);
        eventMap.forEach((bakcadreId,event)->{
            HisTransRevocationListBo hrrlb=new HisTransRevocationListBo();
            hrrlb.setEventId(event.getLong("event"));
            hrrlb.setResisterEventGroupAppId("358CTM781OMD");
            List<HisTransRevocationBo> bos=new ArrayList<>(1);
            HisTransRevocationBo fileBo=new HisTransRevocationBo();
            fileBo.setEntityNumber("soebs_bakcadrefile");
            bos.add(fileBo);
            hrrlb.setListHisTransRevocationBo(bos);
            HisModelController.getInstance().revocationEvent(hrrlb);
        });

    }

    /**
     * Maps each file id that has an event to whether its latest event has status "2". Ids with no
     * event are left out of the map rather than mapped to false.
     */
    public static Map<Long,Boolean> havedRevokeEvent(List<Long> bakcadreIds){
        Map<Long, DynamicObject> eventMap =queryAddBakCadreEvent(bakcadreIds);
        Map<Long,Boolean> result=new HashMap<>(eventMap.size());
        eventMap.forEach((boid,event)-> result.put(boid,"2".equals(event.getString("status"))?Boolean.TRUE:Boolean.FALSE));
        return result;
    }

    /**
     * Loads soebs_busieventreltpl rows whose source entity is soebs_bakcadrefile for the given
     * ids, newest operatedate first. Because of that order, the first row seen for each boid is
     * the latest, and later rows for the same boid are ignored. Example: rows for boid 7 arriving
     * as (newer, older) keep only the newer one. An id with no row is absent from the returned
     * map.
     */
    private static Map<Long, DynamicObject> queryAddBakCadreEvent(List<Long> bakcadreIds){
        HRBaseServiceHelper busiEventHelper = new HRBaseServiceHelper("soebs_busieventreltpl");
        DynamicObject[] events = busiEventHelper.query("id,boid,event,status",
                new QFilter[]{new QFilter("sourceentity", "=", "soebs_bakcadrefile"),new QFilter("boid","in",bakcadreIds)},"operatedate desc");
        List<Long> haveAdded= new ArrayList<>(bakcadreIds.size());
        Map<Long, DynamicObject> eventMap=new HashMap<>(bakcadreIds.size());
        // 按操作日期倒序，每个档案只保留最新的事件
        Arrays.asList(events).forEach(event->{
            if (!haveAdded.contains(event.getLong("boid"))){
                haveAdded.add(event.getLong("boid"));
                eventMap.put(event.getLong("boid"),event);
            }
        });
        return eventMap;
    }

    /**
     * Combines the snapshot history ids from BakCadreFileSnapHisEntityService with one extra
     * soebs_bakcadrefilesnap entry for the file itself. The put replaces any list the service had
     * already returned under that key, so the returned map must be mutable.
     */
    public Map<String, List<CadreFileSnapDataBo>> getFileSnapData(Long fileId) {
        //查出字段数据快照历史表数据
        Map<String, List<CadreFileSnapDataBo>> cadreFileSnapHisMap = ServiceFactory.getService(BakCadreFileSnapHisEntityService.class).getCadreFileSnapHisId(fileId);
        //插入后备干部档案快照数据
        cadreFileSnapHisMap.put("soebs_bakcadrefilesnap", Lists.newArrayList(new CadreFileSnapDataBo(fileId)));
        return cadreFileSnapHisMap;
    }

    /**
     * Builds a localized note stating that the due date changed from the before value to the after
     * value, followed by the reason. Dates are formatted yyyy-MM-dd, and a null date becomes the
     * localized text 无. A non-empty reason is prefixed with the localized comma, while an empty
     * reason is replaced by the localized full stop. A new SimpleDateFormat is built on each call.
     */
    public String combinedBakRecordNote(Date beforeDate, Date afterDate,String reason) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String beforeStr = beforeDate != null ? dateFormat.format(beforeDate) : ResManager.loadKDString("无","BakCadreApplicationService_1", "sihc-soebs-business", new Object[0]);
        String afterStr = afterDate != null ? dateFormat.format(afterDate) : ResManager.loadKDString("无","BakCadreApplicationService_1", "sihc-soebs-business", new Object[0]);
        reason = HRStringUtils.isNotEmpty(reason) ? ResManager.loadKDString("，","BakCadreApplicationService_2", "sihc-soebs-business", new Object[0]) + reason : ResManager.loadKDString("。","BakCadreApplicationService_3", "sihc-soebs-business", new Object[0]);
        return ResManager.loadKDString("到期日期{%s}更新为{%s}%s","BakCadreApplicationService_0", "sihc-soebs-business", new Object[]{beforeStr,afterStr,reason});
    }

    /**
     * 批量调研新增
     */
    public void batchCreateBakCadreByReport(DynamicObject report){
        // A null report is logged and ignored.
        if (report ==null){
            LOG.info("batchCreateBakCadreByReport report is null");
            return;
        }
        DynamicObjectCollection rserEntity = report.getDynamicObjectCollection("rserentity");

        // 批量查询调研人员数据
        List<Long> ids = rserEntity.stream().map(dy -> dy.getLong("researcher.id")).collect(Collectors.toList());
        DynamicObject[] researchers = researcherDomainService.queryResearchers(ids);
        // When no researcher rows are found, nothing is created.
        if (researchers.length == 0) {
            LOG.info("batchCreateBakCadreByReport researcher size is 0");
            return;
        }

        // 后备干部
        List<DynamicObject> bakCadres = new ArrayList<>(researchers.length);
        // 后备干部时点
        List<DynamicObject> bakPeroids = new ArrayList<>(researchers.length);
        // 后备干部任免
        List<DynamicObject> bakRecords = new ArrayList<>(researchers.length);
        // 员工 id 集合
        List<Long> employeeIds = new ArrayList<>(researchers.length);

        LOG.info("① batchCreateBakCadreByReport researcher size {}",researchers.length);
        // For each researcher, builds one file, one period and one record, all pointing at the
        // person of the researcher's employee. The three lists stay index-aligned with
        // employeeIds.
        Arrays.asList(researchers).forEach(researchPeople -> {
            employeeIds.add(researchPeople.getLong("employee.id"));

            DynamicObject bakCadre = HRBaseServiceHelper.create("soebs_bakcadrefile").generateEmptyDynamicObject();
            // Report fields are copied first and researcher fields second. The person is then set
            // explicitly so that neither copy decides it.
            HRDynamicObjectUtils.copy(report,bakCadre);
            HRDynamicObjectUtils.copy(researchPeople,bakCadre);
            bakCadre.set("person",researchPeople.getDynamicObject("employee").getDynamicObject("person"));
            bakCadres.add(bakCadre);

            DynamicObject bakPeroid = HRBaseServiceHelper.create("soecs_bakcadreperiod").generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(report,bakPeroid);
            HRDynamicObjectUtils.copy(researchPeople,bakPeroid);
            bakPeroid.set("person",researchPeople.getDynamicObject("employee").getDynamicObject("person"));
            // The period id is generated before saving so the attachment transfers below,
            // including the asynchronous one, can already target it.
            bakPeroid.set("id", ID.genLongId());
            // 时点来源
            bakPeroid.set("initdatasource","3");
            Date date = new Date();
            // The start date is the moment of creation, unlike the pooling path, which takes it
            // from the supplied validity-date map.
            bakPeroid.set("idestartdate", date);

            // 其他信息-调研信息
            createReportInfoEntityByReport(report, researchPeople, bakPeroid);

            // 异步转储调研人员附件到后备时点
            ThreadPools.executeOnce("batchCreateBakCadreByReport", () -> handleAttachment(researchPeople, bakPeroid, "soebs_researchernew"));

            // 调研呈报附件
            AttachmentTransferUtils.attachmentTransfer("soebs_reportappr", "soecs_bakcadreperiod", report.getLong("id"), bakPeroid.getLong("id"), "attachmentpanel", "attachmentpanelap");

            bakPeroids.add(bakPeroid);

            // The record carries only the person at this point; batchCreateBakCadre fills its
            // bakcadre once the file ids exist.
            DynamicObject bakRecord = HRBaseServiceHelper.create("soecs_bacrecord").generateEmptyDynamicObject();
            bakRecord.set("person",researchPeople.getDynamicObject("employee").getDynamicObject("person"));
            bakRecords.add(bakRecord);
        });

        batchCreateBakCadre(bakCadres, bakPeroids, bakRecords, employeeIds);
    }

    /**
     * Appends one reportinfo entry to the period. Subject, reporting org, report date and
     * description come from the report, and the five boolean flags come from the researcher row.
     */
    private void createReportInfoEntityByReport(DynamicObject report, DynamicObject researchPeople, DynamicObject bakPeroid) {

        // 其他信息-调研信息
        DynamicObjectCollection list = bakPeroid.getDynamicObjectCollection("reportinfo");
        DynamicObject entry = new DynamicObject(list.getDynamicObjectType());

        entry.set("idensubject", report.getString("idensubject"));
        entry.set("reportorg",report.getDynamicObject("reportorg"));
        entry.set("repdate",report.getDate("repdate"));
        entry.set("reportdesc", report.getString("reportdesc"));
        // 摸底调查
        entry.set("baksurvey", researchPeople.getBoolean("baksurvey"));
        // 任职资格申报
        entry.set("bakapply", researchPeople.getBoolean("bakapply"));
        // 培养培训情况
        entry.set("baktraininfo", researchPeople.getBoolean("baktraininfo"));
        // 推荐信息
        entry.set("bakrecominfo", researchPeople.getBoolean("bakrecominfo"));
        // 任职资格考察调查情况
        entry.set("bakexamine", researchPeople.getBoolean("bakexamine"));

        list.add(entry);
    }

    /**
     * 批量入库人员新增
     */
    public void batchCreateBakCadreByPoolingPeople(List<DynamicObject> params, Map<Long, Date> employeeIdAndValidDate){
        // An empty list returns at once; params itself must not be null.
        if (params.size() ==0){
            LOG.info("batchCreateBakCadreByPooledPeople pooled people size is 0");
            return;
        }

        // 后备干部
        List<DynamicObject> bakCadres = new ArrayList<>(params.size());
        // 后备干部时点
        List<DynamicObject> bakPeroids = new ArrayList<>(params.size());
        // 后备干部任免
        List<DynamicObject> bakRecords = new ArrayList<>(params.size());
        // 员工 id 集合
        List<Long> employeeIds = new ArrayList<>(params.size());

        LOG.info("① batchCreateBakCadreByPooledPeople pooled people size {}",params.size());
        // Same per-person construction as the report path, but all copied data comes from the
        // pooled person. The dates come from employeeIdAndValidDate when that map is non-empty.
        params.forEach(pooledPeople ->{
            employeeIds.add(pooledPeople.getLong("employee.id"));
            // 后备干部
            DynamicObject bakCadre = HRBaseServiceHelper.create("soebs_bakcadrefile").generateEmptyDynamicObject();
            // 复制入库人员信息
            HRDynamicObjectUtils.copy(pooledPeople,bakCadre);
            // 重新设置人员
            bakCadre.set("person",pooledPeople.getDynamicObject("employee").getDynamicObject("person"));

            // 设置生效日期
            if (employeeIdAndValidDate!=null&&employeeIdAndValidDate.size()>0) {
                // validdate, bred and bsed all take the same date, looked up by the employee id
                // copied from the pooled person. An employee missing from a non-empty map gets
                // null for all three, and a null or empty map leaves them untouched.
                Date validDate=employeeIdAndValidDate.get(bakCadre.getLong("employee.id"));
                bakCadre.set("validdate", validDate);
                bakCadre.set("bred", validDate);
                bakCadre.set("bsed", validDate);
            }

            bakCadres.add(bakCadre);

            // 后备干部时点
            DynamicObject bakPeroid = HRBaseServiceHelper.create("soecs_bakcadreperiod").generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(pooledPeople,bakPeroid);
            bakPeroid.set("person",pooledPeople.getDynamicObject("employee").getDynamicObject("person"));
            bakPeroid.set("id", ID.genLongId());
            // 时点来源
            bakPeroid.set("initdatasource","3");

            if (employeeIdAndValidDate!=null&&employeeIdAndValidDate.size()>0) {
                // The period start date uses the same looked-up date as the file, so the two stay
                // in step. Without the map, idestartdate is left unset here.
                Date validDate = employeeIdAndValidDate.get(bakCadre.getLong("employee.id"));
                bakPeroid.set("idestartdate", validDate);
            }

            // 其他信息 - 调研信息
            createReportInfoEntityByPooling(pooledPeople, bakPeroid);

            // 异步转储入库人员附件到后备时点
            ThreadPools.executeOnce("batchCreateBakCadreByPoolingPeople", () -> handleAttachment(pooledPeople, bakPeroid, "soebs_intopoolperson"));

            bakPeroids.add(bakPeroid);

            // 后备干部任免
            DynamicObject bakRecord = HRBaseServiceHelper.create("soecs_bacrecord").generateEmptyDynamicObject();
            bakRecord.set("person",pooledPeople.getDynamicObject("employee").getDynamicObject("person"));
            bakRecords.add(bakRecord);
        });

        batchCreateBakCadre(bakCadres, bakPeroids, bakRecords, employeeIds);
    }

    /**
     * Copies each of the seven attachKeys fields from the source row to the period identified by
     * the bakPeroids id. For soebs_intopoolperson, appattachment goes to applyattachment,
     * remeetattachment to surveyattachment and formattachment to attachmentpanelap. For
     * soebs_researchernew, the first two are renamed the same way and formattachment keeps its
     * name. All other fields keep their names, and any other identify value transfers nothing.
     */
    private void handleAttachment(DynamicObject pooledPeople, DynamicObject bakPeroids, String identify) {

        // 按来源将附件字段转储到时点上对应的附件字段
        for (String attachKey : attachKeys) {
            if ("soebs_intopoolperson".equals(identify)) {
                if("appattachment".equals(attachKey)){
                    AttachmentTransferUtils.attachmentTransfer(identify, "soecs_bakcadreperiod", pooledPeople.getLong("id"), bakPeroids.getLong("id"), attachKey, "applyattachment");
                } else if("remeetattachment".equals(attachKey)){
                    AttachmentTransferUtils.attachmentTransfer(identify, "soecs_bakcadreperiod", pooledPeople.getLong("id"), bakPeroids.getLong("id"), attachKey, "surveyattachment");
                } else if("formattachment".equals(attachKey)){
                    AttachmentTransferUtils.attachmentTransfer(identify, "soecs_bakcadreperiod", pooledPeople.getLong("id"), bakPeroids.getLong("id"), attachKey, "attachmentpanelap");
                }else{
                    // 同名字段直接转储
                    AttachmentTransferUtils.attachmentTransfer(identify, "soecs_bakcadreperiod", pooledPeople.getLong("id"), bakPeroids.getLong("id"), attachKey, attachKey);
                }
            }else if ("soebs_researchernew".equals(identify)){
                if("appattachment".equals(attachKey)){
                    AttachmentTransferUtils.attachmentTransfer(identify, "soecs_bakcadreperiod", pooledPeople.getLong("id"), bakPeroids.getLong("id"), attachKey, "applyattachment");
                } else if("remeetattachment".equals(attachKey)){
                    AttachmentTransferUtils.attachmentTransfer(identify, "soecs_bakcadreperiod", pooledPeople.getLong("id"), bakPeroids.getLong("id"), attachKey, "surveyattachment");
                } else{
                    // 同名字段直接转储
                    AttachmentTransferUtils.attachmentTransfer(identify, "soecs_bakcadreperiod", pooledPeople.getLong("id"), bakPeroids.getLong("id"), attachKey, attachKey);
                }
            }
        }
    }

    /**
     * Pooling counterpart of createReportInfoEntityByReport. The single reportinfo entry it
     * appends takes every field, including the five boolean flags, from the pooled person.
     */
    private void createReportInfoEntityByPooling(DynamicObject pooledPeople, DynamicObject bakPeroid) {

        DynamicObjectCollection list = bakPeroid.getDynamicObjectCollection("reportinfo");
        DynamicObject entry = new DynamicObject(list.getDynamicObjectType());

        entry.set("idensubject", pooledPeople.getString("idensubject"));
        entry.set("reportorg", pooledPeople.getDynamicObject("reportorg"));
        entry.set("repdate", pooledPeople.getDate("repdate"));
        entry.set("reportdesc", pooledPeople.getString("reportdesc"));
        // 摸底调查
        entry.set("baksurvey", pooledPeople.getBoolean("baksurvey"));
        // 任职资格申报
        entry.set("bakapply", pooledPeople.getBoolean("bakapply"));
        // 培养培训情况
        entry.set("baktraininfo", pooledPeople.getBoolean("baktraininfo"));
        // 推荐信息
        entry.set("bakrecominfo", pooledPeople.getBoolean("bakrecominfo"));
        // 任职资格考察调查情况
        entry.set("bakexamine", pooledPeople.getBoolean("bakexamine"));

        list.add(entry);
    }

    /**
     * Shared tail of both batch paths, and its order matters. Current effective files of the same
     * persons are exited first. Main-position data is filled next so it is saved with the files.
     * Files are created before periods and records because those need the new file ids in
     * fileIdMap.
     */
    private void batchCreateBakCadre(List<DynamicObject> bakCadres, List<DynamicObject> bakPeroids, List<DynamicObject> bakRecords, List<Long> employeeIds) {
        List<Long> pids = new ArrayList<>(bakCadres.size());
        // Existing files are found by the personindexid of each new file's person.
        bakCadres.forEach(bakcadre -> pids.add(bakcadre.getDynamicObject("person").getLong("personindexid")));

        // 查询当前有效档案 id 集合
        DynamicObject[] existedBakCadres = BakCadreFileService.queryEffectedBakCadreFileByPids(pids);
        List<Long> existedBakCadreIds = new ArrayList<>(existedBakCadres.length);
        // 如果有记录则需要退出
        Arrays.asList(existedBakCadres).forEach(existedBakCadre -> existedBakCadreIds.add(existedBakCadre.getLong("id")));

        if (existedBakCadreIds.size() > 0) {
            LOG.info("② batchCreateBakCadre have {} exist effect bakcadre,ids :{}", existedBakCadreIds.size(), existedBakCadreIds);
            // Existing files are exited using the preset exit type that queryBakExitType loads for
            // OTHER_TYPE, with a localized note naming the survey-report route.
            BakCadreFileService.removeBakCadre(existedBakCadreIds, queryBakExitType(BakCadreTodoListConstants.OTHER_TYPE), null,
                    ResManager.loadKDString("通过“后备调研呈报”退出后备干部档案。", "BakCadreApplicationService_4", "sihc-soebs-business", new Object[0]));
            LOG.info("③ batchCreateBakCadre have removed exist effect bakcadre");
        }

        // 先补充主任职信息
        LOG.info("④ batchCreateBakCadre start created bakcadre");
        updateMainPosInfo(bakCadres, bakPeroids, employeeIds);
        //批量入库
        Map<Long,Long> fileIdMap=BakCadreFileService.batchCreateBakCadreFile(bakCadres,bakPeroids);

        LOG.info("⑤ batchCreateBakCadre start created peroid");
        //将后备时点的bakcadre字段补全
        bakPeroids.forEach(bakPeroid-> {
            // Links each period to its new file through the map keyed by person id. A period whose
            // person has no entry gets a null bakcadre.
            bakPeroid.set("bakcadre",fileIdMap.get(bakPeroid.getLong(PropUtils.getIdDot("person"))));
        });
        BakCadrePeroidService.batchCreateBakCadrePeroid(bakPeroids);

        LOG.info("⑥ batchCreateBakCadre start created record");
        //将后备任免的bakcadre字段补全
        bakRecords.forEach(bakRecord->{
            bakRecord.set("bakcadre",fileIdMap.get(bakRecord.getLong(PropUtils.getIdDot("person"))));
        });
        // Records are saved with a localized note about creation through the survey report. Both
        // batch callers reach this line, so the pooling path writes the same note.
        BakCadreRecordService.batchSaveBakCadreRecord(bakRecords, ResManager.loadKDString("通过“后备调研呈报”新增后备干部档案。","BakCadreApplicationService_5", "sihc-soebs-business", new Object[0]));

        LOG.info("⑦ batchCreateBakCadre haved finished");
    }

    /**
     * Copies main-position data onto the files, and the resolved org onto both files and periods.
     * Main positions are keyed by employee id, keeping the first when one employee has several. A
     * file whose employee has no main position keeps its copied values and gets no org. Org is
     * also skipped when getOrgsByEmployeeIds found none for that employee. getOrgsByEmployeeIds
     * queries the main positions a second time.
     */
    private void updateMainPosInfo(List<DynamicObject> bakCadres, List<DynamicObject> bakPeroids, List<Long> employeeIds) {
        DynamicObject[] empposRels = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployees(employeeIds);
        Map<Long, DynamicObject> orgsByEmployeeIds = getOrgsByEmployeeIds(employeeIds);
        Map<Long, DynamicObject> mainPosMap=Arrays.stream(empposRels).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("employee.id"), dynamicObject -> dynamicObject, (k1,k2)->k1));
        //上面使用employeeid做key,所以增加临时的 key personid的map
        Map<Long,DynamicObject> bakCadreOrgMap=new HashMap<>(bakCadres.size());
        bakCadres.forEach(bakCadre -> {
            DynamicObject mainPos = mainPosMap.get(bakCadre.getLong(PropUtils.getIdDot("employee")));
            if (!HRObjectUtils.isEmpty(mainPos)) {
                bakCadre.set("company", mainPos.get("company"));
                bakCadre.set("adminorg", mainPos.get("adminorg"));
                bakCadre.set("position", mainPos.get("position"));
                bakCadre.set("job", mainPos.get("job"));
                bakCadre.set("stdposition", mainPos.get("stdposition"));
                bakCadre.set("depemp", mainPos.get("depemp"));
                if (orgsByEmployeeIds.get(bakCadre.getLong("employee.id"))!=null) {
                    bakCadre.set("org", orgsByEmployeeIds.get(bakCadre.getLong("employee.id")));
                    bakCadreOrgMap.put(bakCadre.getLong("person.id"),orgsByEmployeeIds.get(bakCadre.getLong("employee.id")));
                }
            }
        });
        // Periods are matched by person id through the map built above. Example: a file for
        // employee 5 and person 9 with org A stores 9→A, so the period whose person.id is 9 gets
        // org A. Periods with no entry keep their current org.
        bakPeroids.forEach(bakPeroid->{
            if (!HRObjectUtils.isEmpty(bakCadreOrgMap.get(bakPeroid.getLong("person.id")))){
                bakPeroid.set("org",bakCadreOrgMap.get(bakPeroid.getLong("person.id")));
            }
        });
    }

    /**
     * Loads the soecs_bcexittype row with the given id only if it is flagged issyspreset "1"; a
     * row with that id that is not preset does not match.
     */
    private DynamicObject queryBakExitType(Long pkId){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soecs_bcexittype");
        return helper.loadDynamicObject(
        new QFilter[]{new QFilter("id", "=", pkId),
        new QFilter("issyspreset", "=", "1")});
    }


}
