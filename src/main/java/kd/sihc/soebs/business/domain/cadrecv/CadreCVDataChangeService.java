/*
 * Records, in the JSON held in a cadre CV record's "diffjson" field, the values that the
 * configured data sources had for each field or entry row that the user changed. The same JSON is
 * later checked against fresh source data to decide whether each change still holds.
 * handleDataChange is the write path: it parses "sourcejson" and "diffjson", records a snapshot
 * for each changed header field, then compares the saved entry rows with the edited ones to log
 * added, deleted and modified rows. The compare* methods are the read path: they report whether a
 * field or row should be refreshed from its source, and drop records whose snapshot no longer
 * matches. All methods share the view configuration returned by viewConfService and the diff map
 * layout, which they write back into "diffjson" through setDiffJson.
 */
package kd.sihc.soebs.business.domain.cadrecv;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataContext;
import kd.sihc.soebs.business.domain.cadrecv.impl.ViewConfServiceImpl;
import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfFieldVal;
import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfResDTO;
import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfSourceVal;

/**
 * Stateless apart from its static members, so one instance can serve many records, but each method
 * rewrites the "diffjson" of the DynamicObject it is given.
 */
public class CadreCVDataChangeService {
    private static final Log log = LogFactory.getLog(CadreCVDataChangeService.class);


    /**
     * Supplies the view configuration that maps each CV field, or entry field, to its source
     * entities and source fields; handleDataChange fetches it on every call.
     */
    private static final IViewConfService viewConfService = (IViewConfService) ServiceFactory.getService(ViewConfServiceImpl.class);


    /**
     * Value stored under "operate" in an entry row's diff record when the row exists only in the
     * edited entry collection.
     */
    private static final String OPERATE_ADD = "0";


    /**
     * Marks a diff record for a row that was saved before but is missing from the edited entry
     * collection; compareEntries looks only at records with this marker.
     */
    private static final String OPERATE_DEL = "1";


    /**
     * Marks a diff record made by hanleModifyEntry for a sourced row that had no record yet.
     */
    private static final String OPERATE_MODIFY = "2";

    /**
     * Id of a record that has never been saved; the compare methods treat such a record as having
     * no diff history and return their default result at once.
     */
    private static final Long EMPTY_ID = 0L;

