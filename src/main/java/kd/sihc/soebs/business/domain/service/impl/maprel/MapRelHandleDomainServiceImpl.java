/*
 * Turns one source bill into target bill objects according to configured mapping rows. Each public
 * handler walks the mapping targets grouped by target form and runs the mapping strategies through
 * IMapRelHandleExecution. It may then merge the results per person and stamps every resulting
 * object with a bill number from the code rule service. When a row maps entries or sub-entries to
 * bills, entry2BillExistsHandle chains the strategies so each step reworks the previous step's
 * list; otherwise entry2BillNotExistsHandle fills one fresh target object. samePropertyHandle
 * copies same-named, same-typed fields, and commonPropertyHandle sets status, users and
 * timestamps.
 */
package kd.sihc.soebs.business.domain.service.impl.maprel;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;
import kd.sihc.soebs.business.domain.repository.common.CommonRepository;
import kd.sihc.soebs.business.domain.service.maprel.IMapRelHandleDomainService;
import kd.sihc.soebs.business.domain.service.maprel.IMapRelQueryDomainService;
import kd.sihc.soebs.business.domain.service.maprel.strategy.IMapRelHandleExecution;
import kd.sihc.soebs.business.domain.util.TripleFunction;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.request.MapRelHandleReqDTO;
import kd.sihc.soebs.common.constants.dto.response.MapRelHandleResVal;
import kd.sihc.soebs.common.constants.maprel.MapRelConstants;
import kd.sihc.soebs.common.enums.maprel.FldMapTypeEnum;
import kd.sihc.soebs.common.enums.maprel.IgnorePropertyEnum;
import kd.sihc.soebs.common.enums.maprel.MapTypeEnum;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

/**
 * 集合关系处理
 */
public class MapRelHandleDomainServiceImpl implements IMapRelHandleDomainService {

    /**
     * Used here only to create the empty target object when no entry-to-bill mapping row exists.
     */
    private static final IMapRelQueryDomainService mapRelQueryDomainService = new MapRelQueryDomainServiceImpl();

    /**
     * Obtained once from ServiceFactory and called once for every target row that matches a
     * relationship entry in cadreCategoryHandle.
     */
    private static final SihcIHRPIPersonService SIHC_IHRPI_PERSONSERVICE = ServiceFactory.getService(SihcIHRPIPersonService.class);

    /**
     * Source properties whose name ends with this suffix are never copied by samePropertyHandle.
     */
    private static final String SUFFIX_ID = "_id";

    /**
     * A target property with this name never counts as a match, so a source property of the same
     * name is never copied.
     */
    private static final String POS_TYPE = "postype";

    /**
     * Keyed by whether any mapping row of a target form is entry-to-bill or sub-entry-to-bill; it
     * is an instance field filled in the initializer below, so each instance's map is bound to
     * that instance's methods.
     */
    private final Map<Boolean, TripleFunction<DynamicObject, List<DynamicObject>, List<DynamicObject>, List<DynamicObject>>> HANDLE_MAP = Maps.newHashMapWithExpectedSize(0);
    {
        HANDLE_MAP.put(Boolean.TRUE, this::entry2BillExistsHandle);
        HANDLE_MAP.put(Boolean.FALSE, this::entry2BillNotExistsHandle);
    }

