/*
 * Writes changes to candidate records of the "soebs_intopoolperson" entity through one shared
 * static helper. Most methods set fields on the caller's loaded objects in memory, then write the
 * whole list back in one update call. The two meeting-info methods copy location, subject, time
 * and remarks from a form object and mark each record as backup-cadre approved. The batch variant
 * takes each record's conclusion from the form's entry rows, keyed by id, while the single variant
 * copies one header conclusion to every record.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description:备选入库人员服务
 */
public class TobeIntoPoolFileDomainService {

  private static final HRBaseServiceHelper hrBaseServiceHelper =
      new HRBaseServiceHelper("soebs_intopoolperson");

  /**
   * 批量更新
   *
   * @param dynamicObjects
   * @param dataEntities
   */
  public void updatePtyCmmteInfoMulit(List<DynamicObject> dynamicObjects, DynamicObject dataEntities) {
    // 备选入库人员集合
    DynamicObjectCollection dynamicObjectCollection =
            dataEntities.getDynamicObjectCollection("entryentity");

    // This maps each entry row id to its results. Collectors.toMap throws IllegalStateException on
    // duplicate row ids and NullPointerException on a null result. A record whose id has no
    // matching row gets a null conclusion.
    Map<Long, String> idConclusionMap =
            dynamicObjectCollection.stream()
                    .collect(
                            Collectors.toMap(
                                    (dynamicObject1) -> dynamicObject1.getLong("id"),
                                    dynamicObject1 -> dynamicObject1.getString("results")));
    for (DynamicObject dynamicObject : dynamicObjects) {
      // 会议地点
      dynamicObject.set("meetlocation", dataEntities.getString("meetlocation"));
      // 会议主题
      dynamicObject.set("meetsubject", dataEntities.getString("meetsubject"));
      // 会议时间
      dynamicObject.set("meettime", dataEntities.getDate("meettime"));
      // 常委会说明
      dynamicObject.set("partyillustrate", dataEntities.getString("partyillustrate"));
      // 会议结论
      dynamicObject.set("meetconclusion", idConclusionMap.get(dynamicObject.getLong("id")));
      // 是否后备干部审批
      dynamicObject.set("bakexamine", Boolean.TRUE);
    }
    hrBaseServiceHelper.update(dynamicObjects.toArray(new DynamicObject[0]));
  }

  /**
   * 单个更新
   *
   * @param dynamicObjects
   * @param dataEntities
   */
  public void updatePtyCmmteInfoSingle(List<DynamicObject> dynamicObjects, DynamicObject dataEntities) {
    // This matches the batch variant except that every record gets the same header-level
    // conclusion instead of a per-row one.
    for (DynamicObject dynamicObject : dynamicObjects) {
      // 会议地点
      dynamicObject.set("meetlocation", dataEntities.getString("meetlocation"));
      // 会议主题
      dynamicObject.set("meetsubject", dataEntities.getString("meetsubject"));
      // 会议时间
      dynamicObject.set("meettime", dataEntities.getDate("meettime"));
      // 常委会说明
      dynamicObject.set("partyillustrate", dataEntities.getString("partyillustrate"));
      // 会议结论
      dynamicObject.set("meetconclusion", dataEntities.getString("meetconclusion"));
      // 是否后备干部审批
      dynamicObject.set("bakexamine", Boolean.TRUE);
    }
    hrBaseServiceHelper.update(dynamicObjects.toArray(new DynamicObject[0]));
  }

  /**
   * 批量修改备选人文件状态
   *
   * @param dynamicObjects
   */
  public void updateFilestatus(List<DynamicObject> dynamicObjects) {
    for (DynamicObject dynamicObject : dynamicObjects) {
      // Status "1" is written here, while updateFilestatus4WaitGenerateStatus writes "2"; both
      // call update even when the list is empty.
      dynamicObject.set("filestatus", "1");
    }
    hrBaseServiceHelper.update(dynamicObjects.toArray(new DynamicObject[0]));
  }

  /**
   * 批量更新-设置waitgenerationtime
   *
   * @param dynamicObjects
   */
  public void updateFileGenerationTime(List<DynamicObject> dynamicObjects) {
    for (DynamicObject dynamicObject : dynamicObjects) {
      // Each record gets its own new Date, so records in one batch can differ by milliseconds.
      dynamicObject.set("waitgenerationtime", new Date());
    }
    hrBaseServiceHelper.update(dynamicObjects.toArray(new DynamicObject[0]));
  }

  /**
   * 批量修改备选人文件状态为待generate状态
   *
   * @param dynamicObjects
   */
  public void updateFilestatus4WaitGenerateStatus(List<DynamicObject> dynamicObjects) {
    for (DynamicObject dynamicObject : dynamicObjects) {
      dynamicObject.set("filestatus", "2");
    }
    hrBaseServiceHelper.update(dynamicObjects.toArray(new DynamicObject[0]));
  }

  /**
   * 更新调研文件状态
   *
   * @param files
   */
  public void updateFilesStatus(List<DynamicObject> files) {

    // Only this method returns early on an empty list; the other batch updates here still call
    // update with an empty array.
    if (files.isEmpty()) {
      return;
    }

    hrBaseServiceHelper.update(files.toArray(new DynamicObject[0]));
  }

  /**
   * 修改备选入库
   *
   * @param dynamicObject
   */
  public void updateTobeIntoPoolInfo(DynamicObject dynamicObject) {
    hrBaseServiceHelper.updateOne(dynamicObject);
  }

  /**
   * 保存备选入库人员信息
   *
   * @param personInfo
   */
  public Object[] saveBatchTobeIntoPoolPerson(DynamicObject[] personInfo) {
    // Inserts the given records with save rather than update and returns the helper's result
    // unchanged.
    return hrBaseServiceHelper.save(personInfo);
  }
}