    /**
     * 数据汇聚属性变化处理
     *
     * @param dataEntity 变化的数据实体
     */
    public void handleDataChange(DynamicObject dataEntity) {

        // The business-changed properties are the fields the user edited on this entity; only
        // these get a new snapshot in handleFields.
        DataEntityState dataEntityState = dataEntity.getDataEntityState();
        Iterable<IDataEntityProperty> bizChangedProperties = dataEntityState.getBizChangedProperties();
        ViewConfResDTO viewConf = viewConfService.getViewConf();

        List<ViewConfFieldVal> viewConfFieldValList = viewConf.getViewConfFieldValList();
        Map<String, ViewConfFieldVal> viewKeyMap = getViewFieldKeyMap(viewConf);

        // The source JSON is keyed by source entity or field name; a value is a map for a single
        // record and a list of maps, each carrying "boid", for many records.
        String sourcejson = dataEntity.getString("sourcejson");
        Map<String, Object> dataSource = Maps.newHashMapWithExpectedSize(16);
        try {
            // If either JSON cannot be parsed, the error is logged and processing goes on with the
            // empty map created just above, so a bad "diffjson" leads to a fresh diff map being
            // written at the end.
            dataSource = (Map<String, Object>) HRJSONUtils.cast(sourcejson, Map.class, String.class, Object.class);
        } catch (IOException exception) {
            log.error("vsersionJson cast faild");
        }
        String diffjson = dataEntity.getString("diffjson");
        Map<String, Object> diffMap = Maps.newHashMapWithExpectedSize(16);
        try {
            diffMap = (Map<String, Object>) HRJSONUtils.cast(diffjson, Map.class, String.class, Object.class);
        } catch (IOException exception) {
            log.error("vsersionJson cast faild");
        }

        // Header fields are handled first; entry collections are compared afterwards, and every
        // result goes into the same diffMap.
        for (IDataEntityProperty bizChangedProperty : bizChangedProperties) {
            handleFields(bizChangedProperty, diffMap, viewKeyMap, dataSource);
        }


        // Only entry numbers from fields that are not data-source fields (fieldType "2") are
        // compared; a number shared by several fields is handled once because a Set is used.
        Set<String> entryNumberSet = viewConfFieldValList.stream().filter(fieldVal -> !HRStringUtils.equals(fieldVal.getFieldType(), "2"))// 过滤掉数据源字段
                .filter(viewConfFieldVal -> !HRStringUtils.isEmpty(viewConfFieldVal.getEntryNumber()))
                .map(ViewConfFieldVal::getEntryNumber)
                .collect(Collectors.toSet());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soebs_cadrecv");
        // Loads the saved copy of the same record from the database so its entry rows can serve as
        // the "before" side of the comparison.
        DynamicObject cadreCVDyn = serviceHelper.loadSingle(dataEntity.getLong("id"));


        for (String entryNumber : entryNumberSet) {
            DynamicObjectCollection oldEntry =  cadreCVDyn.getDynamicObjectCollection(entryNumber);
            DynamicObjectCollection newEntry = dataEntity.getDynamicObjectCollection(entryNumber);
            Long emptyId = 0L;
            // 新增的分录行尚无id，先生成id以便与原分录比对
            List<DynamicObject> newEntryList = newEntry.stream().filter(item -> {
                return emptyId.equals(item.getLong("id"));
            }).collect(Collectors.toList());
            // Collectors.toMap below throws on duplicate keys, so several new rows that all still
            // had id 0 would collide; one batch of generated ids gives each new row its own key
            // and lets handleNewEntry find it as absent from the saved rows.
            if(!newEntryList.isEmpty()){
                long[] ids = ORM.create().genLongIds(newEntryList.get(0).getDataEntityType(), newEntryList.size());
                for (int tag = 0; tag < newEntryList.size(); tag++) {
                    DynamicObject entry = newEntryList.get(tag);
                    entry.set("id", ids[tag]);
                }
            }
            Map<Long,DynamicObject> oldMap = oldEntry.stream().collect(Collectors.toMap(item -> item.getLong("id"),item-> item));
            Map<Long,DynamicObject> newMap = newEntry.stream().collect(Collectors.toMap(item -> item.getLong("id"),item-> item));
            // 分录数据变化：新增、移除、修改
            handleNewEntry(oldMap,newMap,diffMap,entryNumber);
            // Order matters: additions and deletions are recorded first, then hanleModifyEntry
            // takes out and re-appends the record of each sourced row in the edited entry, so a
            // row's existing record keeps its operate value and gains the field snapshots.
            handleDelEntry(oldMap,newMap,diffMap,entryNumber,viewConf,dataSource);
            hanleModifyEntry(newEntry,diffMap,entryNumber,viewConf,dataSource);
        }

        // Only the in-memory entity is updated; the new "diffjson" is persisted only when the
        // caller saves dataEntity.
        setDiffJson(dataEntity,diffMap);
    }

    /**
     * Checks a header field that gets one value from a single source record. It returns true when
     * there is no record of a user change (unsaved record, empty diff map, no entry for the field)
     * or when any recorded source value differs from dataSource now; in that case the record is
     * removed from "diffjson". It returns false only when every recorded value still matches, so
     * the user's value stands.
     */
    public boolean compareSingle2SingleFields(DynamicObject cadreCVDyn, String field, Map<String, Object> dataSource){
        long id = cadreCVDyn.getLong("id");
        if(EMPTY_ID.equals(id)){
            return true;
        }
        String diffjson = cadreCVDyn.getString("diffjson");
        Map<String, Object> diffMap = Maps.newHashMapWithExpectedSize(16);
        try {
            diffMap = (Map<String, Object>) HRJSONUtils.cast(diffjson, Map.class, String.class, Object.class);
        } catch (IOException exception) {
            log.error("vsersionJson cast faild:{}");
        }
        if(diffMap.isEmpty()){
            return true;
        }
        Object fieldObj = diffMap.get(field);
        if(HRObjectUtils.isEmpty(fieldObj)){
            return true;
        }
        // The record is the map built by handleFields: source field name to the value it had when
        // the user changed the field.
        Map<String,Object> diff = (Map<String,Object>)fieldObj;
        for (Map.Entry<String, Object> sourceEntry : diff.entrySet()) {
            Object sourceVal = dataSource.get(sourceEntry.getKey());
            Object diffVal =  sourceEntry.getValue();
            // The first mismatch is enough; the whole record for the field is dropped and the
            // remaining source fields are not checked.
            if(!compareObject(sourceVal,diffVal)){
                this.removeDiff(cadreCVDyn, field, diffMap);
                return true;
            }
        }
        return false;
    }