    /**
     * 集合关系处理
     *
     * @param srcFormObj  源单单据对象
     * @param mapRelFldList 单据体字段映射集
     * @return {@link MapRelHandleResVal}
     */
    @Override
    public MapRelHandleResVal mapRelHandle(DynamicObject srcFormObj,
                                           List<DynamicObject> mapRelFldList,
                                           Map<String, List<DynamicObject>> mapRelTgtMap) {
        // Pairs are added in the iteration order of mapRelTgtMap, one pair per target form id.
        List<Pair<String, List<DynamicObject>>> pairList = Lists.newArrayListWithExpectedSize(10);
        mapRelTgtMap.forEach((kTgtFormId, vMapRelTgtList) -> {
            // A single such row is enough to route the whole group through the chained handler; a
            // row with a null maptype simply fails both checks.
            boolean isEntry2BillExists = vMapRelTgtList.stream()
                    .anyMatch(mapRelTgt -> MapTypeEnum.ENTRY_2_BILL.getCode().equals(mapRelTgt.getString("maptype")) ||
                            MapTypeEnum.SUBENTRY_2_BILL.getCode().equals(mapRelTgt.getString("maptype")));
            List<DynamicObject> tgtFormObjList = HANDLE_MAP.get(isEntry2BillExists).apply(srcFormObj, vMapRelTgtList, mapRelFldList);
            tgtFormObjList.forEach(tgtFormObj -> {
                // 目标集合对象生成单号
                String billNo = CodeRuleServiceHelper.getNumber(tgtFormObj.getDynamicObjectType().getName(), tgtFormObj, null);
                tgtFormObj.set("billno", billNo);
            });
            pairList.add(Pair.of(kTgtFormId, tgtFormObjList));
        });
        return new MapRelHandleResVal(pairList);
    }

    /**
     * Unlike mapRelHandle, this always chains the strategies whatever the map types are. It then
     * folds the objects that share an hrperson into one bill and looks up the cadre category for
     * each of its entries.
     */
    @Override
    public MapRelHandleResVal preMotionMapRelHandle(DynamicObject srcFormObj,
                                                    List<DynamicObject> mapRelFldList,
                                                    Map<String, List<DynamicObject>> mapRelTgtMap) {
        List<Pair<String, List<DynamicObject>>> pairList = Lists.newArrayListWithExpectedSize(10);
        mapRelTgtMap.forEach((kTgtFormId, vMapRelTgtList) -> {
            // 映射获取的目标集合
            List<DynamicObject> tgtFormObjList = entry2BillExistsHandle(srcFormObj, vMapRelTgtList, mapRelFldList);
            // 合并相同个人的单据
            List<DynamicObject> tgtGroupFormObjList = samePersonGroupHandle(srcFormObj, tgtFormObjList);
            // 目标集合对象生成单号
            tgtGroupFormObjList.forEach(tgtFormObj -> {
                String billNo = CodeRuleServiceHelper.getNumber(tgtFormObj.getDynamicObjectType().getName(), tgtFormObj, null);
                tgtFormObj.set("billno", billNo);
            });
            pairList.add(Pair.of(kTgtFormId, tgtGroupFormObjList));
        });
        return new MapRelHandleResVal(pairList);
    }

