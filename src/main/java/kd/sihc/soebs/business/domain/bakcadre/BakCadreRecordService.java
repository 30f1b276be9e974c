/*
 * Writes and deletes records of the "soecs_bacrecord" entity through the history-model framework.
 * Each save method fills audit fields on new or caller-supplied DynamicObjects, such as the
 * operator (the current request user) and the operate time (now). It then wraps them in a
 * HisVersionParamBo that takes effect immediately, is atomic and uses the no-time-line save type,
 * and passes it to HisModelController. The two delete methods go straight through the shared
 * helper, either by boid of the newest matching current-version record or by a per-person
 * creation-time cutoff.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.util.SIHCGeneralHisQFilters;

public class BakCadreRecordService {

  private static Log LOG = LogFactory.getLog(BakCadreRecordService.class);
  /**
   * Shared by every method here; its entity number must match the one set on each
   * HisVersionParamBo so that queried, generated and saved objects all belong to the same entity.
   */
  private static HRBaseServiceHelper BAKCADRERECORED_HELPER =
      new HRBaseServiceHelper("soecs_bacrecord");

  /**
   * Mutates the caller's objects in place, overwriting any existing recordtype, recordnote and
   * dates, so the same list is what gets saved. An empty list is still sent to the controller,
   * unlike batchSaveRemoveRec.
   */
  public static HisResponse<VersionChangeRespData> batchSaveBakCadreRecord(
      List<DynamicObject> records, String recordSeason) {
    records.forEach(
        record -> {
          record.set("recordtype", "3");
          record.set("recordnote", recordSeason);
          // recorddate and operatetime come from separate new Date() calls, so they can differ by
          // a few milliseconds.
          record.set("recorddate", new Date());
          record.set("operatetime", new Date());
          record.set("operator", RequestContext.get().getCurrUserId());
          record.set("initstatus", "2");
          record.set("initdatasource", "0");
        });

    HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
    hisVersionParamBo.setHisDyns(records.toArray(new DynamicObject[0]));
    hisVersionParamBo.setEffImmediately(true);
    hisVersionParamBo.setAtomicTrans(true);
    //modelId/实体标识
    hisVersionParamBo.setEntityNumber("soecs_bacrecord");
    //操作类型
    hisVersionParamBo.setOperateType(EnumHisOperateType.NO_TIME_SAVE_VERSION.getType());
    //事件标识
    hisVersionParamBo.setEventId(null);

    // The response is returned without inspection; callers must check its code to learn whether
    // the save succeeded.
    HisResponse<VersionChangeRespData> response =
        HisModelController.getInstance().noLineTimeHisVersionChange(hisVersionParamBo);
    LOG.info("batchSaveBakCadreRecord size {}", records.size());
    return response;
  }

  public static HisResponse<VersionChangeRespData> saveBakCadreRecord(
      Long personId, Long bakCadreId, String recordType, String recordSeason, Date recordDate) {
    // Starts from an empty object generated by the helper, so fields not set below keep the
    // entity's defaults.
    DynamicObject bakCadreRecord = BAKCADRERECORED_HELPER.generateEmptyDynamicObject();
    bakCadreRecord.set("person", personId);
    bakCadreRecord.set("bakcadre", bakCadreId);
    bakCadreRecord.set("recordtype", recordType);
    bakCadreRecord.set("recordnote", recordSeason);
    bakCadreRecord.set("recorddate", recordDate);
    bakCadreRecord.set("operatetime", new Date());
    bakCadreRecord.set("operator", RequestContext.get().getCurrUserId());
    bakCadreRecord.set("initstatus", "2");
    bakCadreRecord.set("initdatasource", "0");

    HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
    hisVersionParamBo.setHisDyns(new DynamicObject[] {bakCadreRecord});
    hisVersionParamBo.setEffImmediately(true);
    hisVersionParamBo.setAtomicTrans(true);
    //modelId/实体标识
    hisVersionParamBo.setEntityNumber("soecs_bacrecord");
    //操作类型
    hisVersionParamBo.setOperateType(EnumHisOperateType.NO_TIME_SAVE_VERSION.getType());
    //事件标识
    hisVersionParamBo.setEventId(null);

    HisResponse<VersionChangeRespData> response =
        HisModelController.getInstance().noLineTimeHisVersionChange(hisVersionParamBo);
    // Only logs the result code; the full response is returned to the caller.
    LOG.info(
        "SaveBakCadreRecord Result {},PersonId:{},BakFileId:{},RecodType:{}",
        response.getCode(),
        personId,
        bakCadreId,
        recordType);
    return response;
  }

  /**
   * Builds one new record per bakCadre and saves them all in one atomic batch. The response is
   * only logged, not returned, so callers cannot see a failure here.
   */
  public static void batchSaveRemoveRec(
      List<DynamicObject> bakCadres, DynamicObject exitType, String appsituation,  String recordSeason) {
    List<DynamicObject> records = new ArrayList<>(bakCadres.size());
    bakCadres.forEach(
        bakCadre -> {
          DynamicObject bakCadreRecord = BAKCADRERECORED_HELPER.generateEmptyDynamicObject();
          // person is copied as the whole DynamicObject reference, while bakcadre is set from the
          // source's id.
          bakCadreRecord.set("person", bakCadre.getDynamicObject("person"));
          bakCadreRecord.set("bakcadre", bakCadre.getLong("id"));
          bakCadreRecord.set("recordtype", "1");
          bakCadreRecord.set("exittype", exitType);
          // A null or empty appsituation leaves the field at its generated default rather than
          // writing an empty value.
          if (HRStringUtils.isNotEmpty(appsituation)) {
            bakCadreRecord.set("appsituation", appsituation);
          }
          bakCadreRecord.set("recordnote", recordSeason);
          bakCadreRecord.set("recorddate", new Date());
          bakCadreRecord.set("operatetime", new Date());
          bakCadreRecord.set("operator", RequestContext.get().getCurrUserId());
          bakCadreRecord.set("initstatus", "2");
          bakCadreRecord.set("initdatasource", "0");
          records.add(bakCadreRecord);
        });
    // Skips the controller call entirely when bakCadres is empty.
    if (records.size() > 0) {
      HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
      hisVersionParamBo.setHisDyns(records.toArray(new DynamicObject[records.size()]));
      hisVersionParamBo.setEffImmediately(true);
      hisVersionParamBo.setAtomicTrans(true);
      //modelId/实体标识
      hisVersionParamBo.setEntityNumber("soecs_bacrecord");
      //操作类型
      hisVersionParamBo.setOperateType(EnumHisOperateType.NO_TIME_SAVE_VERSION.getType());
      //事件标识
      hisVersionParamBo.setEventId(null);
      HisResponse<VersionChangeRespData> response =
          HisModelController.getInstance().noLineTimeHisVersionChange(hisVersionParamBo);
      LOG.info("BatchSaveRemoveRec Result {},Size:{}", response.getCode(), records.size());
    }
  }

  public static void deleteLastestAddBakRecord(List<Long> personIds) {
    QFilter personFilter = new QFilter("person", QCP.in, personIds);
    QFilter recTypeFilter = new QFilter("recordtype", QCP.equals, "0");
    // Only current-version records with recordtype "0" are read, sorted by operatetime descending,
    // which the de-duplication loop below depends on.
    DynamicObject[] records = BAKCADRERECORED_HELPER.query(
        "id,boid,person",
        new QFilter[]{personFilter, recTypeFilter, SIHCGeneralHisQFilters.CURRENTVERSION},
        "operatetime desc");
    List<Long> boids = new ArrayList<>(personIds.size());
    List<Long> haveAddedList = new ArrayList<>(personIds.size());
    // records are ordered newest first, so only the latest record per person is kept
    Arrays.asList(records).forEach(record -> {
      // For example, if person 5 has records at 10:00 and 09:00, the 10:00 one comes first and
      // adds its boid; the 09:00 one is skipped because 5 is already in haveAddedList.
      if (!haveAddedList.contains(record.getLong("person.id"))) {
        boids.add(record.getLong("boid"));
        haveAddedList.add(record.getLong("person.id"));
      }
    });
    if (boids.size() > 0) {
      // Deletes every row whose boid matches, not just the current version, so count is rows
      // removed and can differ from the number of persons logged beside it.
      int count = BAKCADRERECORED_HELPER.deleteByFilter(new QFilter[]{new QFilter("boid", QCP.in, boids)});
      LOG.info("deleteBakRecord need delete {} ,deleted boversion and dataversion {}", personIds.size(), count);
    }
  }

  /**
   * Issues one delete per person and, unlike the overload, ignores recordtype and version. This
   * removes every record of the person whose createtime is on or after that person's start date.
   */
  public static void deleteLastestAddBakRecord(List<Long> personIds, Map<Long, Date> startDates) {
    personIds.forEach(personId -> {
      // Persons with no entry or a null date are skipped, so nothing is deleted for them.
      if (startDates.containsKey(personId) && !Objects.isNull(startDates.get(personId))) {
        QFilter personFilter = new QFilter("person", QCP.equals, personId);
        QFilter createTimeFilter = new QFilter("createtime", QCP.large_equals, startDates.get(personId));
        int count = BAKCADRERECORED_HELPER.deleteByFilter(new QFilter[]{personFilter, createTimeFilter});
        LOG.info("deleteBakRecord delete person {} record {} ", personId, count);
      }
    });
  }
}