    /**
     * 比较前后两个字段内容是否一致
     * @param sourceVal 现在的
     * @param diffVal 之前的
     * @return 一致返回true
     */
    private boolean compareObject(Object sourceVal,Object diffVal){
        // Null and values that HRObjectUtils counts as empty are treated as the same, so a
        // recorded null matches a current empty value, while empty against non-empty is a change.
        if(HRObjectUtils.isEmpty(sourceVal) && HRObjectUtils.isEmpty(diffVal)){
            return true;
        }else if(HRObjectUtils.isEmpty(sourceVal)){
            return false;
        }else if(HRObjectUtils.isEmpty(diffVal)){
            return false;
        }
        // Values are compared as strings so that JSON round-trips that change the Java type still
        // match, for example Date(1000) and Long 1000 both become "1000".
        return HRObjectUtils.equals(castToString(sourceVal),castToString(diffVal));
    }

    private String castToString(Object obj){
        // A Date becomes its epoch milliseconds, matching the number form a date may take after
        // being stored in JSON; every other type uses toString.
        if(obj instanceof Date){
            long time = ((Date)obj).getTime();
            return Long.toString(time);
        }else if(obj instanceof Long){
            return obj.toString();
        }else {
            return obj.toString();
        }
    }

    /**
     * 判断分录字段发生改变
     *
     * @param cadreCVDyn 数据汇聚实体
     * @param entryNumber 分录字段
     * @param entry 分录行
     * @param field 分录字段中的List字段
     * @param dataSource 数据源实体
     * @return 发生改变或无差异记录时返回true
     */
    public boolean comapreEntryFields(DynamicObject cadreCVDyn, String entryNumber, DynamicObject entry, String field, Map<String, Object> dataSource){
        // Same decision as compareSingle2SingleFields, but for one field of one entry row: it
        // finds the row's record by "entryid" in the list stored under entryNumber, then compares
        // that field's snapshot with dataSource; no list, no record for the row, no "fields" map
        // or no entry for the field all give true.
        long id = cadreCVDyn.getLong("id");
        if(EMPTY_ID.equals(id)){
            return true;
        }
        String diffjson = cadreCVDyn.getString("diffjson");
        Map<String, Object> diffMap = Maps.newHashMapWithExpectedSize(16);
        try {
            diffMap = (Map<String, Object>) HRJSONUtils.cast(diffjson, Map.class, String.class, Object.class);
        } catch (IOException exception) {
            log.error("vsersionJson cast faild");
        }
        if(diffMap.isEmpty()){
            return true;
        }
        Object entryObj = diffMap.get(entryNumber);
        if(HRObjectUtils.isEmpty(entryObj)){
            return true;
        }
        Long entryId = entry.getLong("id");
        List<Map<String,Object>> entryDiffList = (List)entryObj;
        // The row is matched by its entry id, so a record is found only if the id parsed from JSON
        // equals the row's Long id.
        Optional<Map<String, Object>> entryDiffOption = entryDiffList.stream().filter(entryDiffItem -> entryId.equals(entryDiffItem.get("entryid"))).findFirst();
        if(entryDiffOption.isPresent()){
            Map<String, Object> entryDiff = entryDiffOption.get();
            Map<String, Object> fieldsMaps = (Map<String, Object>)entryDiff.get("fields");
            if(fieldsMaps != null){
                Object fieldObj = fieldsMaps.get(field);
                if(HRObjectUtils.isEmpty(fieldObj)){
                    return true;
                }
                Map<String,Object> diff = (Map<String,Object>)fieldObj;
                for (Map.Entry<String, Object> sourceEntry : diff.entrySet()) {
                    Object sourceVal = dataSource.get(sourceEntry.getKey());
                    Object diffVal =  sourceEntry.getValue();
                    // On a mismatch only this field is removed from the row's "fields" map; the
                    // row record and its other fields are kept, and the whole diff map is written
                    // back.
                    if(!compareObject(sourceVal,diffVal)){
                        fieldsMaps.remove(field);
                        entryDiff.put("fields",fieldsMaps);
                        this.setDiffJson(cadreCVDyn, diffMap);
                        return true;
                    }
                }
                // Every recorded source value still matches, so the edited row value is kept.
                return false;

            }else {
                return true;
            }


        }else{
            return true;
        }
    }