    /**
     * 批量任免申请单映射
     */
    @Override
    public MapRelHandleResVal batchAppRemMapRelHandle(DynamicObject srcFormObj,
                                                      List<DynamicObject> mapRelFldList,
                                                      Map<String, List<DynamicObject>> mapRelTgtMap) {
        List<Pair<String, List<DynamicObject>>> pairList = Lists.newArrayListWithExpectedSize(10);
        mapRelTgtMap.forEach((kTgtFormId, vMapRelTgtList) -> {
            // Two copies of the source are trimmed differently. Entries with submitstatus "B" are
            // dropped from both; the appointment copy also drops appremtype "2", and the removal
            // copy drops appremtype "1". Example: unsubmitted entries of type "1", "2" and any
            // other value give appointment {1, other} and removal {2, other}, so the other entry
            // is mapped twice.
            DynamicObject appDyn = new DynamicObject(srcFormObj.getDynamicObjectType());
            DynamicObject remDyn = new DynamicObject(srcFormObj.getDynamicObjectType());
            HRDynamicObjectUtils.copy(srcFormObj, appDyn);
            HRDynamicObjectUtils.copy(srcFormObj, remDyn);
            //新增单据只处理任免类型为新增和增加+免除的记录
            DynamicObjectCollection appentry = appDyn.getDynamicObjectCollection("apprementry");
            List<DynamicObject> remList = appentry.stream().filter(entry -> !"B".equals(entry.getString("submitstatus")))
                    .filter(entry -> HRStringUtils.equals("2", entry.getString("appremtype"))).collect(Collectors.toList());
            // Both removal lists are built before any removeAll runs, so no stream reads a
            // collection while it is being changed.
            List<DynamicObject> sucess = appentry.stream().filter(entry -> "B".equals(entry.getString("submitstatus")))
                    .collect(Collectors.toList());
            appentry.removeAll(remList);
            appentry.removeAll(sucess);
            DynamicObjectCollection rementry = remDyn.getDynamicObjectCollection("apprementry");
            //新增单据只处理任免类型为免除和增加+免除的记录
            List<DynamicObject> appList = rementry.stream().filter(entry -> !"B".equals(entry.getString("submitstatus")))
                    .filter(entry -> HRStringUtils.equals("1", entry.getString("appremtype"))).collect(Collectors.toList());
            List<DynamicObject> sucess2 = rementry.stream().filter(entry -> "B".equals(entry.getString("submitstatus")))
                    .collect(Collectors.toList());
            rementry.removeAll(appList);
            rementry.removeAll(sucess2);
            //新增映射关系
            List<DynamicObject> appMapList = vMapRelTgtList.stream().filter(map -> HRStringUtils.equals("C", map.getString("maptype"))
                    || HRStringUtils.equals("aentryentity", map.getString("tgtentry"))).collect(Collectors.toList());
            List<DynamicObject> remMapList = vMapRelTgtList.stream().filter(map -> HRStringUtils.equals("C", map.getString("maptype"))
                    || HRStringUtils.equals("rentryentity", map.getString("tgtentry"))).collect(Collectors.toList());
            //任免申请单映射解析
            List<DynamicObject> dynList = Lists.newArrayListWithExpectedSize(appentry.size());
            trans(mapRelFldList, appDyn, appMapList, dynList);
            trans(mapRelFldList, remDyn, remMapList, dynList);
            // 合并相同个人的单据
            List<DynamicObject> tgtGroupFormObjList = batchAppRemsamePersonHandle(dynList);
            // 目标集合对象生成单号
            tgtGroupFormObjList.forEach(tgtFormObj -> {
                String billNo = CodeRuleServiceHelper.getNumber(tgtFormObj.getDynamicObjectType().getName(), tgtFormObj, null);
                tgtFormObj.set("billno", billNo);
            });
            pairList.add(Pair.of(kTgtFormId, tgtGroupFormObjList));
        });
        return new MapRelHandleResVal(pairList);
    }

    /**
     * Maps each apprementry entry on its own: a copy of the header keeps only that entry, so every
     * entry yields its own target objects. These are appended to dynList, which the caller owns.
     */
    private void trans(List<DynamicObject> mapRelFldList, DynamicObject appDyn, List<DynamicObject> appMapList, List<DynamicObject> dynList) {
        DynamicObjectCollection appentry = appDyn.getDynamicObjectCollection("apprementry");
        for (DynamicObject entry : appentry) {
            DynamicObject dynamicObject = new DynamicObject(appDyn.getDynamicObjectType());
            HRDynamicObjectUtils.copy(appDyn, dynamicObject);
            DynamicObjectCollection apprementry = dynamicObject.getDynamicObjectCollection("apprementry");
            // The copy starts with all of appDyn's entries, so it is cleared before the single
            // entry is added.
            apprementry.clear();
            apprementry.add(entry);
            List<DynamicObject> result = entry2BillExistsHandle(dynamicObject, appMapList, mapRelFldList);
            dynList.addAll(result);
        }
    }

    /**
     * 相同属性处理
     */
    @Override
    public List<DynamicObject> samePropertyHandle(DynamicObject srcFormObj, DynamicObject tgtFormObj,
                                                  List<DynamicObject> mapRelFldList) {
        // Keeps only the source properties that pass srcTgtPropertyFilterHandle.
        List<String> propertyNameList = srcFormObj.getDynamicObjectType()
                .getProperties().stream()
                .filter(prop -> srcTgtPropertyFilterHandle(prop, tgtFormObj, mapRelFldList))
                .map(IMetadata::getName)
                .collect(Collectors.toList());
        // 相同字段属性赋值
        propertyNameList.forEach(property -> tgtFormObj.set(property, srcFormObj.get(property)));
        // Returns the field mappings minus those marked IGNORE_MAPPING.
        return mapRelFldList.stream()
                .filter(mapRelFld -> !FldMapTypeEnum.IGNORE_MAPPING.getCode()
                        .equals(mapRelFld.getString("fldmaptype")))
                .collect(Collectors.toList());
    }