    /**
     * Drops the whole record of a header field and writes the remaining map back into "diffjson"
     * on the same object.
     */
    private static void removeDiff(DynamicObject cadreCVDyn, String field, Map<String, Object> diffMap) {
        diffMap.remove(field);
        setDiffJson(cadreCVDyn,diffMap);
    }

    /**
     * Serialises the diff map into "diffjson"; if serialising fails the error is only logged and
     * the field keeps its previous value.
     */
    private static void setDiffJson(DynamicObject cadreCVDyn, Map<String, Object> diffMap) {
        try {
            cadreCVDyn.set("diffjson", HRJSONUtils.toString(diffMap));
        } catch (IOException exception) {
            log.error("vsersionJson cast faild");
        }
    }


    /**
     * 获取已删除且数据源未发生变化的分录boid
     *
     * @param context 数据汇聚域对象上下文
     * @param entryNumber 分录实体编码
     * @param datasource  数据源实体中的数据
     * @return 分录boid列表
     */
    public List<Long> compareEntries(CadreCVDataContext context, String entryNumber, List<Map<String, Object>> datasource) {
        // Returns boids of rows the user deleted whose source rows are unchanged, so they stay
        // deleted; an unsaved record or a missing diff yields an empty list.
        DynamicObject cadreCVDyn = context.getCadreCVDyn();
        List<Long>result = Lists.newArrayListWithCapacity(16);
        long id = cadreCVDyn.getLong("id");
        if (EMPTY_ID.equals(id)) {
            return result;
        }
        String diffjson = cadreCVDyn.getString("diffjson");
        Map<String, Object> diffMap = Maps.newHashMapWithExpectedSize(16);
        try {
            diffMap = (Map<String, Object>) HRJSONUtils.cast(diffjson, Map.class, String.class, Object.class);
        } catch (IOException exception) {
            log.error("vsersionJson cast faild");
        }
        if (diffMap.isEmpty()) {
            return result;
        }
        Object entryObj = diffMap.get(entryNumber);
        if (HRObjectUtils.isEmpty(entryObj)) {
            return result ;
        }
        List<Map<String, Object>> diff =  (List<Map<String, Object>>) entryObj;
        ViewConfResDTO viewConfResDTO = context.getViewConfResDTO();
        List<ViewConfFieldVal> viewConfFieldValList = viewConfResDTO.getViewConfFieldValList();
        List<ViewConfFieldVal> entryFields = viewConfFieldValList.stream().filter(viewConfFieldVal -> HRStringUtils.equals(entryNumber, viewConfFieldVal.getEntryNumber())).collect(Collectors.toList());

        // Only deletion records are looked at; records for added or modified rows in the same list
        // are left untouched.
        List<Map<String,Object>> delEntryList = diff.stream().filter(entryDiffItem -> HRStringUtils.equals(entryDiffItem.get("operate"), OPERATE_DEL)).collect(Collectors.toList());
        // Every deleted boid starts in the result and is removed below once its source is seen to
        // have changed, so a deleted row with no matching source row, or with no "fields" map,
        // stays in the result.
        result = delEntryList.stream().map(delEntry -> (Long) delEntry.get("boid")).collect(Collectors.toList());

        for (Map<String, Object> entryDiff : delEntryList) {
            Long boid = (Long)entryDiff.get("boid");
            // The source row is matched by "boid"; the first match is used.
            Optional<Map<String, Object>> sourceOption = datasource.stream().filter(data -> boid.equals(data.get("boid"))).findFirst();
            if(sourceOption.isPresent()){
                Map<String, Object> sourceMap = sourceOption.get();
                Map<String, Object> fields = (Map<String, Object>)entryDiff.get("fields");
                if(fields == null){
                    continue;
                }
                for (ViewConfFieldVal entryField : entryFields) {
                    String fieldNumber = entryField.getFieldNumber();
                    Map<String, Object> diffsource = (Map<String, Object>)fields.get(fieldNumber);
                    if(diffsource == null){
                        continue;
                    }
                    for (Map.Entry<String, Object> sourceEntry : diffsource.entrySet()) {
                        Object sourceVal = sourceMap.get(sourceEntry.getKey());
                        Object diffVal =  sourceEntry.getValue();
                        // For example, with deleted boids 11 and 12, if a field value recorded for
                        // 11 differs from its source row, 11's record is dropped from the diff and
                        // the result becomes [12]; further mismatches for the same record only
                        // repeat harmless removals.
                        if(!compareObject(sourceVal,diffVal)){
                            diff.remove(entryDiff);
                            diffMap.put(entryNumber,diff);
                            result.remove(boid);
                        }
                    }
                }
            }
        }
        // "diffjson" is written back even when no record was removed.
        setDiffJson(cadreCVDyn, diffMap);
        return result;
    }


    /**
     * Checks a field filled from several source records against the list snapshot built in
     * handleFields. It returns true and drops the field's record when the row counts differ, a
     * recorded boid is missing from datasource, or any recorded value differs; false means the
     * snapshot still matches and the user's value stands.
     */
    public boolean compareMulit2SingleFields(DynamicObject cadreCVDyn, String field, List<Map<String,Object>>datasource) {
        long id = cadreCVDyn.getLong("id");
        if(EMPTY_ID.equals(id)){
            return true;
        }
        String diffjson = cadreCVDyn.getString("diffjson");
        Map<String, Object> diffMap = Maps.newHashMapWithExpectedSize(16);
        try {
            diffMap = (Map<String, Object>) HRJSONUtils.cast(diffjson, Map.class, String.class, Object.class);
        } catch (IOException exception) {
            log.error("vsersionJson cast faild");
        }
        if(diffMap.isEmpty()){
            return true;
        }
        Object fieldObj = diffMap.get(field);
        if(HRObjectUtils.isEmpty(fieldObj)){
            return true;
        }
        List<Map<String,Object>> diffList = (List<Map<String,Object>>)fieldObj;
        // A count mismatch alone counts as a change, for example three source rows against two
        // recorded rows.
        if(datasource.size() != diffList.size()){
            this.removeDiff(cadreCVDyn, field, diffMap);
            return true;
        }
        for (Map<String, Object> diff : diffList) {
            Long boid = (Long)diff.get("boid");
            Optional<Map<String, Object>> mapOptional = datasource.stream().filter(data -> boid.equals(data.get("boid"))).findFirst();
            if(mapOptional.isPresent()){
                // The "boid" key only identifies the row and is skipped; each other key is a
                // source field compared with the current row.
                for (Map.Entry<String, Object> diffEntry : diff.entrySet()) {
                    if(HRStringUtils.equals("boid",diffEntry.getKey())){
                        continue;
                    }
                    Map<String, Object> data = mapOptional.get();
                    Object sourceVal = data.get(diffEntry.getKey());
                    Object diffVal =  diffEntry.getValue();
                    if(!compareObject(sourceVal,diffVal)){
                        this.removeDiff(cadreCVDyn, field, diffMap);
                        return true;
                    }
                }
            }else{
                this.removeDiff(cadreCVDyn, field, diffMap);
                return true;
            }

        }
        return false;
    }




    /**
     * Builds a lookup from field number to its configuration, leaving out data-source fields
     * (fieldType "2"); Collectors.toMap throws IllegalStateException if two such fields share a
     * field number.
     */
    private static Map<String, ViewConfFieldVal> getViewFieldKeyMap(ViewConfResDTO viewConfResDTO) {
        List<ViewConfFieldVal> viewConfFieldValList = viewConfResDTO.getViewConfFieldValList();
        return viewConfFieldValList.stream()
                .filter(fieldVal -> !HRStringUtils.equals(fieldVal.getFieldType(), "2"))// 过滤掉数据源字段
                .collect(Collectors.toMap(ViewConfFieldVal::getFieldNumber, fieldVal -> fieldVal));
    }