    /**
     * 通用属性处理
     */
    @Override
    public void commonPropertyHandle(DynamicObject tgtFormObj) {
        // The creator, modifier and auditor all become the user loaded by the fixed administrator
        // id. Both timestamps share one Date, and the audit date is cleared.
        tgtFormObj.set("billstatus", "A");
        // 单据的创建人、修改人、审核人字段为管理员
        DynamicObject bosUser = CommonRepository.selectById(MapRelConstants.ADMINISTRATOR_ID, "bos_user");
        tgtFormObj.set("creator", bosUser);
        tgtFormObj.set("modifier", bosUser);
        tgtFormObj.set("auditor", bosUser);
        Date date = new Date();
        tgtFormObj.set("createtime", date);
        tgtFormObj.set("modifytime", date);
        tgtFormObj.set("auditdate", null);
    }

    /**
     * 相同个人集合处理
     */
    private List<DynamicObject> samePersonGroupHandle(DynamicObject srcFormObj,
                                                      List<DynamicObject> tgtFormObjList) {
        // 根据目标对象的被任免人字段分组
        Map<Long, List<DynamicObject>> tgtFormMap = tgtFormObjList
                .stream()
                .collect(Collectors.groupingBy(tgtFormObj -> tgtFormObj.getLong("hrperson.id")));
        // The source's relationship entries are read once and shared by every cadreCategoryHandle
        // call below.
        DynamicObjectCollection mMotionREntryList = srcFormObj.getDynamicObjectCollection("mmotionrentry");
        List<DynamicObject> groupFormObjList = new ArrayList<>();
        // groupingBy builds a hash map, so the order of the returned bills does not follow the
        // input. Within a group, only the first object is kept, and it receives the rentryentity
        // rows of all the others.
        tgtFormMap.forEach((appRemPerId, tgtFormObjGroupList) -> {
            // 将分组内容的赋值合并至第一个对象内
            List<DynamicObject> groupTgtEntryList = tgtFormObjGroupList.stream()
                    .flatMap(tgtFormObjGroup -> tgtFormObjGroup.getDynamicObjectCollection("rentryentity").stream())
                    // 配置系统-干部类别获取
                    .map(rEntry -> cadreCategoryHandle(rEntry, mMotionREntryList))
                    .collect(Collectors.toList());
            // The rows were already collected into a list, the first object's own rows included,
            // so clearing its collection now loses nothing. Example: objects with 2 rows and 1 row
            // give one object with 3 rows.
            DynamicObject groupTgtForm = tgtFormObjGroupList.get(0);
            groupTgtForm.getDynamicObjectCollection("rentryentity").clear();
            groupTgtForm.getDynamicObjectCollection("rentryentity").addAll(groupTgtEntryList);
            groupFormObjList.add(groupTgtForm);
        });
        return groupFormObjList;
    }

    /**
     * 配置系统-干部类别获取
     */
    private DynamicObject cadreCategoryHandle(DynamicObject rEntry, DynamicObjectCollection mMotionREntryList) {
        // 按任职经历匹配源单的任免关系分录
        DynamicObject motionREntry = mMotionREntryList.stream()
                .filter(mMotionREntry -> mMotionREntry.getLong("mempposrel.depemp.id") == rEntry.getLong("rdepemp"))
                .findFirst()
                .orElse(null);
        // A row matches the first source entry whose mempposrel.depemp.id equals the row's
        // rdepemp; with no match, the row is returned unchanged.
        if (Objects.isNull(motionREntry)) {
            return rEntry;
        }
        // 任免关系
        List<Long> empPosRelIdList = Collections.singletonList(motionREntry.getLong("mempposrel.id"));
        // 配置系统-干部类别 接口获取
        DynamicObject[] appRemRels = SIHC_IHRPI_PERSONSERVICE.getAppointRemoveRels(empPosRelIdList);
        if (ArrayUtils.isNotEmpty(appRemRels)) {
            DynamicObject cadreCat = appRemRels[0].getDynamicObject("cadrecat");
            if (!HRObjectUtils.isEmpty(cadreCat)) {
                rEntry.set("rcadrecategory", cadreCat);
            }
        }
        return rEntry;
    }

    /**
     * 一键任免申请单映射中得相同个体处理
     */
    private List<DynamicObject> batchAppRemsamePersonHandle(List<DynamicObject> tgtFormObjList) {
        // 根据目标对象的被任免人字段分组
        Map<Long, List<DynamicObject>> tgtFormMap = tgtFormObjList
                .stream()
                .collect(Collectors.groupingBy(tgtFormObj -> tgtFormObj.getLong("employee.id")));

        List<DynamicObject> groupFormObjList = new ArrayList<>();
        // Rows from later objects in a group are appended to the first object's aentryentity and
        // rentryentity, and the later objects are dropped.
        tgtFormMap.forEach((appRemPerId, tgtFormObjGroupList) -> {
            // 将分组内容的赋值合并至第一个对象内
            DynamicObject groupTgtForm = tgtFormObjGroupList.get(0);
            DynamicObjectCollection aentryentity = groupTgtForm.getDynamicObjectCollection("aentryentity");
            DynamicObjectCollection rentryentity = groupTgtForm.getDynamicObjectCollection("rentryentity");
            for (int tag = 1; tag < tgtFormObjGroupList.size(); tag++) {
                DynamicObject dyn = tgtFormObjGroupList.get(tag);
                aentryentity.addAll(dyn.getDynamicObjectCollection("aentryentity"));
                rentryentity.addAll(dyn.getDynamicObjectCollection("rentryentity"));
            }
            //根据单据的人员任免情况设置 appremtype
            if (!aentryentity.isEmpty() && !rentryentity.isEmpty()) {
                groupTgtForm.set("appremtype", "0");
                groupTgtForm.set("isacrpersonnel", "0");
            } else if (!aentryentity.isEmpty()) {
                groupTgtForm.set("appremtype", "1");
            } else if (!rentryentity.isEmpty()) {
                groupTgtForm.set("appremtype", "2");
            }
            groupFormObjList.add(groupTgtForm);
        });
        return groupFormObjList;

    }

    /**
     * 源表单关联字段过滤
     */
    private boolean srcTgtPropertyFilterHandle(IDataEntityProperty prop,
                                               DynamicObject tgtFormObj,
                                               List<DynamicObject> mapRelFldList) {
        // A property is copied only when every flag below holds: it has a type, its name does not
        // end with SUFFIX_ID, it is not an IgnorePropertyEnum code or an ignored source field, and
        // the target has a property of the same name and type.
        boolean nonNull = Objects.nonNull(prop.getPropertyType());
        boolean isNotEndWithId = !prop.getName().endsWith(SUFFIX_ID);
        // 忽略源单字段不进行过滤
        boolean isNotIgnoreEnum = Arrays.stream(IgnorePropertyEnum.values())
                .noneMatch(code -> code.getCode().equals(prop.getName()));
        boolean isNotIgnoreProp = mapRelFldList.stream()
                .filter(mapRelFld -> FldMapTypeEnum.IGNORE_MAPPING.getCode()
                        .equals(mapRelFld.getString("fldmaptype")))
                .noneMatch(mapRelFld -> mapRelFld.getString("srcfld").equals(prop.getName()));
        boolean isSameProp = tgtFormObj.getDynamicObjectType()
                .getProperties()
                .stream()
                .filter(tgtProp -> !POS_TYPE.equals(tgtProp.getName()))
                .filter(tgtProp -> Objects.nonNull(tgtProp.getPropertyType()))
                .anyMatch(tgtProp -> prop.getName().equals(tgtProp.getName())
                        && prop.getPropertyType().equals(tgtProp.getPropertyType()));
        // "id" is copied only onto a target that has no id yet: a target id of 0 takes the source
        // id, while a target id of 123 keeps its own.
        boolean isIdExists = "id".equals(prop.getName()) && 0 != tgtFormObj.getLong("id");
        return nonNull && isNotEndWithId && isNotIgnoreEnum && isNotIgnoreProp && isSameProp && !isIdExists;
    }