    /**
     * For each row of the edited entry that comes from a source (non-zero boid), updates or
     * creates the row's diff record and stores, for each changed property that matches a
     * configured field, the current values of that field's source fields.
     */
    private void hanleModifyEntry(DynamicObjectCollection newEntry, Map<String,Object> diffMap, String entryNumber, ViewConfResDTO viewConf, Map<String, Object> dataSource) {
        List<Map<String, Object>> diff = getDiffList(diffMap, entryNumber);
        Long emptyId = 0L;
        List<ViewConfFieldVal> viewConfFieldValList = viewConf.getViewConfFieldValList();
        List<ViewConfFieldVal> entryFieldList = viewConfFieldValList.stream().filter(viewConfFieldVal -> HRStringUtils.equals(viewConfFieldVal.getEntryNumber(), entryNumber))
                .collect(Collectors.toList());
        // The source entity of the whole entry is taken from the first source of the first
        // configured field, so all fields of one entry are read from the same source list.
        String sourceEntity = entryFieldList.get(0).getViewConfSourceValList().get(0).getSourceEntity();
        List<Map<String, Object>> sourceList = (List<Map<String, Object>>)dataSource.get(sourceEntity);
        for (DynamicObject entry : newEntry) {
            // The row's source id is read from the property named by the entry number followed by
            // "boid"; rows with boid 0 have no source and get no record here.
            Long boid = entry.getLong(entryNumber + "boid");
            Long entryId = entry.getLong("id");
            if (emptyId.equals(boid)) {
                continue;
            }

            DataEntityState dataEntityState = entry.getDataEntityState();
            Iterable<IDataEntityProperty> bizChangedProperties = dataEntityState.getBizChangedProperties();
            // An existing record is taken out of the list and appended again after the loop body,
            // so it keeps its "operate" value and any fields already recorded.
            Optional<Map<String, Object>> entryDiffOptional = diff.stream().filter(result -> entryId.equals(result.get("entryid"))).findFirst();

            Map<String, Object> entryDiff = Maps.newHashMapWithExpectedSize(16);
            if (entryDiffOptional.isPresent()) {
                entryDiff = entryDiffOptional.get();
                diff.remove(entryDiff);
            } else {
                entryDiff.put("entryid", entryId);
                entryDiff.put("operate", OPERATE_MODIFY);
                entryDiff.put("boid", boid);
            }
            // When no property of the row changed, the loop does nothing, yet the record is still
            // added back at the end, so every sourced row ends up with a record.
            for (IDataEntityProperty bizChangedProperty : bizChangedProperties) {
                String propertyName = bizChangedProperty.getName();
                // The property name is cut at its last "_id" so that it matches the configured
                // field number.
                String fieldName = HRStringUtils.substringBeforeLast(propertyName, "_id");
                Optional<Map<String, Object>> entryOption = sourceList.stream().filter(source -> boid.equals(source.get("boid"))).findFirst();

                if(entryOption.isPresent()){
                    Map<String,Object> fieldsMap = Maps.newHashMapWithExpectedSize(16);
                    Object fieldsObj =  entryDiff.get("fields");
                    // Snapshots recorded for earlier fields of the same row are kept and extended,
                    // not replaced.
                    if(!HRObjectUtils.isEmpty(fieldsObj)){
                       fieldsMap = (Map<String, Object>)fieldsObj;
                    }
                    Map<String, Object> map = entryOption.get();
                    for (ViewConfFieldVal viewConfFieldVal : entryFieldList) {
                        String fieldNumber = viewConfFieldVal.getFieldNumber();
                        // Only the configured field whose number equals the changed property gets
                        // a fresh snapshot; a property that matches no configured field leaves
                        // "fields" as it was.
                        if (HRStringUtils.equals(fieldNumber, fieldName)) {
                            Map<String, Object> sourceFieldsMap = Maps.newHashMapWithExpectedSize(16);
                            List<ViewConfSourceVal> viewConfSourceValList = viewConfFieldVal.getViewConfSourceValList();
                            for (ViewConfSourceVal viewConfSourceVal : viewConfSourceValList) {
                                String sourceField = viewConfSourceVal.getSourceField();
                                sourceFieldsMap.put(sourceField, map.get(sourceField));
                            }
                            fieldsMap.put(fieldNumber,sourceFieldsMap);
                        }
                    }
                    entryDiff.put("fields",fieldsMap);
                }
            }
            diff.add(entryDiff);
        }
        // Needed when getDiffList returned a new list; for an existing list it puts the same
        // object back.
        diffMap.put(entryNumber, diff);
    }

    /**
     * Records an add marker for each row id present in the edited entry but not among the saved
     * rows; nothing is written when there are none.
     */
    private void handleNewEntry(Map<Long,DynamicObject> oldMap, Map<Long,DynamicObject> newMap,Map<String,Object> diffMap,String entryNumber) {
        List<Long> addNewEntry = newMap.keySet().stream().filter(entryId -> !oldMap.containsKey(entryId)).collect(Collectors.toList());
        if(HRCollUtil.isEmpty(addNewEntry)){
            return;
        }
        // New records are appended after any records already stored for this entry.
        List<Map<String, Object>> diff = getDiffList(diffMap, entryNumber);
        for (Long entryId : addNewEntry) {
            Map<String, Object> entryDiff = Maps.newHashMapWithExpectedSize(16);
            entryDiff.put("entryid", entryId);
            entryDiff.put("operate", OPERATE_ADD);
            diff.add(entryDiff);
        }
        diffMap.put(entryNumber, diff);
    }

    /**
     * Returns the stored list for an entry, or a new empty list that is not yet in the map, so
     * callers must put it back to keep additions.
     */
    private static List<Map<String, Object>> getDiffList(Map<String, Object> diffMap, String entryNumber) {
        List<Map<String,Object>> diff = Lists.newArrayListWithCapacity(16);
        Object diffObj = diffMap.get(entryNumber);

        // The stored list is returned as is, so changes to it also change diffMap directly.
        if(!HRObjectUtils.isEmpty(diffObj)){
            diff = (List<Map<String,Object>>)diffObj;
        }
        return diff;
    }

    /**
     * For each saved row missing from the edited entry, records a delete marker with a snapshot of
     * every configured field's source values, so compareEntries can later tell whether the source
     * has moved on.
     */
    private void handleDelEntry(Map<Long, DynamicObject> oldMap, Map<Long, DynamicObject> newMap, Map<String, Object> diffMap, String entryNumber, ViewConfResDTO viewConf, Map<String, Object> dataSource) {
        Long emptyId = 0L;
        // Deleted rows are saved row ids absent from the edited rows; new rows already carry
        // generated ids, so they never show up here.
        Set<Long> delEntry = oldMap.keySet().stream().filter(entryId -> !newMap.containsKey(entryId)).collect(Collectors.toSet());
        if(HRCollUtil.isEmpty(delEntry)){
            return;
        }
        List<ViewConfFieldVal> viewConfFieldValList = viewConf.getViewConfFieldValList();
        List<ViewConfFieldVal> entryFieldList = viewConfFieldValList.stream().filter(viewConfFieldVal -> HRStringUtils.equals(viewConfFieldVal.getEntryNumber(), entryNumber))
                .collect(Collectors.toList());
        // As in hanleModifyEntry, the first field's first source gives the source entity for the
        // whole entry.
        String sourceEntity = entryFieldList.get(0).getViewConfSourceValList().get(0).getSourceEntity();
        List<Map<String,Object>> sourceList = (List<Map<String,Object>>)dataSource.get(sourceEntity);

        List<Map<String,Object>>diff = getDiffList(diffMap, entryNumber);

        for (Long entryId : delEntry) {

            DynamicObject entry = oldMap.get(entryId);
            // The boid is read from the saved row, since the deleted row is no longer in the
            // edited entry.
            Long boid = entry.getLong(entryNumber + "boid");
            // 无数据源的分录被删除时，只移除其原有的差异记录
            if(emptyId.equals(boid)){
                // Only the first record with this entry id is removed.
                diff.stream().filter(result -> entryId.equals(result.get("entryid"))).findFirst().ifPresent(e->diff.remove(e));
                continue;
            }
            // A new record is appended for the deleted row; records already in the list for the
            // same entry id are not removed.
            Map<String, Object> entryDiff = Maps.newHashMapWithExpectedSize(16);
            entryDiff.put("entryid", entryId);
            entryDiff.put("operate", OPERATE_DEL);
            entryDiff.put("boid",boid);
            Optional<Map<String, Object>> entryOption = sourceList.stream().filter(source -> boid.equals(source.get("boid"))).findFirst();
            Map<String,Object> fieldsMap = Maps.newHashMapWithExpectedSize(16);
            // If no source row has this boid, the record still gets an empty "fields" map.
            if(entryOption.isPresent()){
                Map<String, Object> map = entryOption.get();

                for (ViewConfFieldVal viewConfFieldVal : entryFieldList) {
                    String fieldNumber = viewConfFieldVal.getFieldNumber();
                    Map<String, Object> sourceFieldsMap = Maps.newHashMapWithExpectedSize(16);
                    List<ViewConfSourceVal> viewConfSourceValList = viewConfFieldVal.getViewConfSourceValList();
                    for (ViewConfSourceVal viewConfSourceVal : viewConfSourceValList) {
                        String sourceField = viewConfSourceVal.getSourceField();
                        sourceFieldsMap.put(sourceField, map.get(sourceField));
                    }
                    fieldsMap.put(fieldNumber,sourceFieldsMap);
                }
            }
            // Unlike the modify path, all configured fields of the entry are recorded, not only
            // changed ones.
            entryDiff.put("fields",fieldsMap);
            diff.add(entryDiff);
        }
        diffMap.put(entryNumber, diff);
    }