    /**
     * 单据体-单据-存在处理
     */
    private List<DynamicObject> entry2BillExistsHandle(DynamicObject srcFormObj,
                                                       List<DynamicObject> vMapRelTgtList,
                                                       List<DynamicObject> mapRelFldList) {
        // Holds the running result, and each strategy's output becomes the next one's input. Rows
        // run in descending maptype order, e.g. "C", then "B", then "A". The first strategy
        // receives a null list, and an empty vMapRelTgtList returns null.
        AtomicReference<List<DynamicObject>> tgtFormObjList = new AtomicReference<>();
        // 按映射类型倒序依次映射，上一步的结果作为下一步的目标对象
        vMapRelTgtList.stream()
                .sorted(Comparator.comparing(vMapRelTgt ->
                        vMapRelTgt.getString("maptype"), Comparator.reverseOrder()))
                .forEach(vMapRelTgt -> {
                    // 映射明细过滤根据不同集合过滤字段
                    List<DynamicObject> filterMapRelFldList = getFilterRelFldList(mapRelFldList, vMapRelTgt);
                    // 汇聚映射请求参数对象
                    MapRelHandleReqDTO dto = new MapRelHandleReqDTO(vMapRelTgt,
                            filterMapRelFldList,
                            srcFormObj,
                            tgtFormObjList.get(),
                            Boolean.TRUE);
                    // 策略模式执行不同策略的映射
                    tgtFormObjList.set(IMapRelHandleExecution.handleExecution(dto));
                });
        return tgtFormObjList.get();
    }

    /**
     * 单据体-单据-不存在处理
     */
    private List<DynamicObject> entry2BillNotExistsHandle(DynamicObject srcFormObj,
                                                          List<DynamicObject> vMapRelTgtList,
                                                          List<DynamicObject> mapRelFldList) {
        // The target form is read from the first row, so the list must not be empty.
        String tgtForm = vMapRelTgtList.get(0)
                .getString("tgtform");
        // One object is created and handed to each strategy in a singleton list with flag FALSE,
        // in ascending maptype order. The strategies' return values are discarded, so only changes
        // made to this object reach the caller.
        DynamicObject tgtFormObj = mapRelQueryDomainService.generateTgtFormDynamicObject(tgtForm);
        // 根据映射集合进行映射
        vMapRelTgtList.stream()
                .sorted(Comparator.comparing(vMapRelTgt -> vMapRelTgt.getString("maptype")))
                .forEach(vMapRelTgt -> {
                    // 映射明细过滤根据不同集合过滤字段
                    List<DynamicObject> filterMapRelFldList = getFilterRelFldList(mapRelFldList, vMapRelTgt);
                    // 策略模式执行不同策略的映射
                    IMapRelHandleExecution.handleExecution(new MapRelHandleReqDTO(vMapRelTgt,
                            filterMapRelFldList,
                            srcFormObj,
                            Collections.singletonList(tgtFormObj),
                            Boolean.FALSE));
                });
        return Collections.singletonList(tgtFormObj);
    }

    /**
     * 根据不同集合过滤字段
     *
     * @param mapRelFldList 字段映射集合
     * @param mapRelTgt 映射目标单据体对象
     * @return {@link List<DynamicObject>}
     */
    @NotNull
    private static List<DynamicObject> getFilterRelFldList(List<DynamicObject> mapRelFldList,
                                                           DynamicObject mapRelTgt) {
        // Keeps only the field mappings whose mapreltgt equals this mapping row's id, so each
        // strategy sees just its own fields.
        return mapRelFldList.stream()
                .filter(mapRelFld -> mapRelTgt.getLong("id") ==
                        mapRelFld.getLong("mapreltgt"))
                .collect(Collectors.toList());
    }
}