    /**
     * Builds the snapshot of one changed header property: for single-value types "0" and "1" a map
     * of source field to value, for any other type a list of rows with their "boid". The result
     * replaces any earlier record for the field in diffMap.
     */
    private void handleFields(IDataEntityProperty bizChangedProperty, Map<String, Object> diffMap, Map<String, ViewConfFieldVal> viewKeyMap, Map<String, Object> dataSource) {
        Set<String> viewKeys = viewKeyMap.keySet();
        String propertyName = bizChangedProperty.getName();
        // For example, a property named "dept_id" is looked up as "dept".
        String fieldName = HRStringUtils.substringBeforeLast(propertyName, "_id");
        // Properties that are not configured view fields leave the diff map unchanged.
        if (viewKeys.contains(fieldName)) {
            Map<String, Object> diff = Maps.newHashMapWithExpectedSize(16);
            if(diffMap.containsKey(fieldName)){

            }
            //单值同步
            ViewConfFieldVal viewConfFieldVal = viewKeyMap.get(fieldName);
            // Type "0" reads each source field from the map stored under its source entity; type
            // "1" reads it from the map stored under the field's own name.
            String type = viewConfFieldVal.getType();
            List<ViewConfSourceVal> viewConfSourceValList = viewConfFieldVal.getViewConfSourceValList();
            if (HRStringUtils.equals("0", type) || HRStringUtils.equals("1", type)) {
                for (ViewConfSourceVal viewConfSourceVal : viewConfSourceValList) {
                    String sourceEntity = viewConfSourceVal.getSourceEntity();
                    String sourceField = viewConfSourceVal.getSourceField();
                    // For example, with source entity "A", source field "x" and dataSource {"A":
                    // {"x": 5}}, the record becomes {"x": 5}.
                    if (HRStringUtils.equals("0", type)) {
                        Object entityObj = dataSource.get(sourceEntity);
                        if (HRObjectUtils.isEmpty(entityObj)) {
                            diff.put(sourceField, null);
                        } else {
                            // A missing source, or one that holds a list of rows, records null for
                            // the source field, so the single-value record still lists every
                            // source field.
                            if (entityObj instanceof List) {
                                diff.put(sourceField, null);
                            } else {
                                Object val = ((Map<String, Object>) entityObj).get(sourceField);
                                diff.put(sourceField, val);
                            }
                        }
                    } else if (HRStringUtils.equals("1", type)) {
                        // For type "1" the data is looked up by the CV field name rather than by
                        // the configured source entity.
                        Object entityObj = dataSource.get(fieldName);
                        if (HRObjectUtils.isEmpty(entityObj)) {
                            diff.put(sourceField, null);
                        } else {
                            if (entityObj instanceof List) {
                                diff.put(sourceField, null);
                            } else {
                                Object val = ((Map<String, Object>) entityObj).get(sourceField);
                                diff.put(sourceField, val);
                            }
                        }
                    }
                }
                // The new map replaces the whole earlier record for this field.
                diffMap.put(fieldName,diff);
            } else {
                // 一对多汇聚
                Object entityObj = dataSource.get(fieldName);
                // A missing or empty source stores null for the field, which the compare methods
                // treat as no record.
                if (HRObjectUtils.isEmpty(entityObj)) {
                    diffMap.put(fieldName, null);
                } else {
                    if (entityObj instanceof List) {
                        List<Map<String, Object>> sourceList = (List<Map<String, Object>>) entityObj;
                        List<Map<String,Object>> diffList = Lists.newArrayListWithCapacity(16);
                        for (Map<String, Object> source : sourceList) {
                            Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
                            // Each recorded row keeps its "boid" so that compareMulit2SingleFields
                            // can match it to the current source row.
                            map.put("boid",source.get("boid"));
                            for (ViewConfSourceVal viewConfSourceVal : viewConfSourceValList) {
                                String sourceField = viewConfSourceVal.getSourceField();
                                map.put(sourceField, source.get(sourceField));
                            }
                            diffList.add(map);
                        }
                        diffMap.put(fieldName,diffList);
                    } else {
                        // A single map where a list is expected also stores null.
                        diffMap.put(fieldName, null);
                    }
                }

            }
        }
    }


}
