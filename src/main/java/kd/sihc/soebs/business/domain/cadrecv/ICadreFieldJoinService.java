/*
 * Fills a cadre résumé record (context.getCadreCVDyn()) from the raw person data map
 * (context.getDataSource()), in a fixed order: the CadreFieldService setters first, then the
 * scalar text fields, work history, education and family members. Almost every write is gated by
 * the shared CadreCVDataChangeService: a field or entry is only overwritten when its comparison
 * against the source map or list returns true, and the source used is then stored back into the
 * data-source map under the résumé field's key. Empty or all-blank sources turn into the localized
 * "无" text via setNonHandle. Entry tables are synchronized by business id: rows whose id left the
 * source are removed, unmatched source items are appended, matched rows are updated, and the work
 * and education tables are re-sorted and renumbered.
 */
package kd.sihc.soebs.business.domain.cadrecv;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataContext;
import kd.sihc.soebs.business.domain.cadrecv.impl.CadreFieldService;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import kd.sihc.soebs.common.constants.resume.CadreCVConstants;
import kd.sihc.soebs.common.constants.resume.CadreFieldFamMember;
import kd.sihc.soebs.common.util.DateUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 干部履历字段拼接
 */
public abstract class ICadreFieldJoinService {
    /**
     * Shared by all subclasses; used only for info-level tracing of source lists and entry
     * decisions.
     */
    protected static final Log log = LogFactory.getLog(ICadreFieldJoinService.class);
    /**
     * One static comparison service shared by every instance and call; every gated write in this
     * class goes through its compare methods.
     */
    protected static final CadreCVDataChangeService service = new CadreCVDataChangeService();

    /**
     * 字段拼接
     *
     * @param context 上下文
     */
    public abstract void fieldJoinHandle(CadreCVDataContext context);

    /**
     * Subclasses can call this from fieldJoinHandle to run the common steps: the four
     * CadreFieldService setters on the same context, then the local handlers, which read and write
     * the context's data-source map and résumé object.
     */
    protected void commonFieldHandle(CadreCVDataContext context) {
        // 人员基本信息
        CadreFieldService.setPersonInfoHandle(context);
        // 人员户籍信息
        CadreFieldService.setPersonRegionHandle(context);
        // 人员编号
        CadreFieldService.setPersonNumberHandle(context);
        // 人员岗位组织关系信息
        CadreFieldService.setEmpPosOrgRelInfoHandle(context);

        // 人员基本信息处理
        baseInfoHandle(context);
        // 工作经历集合
        workExpListHandle(context);
        // 教育经历集合
        eduEntryHandle(context);
        // 主要家庭成员
        famMainMbrHandle(context);
    }

    /**
     * Each handler fills one or two scalar text fields of the résumé; the reward and punishment
     * handlers both read the same "hrpi_perrprecord" list and split it by its "flag" value.
     */
    private void baseInfoHandle(CadreCVDataContext context) {
        // 基本信息
        personInfoHandle(context);

        // 党员信息
        partyMemberHandle(context);

        // 任现职所具有的专业技术职务
        perOcpQualHandle(context);

        // 宗教
        perRegionHandle(context);

        // 外语
        langsHandle(context);

        // 奖励记录
        rewardRecordHandle(context);

        // 惩罚记录
        punishmentRecordHandle(context);
    }

    /**
     * Splits family members on relationship id 1010: the first such member fills the single spouse
     * fields on the header, and all the others are synchronized into the "othmementry" entry table
     * by business id.
     */
    private void famMainMbrHandle(CadreCVDataContext context) {
        Map<String, Object> infoMap = context.getDataSource();
        List<CadreFieldFamMember> familyMemberList = CadreFieldService.getFamilyMember(infoMap);
        // Unchecked cast of the raw family rows; this list must be present, since it is streamed
        // without a null check both for the spouse match and for the entry comparisons.
        List<Map<String, Object>> familyMemberMapList = (List<Map<String, Object>>) infoMap.get("hrpi_familymemb");

        DynamicObject cadreCVDyn = context.getCadreCVDyn();
        // 配偶信息处理
        List<CadreFieldFamMember> mateFamMbrList = familyMemberList.stream().filter(famMbr -> 1010L == famMbr.getFamilyMemShipId()).collect(Collectors.toList());
        // Only the first member with id 1010 is used; any further ones are ignored, and they are
        // also left out of the other-member list.
        if (CollectionUtils.isNotEmpty(mateFamMbrList)) {
            CadreFieldFamMember mate = mateFamMbrList.get(0);
            // Looks up the raw row for the same relationship id so the comparison runs against
            // source data; falls back to an empty map when no raw row carries id 1010.
            Map<String, Object> mateFamMbrMap = familyMemberMapList.stream().filter(familyMemberMap -> 1010L == (Long) familyMemberMap.get("familymembship_id")).findFirst().orElseGet(HashMap::new);
            // 姓名
            if (service.compareSingle2SingleFields(cadreCVDyn, "sfullname", mateFamMbrMap)) {
                // The name is wrapped in a LocaleString because the field is multilingual; the
                // birthday and political status are set as the member returns them.
                cadreCVDyn.set("sfullname", new LocaleString(mate.getName()));
                // Records the raw spouse row under the résumé field key so the shared data source
                // shows which source fed this field.
                infoMap.put("sfullname", mateFamMbrMap);
            }
            // 出生日期
            if (service.compareSingle2SingleFields(cadreCVDyn, "sbirthday", mateFamMbrMap)) {
                cadreCVDyn.set("sbirthday", mate.getBirthday());
                infoMap.put("sbirthday", mateFamMbrMap);
            }
            // 政治面貌
            if (service.compareSingle2SingleFields(cadreCVDyn, "politicalstatus", mateFamMbrMap)) {
                cadreCVDyn.set("politicalstatus", mate.getPoliticalStatus());
                infoMap.put("politicalstatus", mateFamMbrMap);
            }
            // 单位及职务
            if (service.compareSingle2SingleFields(cadreCVDyn, "sworkunitposition", mateFamMbrMap)) {
                // The work unit and position text is cut to 255 characters, so a 300-character
                // value keeps only its first 255.
                cadreCVDyn.set("sworkunitposition", new LocaleString(StringUtils.left(mate.getWorkJob(), CadreCVConstants.INT_255)));
                infoMap.put("sworkunitposition", mateFamMbrMap);
            }
        } else {
            // With no spouse, each field is compared against an empty map and is cleared to null
            // only when the service reports a difference.
            Map<String, Object> mateFamMbrMap = Maps.newHashMapWithExpectedSize(16);
            // 姓名
            if (service.compareSingle2SingleFields(cadreCVDyn, "sfullname", mateFamMbrMap)) {
                cadreCVDyn.set("sfullname", null);
                infoMap.put("sfullname", mateFamMbrMap);
            }
            // 出生日期
            if (service.compareSingle2SingleFields(cadreCVDyn, "sbirthday", mateFamMbrMap)) {
                cadreCVDyn.set("sbirthday", null);
                infoMap.put("sbirthday", mateFamMbrMap);
            }
            // 政治面貌
            if (service.compareSingle2SingleFields(cadreCVDyn, "politicalstatus", mateFamMbrMap)) {
                cadreCVDyn.set("politicalstatus", null);
                infoMap.put("politicalstatus", mateFamMbrMap);
            }
            // 单位及职务
            if (service.compareSingle2SingleFields(cadreCVDyn, "sworkunitposition", mateFamMbrMap)) {
                cadreCVDyn.set("sworkunitposition", null);
                infoMap.put("sworkunitposition", mateFamMbrMap);
            }
        }

        // 其他身份处理
        List<CadreFieldFamMember> otherFamMbrList = familyMemberList.stream().filter(famMbr -> 1010L != famMbr.getFamilyMemShipId()).collect(Collectors.toList());
        // The live entry collection; removals and additions below change the résumé object
        // directly.
        DynamicObjectCollection otherFamMbrEntryList = cadreCVDyn.getDynamicObjectCollection("othmementry");
        // Business ids the change service reports for this entry table; members with these ids are
        // skipped below, so their rows are neither added nor updated.
        List<Long> boIdList = service.compareEntries(context, "othmementry", familyMemberMapList);
        log.info("ICadreFieldJoinService.famMainMbrHandle.boIdList is -> {}", JSONArray.toJSONString(boIdList));
        // 删除数据源中已不存在的记录
        if (CollectionUtils.isNotEmpty(otherFamMbrEntryList)) {
            // Ids come back as strings from getBoId, so the row ids are converted with
            // String.valueOf before the contains check.
            List<String> existIds = otherFamMbrList.stream().map(CadreFieldFamMember::getBoId).collect(Collectors.toList());
            // Rows with id 0 are not tied to any source record and are always kept; for example,
            // with member ids ["42"], a row with id 42 stays, a row with id 7 is removed and a row
            // with id 0 stays.
            Long zero = 0L;
            List<DynamicObject> delColl = otherFamMbrEntryList.stream()
                .filter(entry -> !zero.equals(entry.getLong("othmementryboid")) && !existIds.contains(String.valueOf(entry.getLong("othmementryboid"))))
                .collect(Collectors.toList());
            otherFamMbrEntryList.removeAll(delColl);
        }
        if (CollectionUtils.isNotEmpty(otherFamMbrList)) {
            // The sort is on the string id, so the order is lexicographic: "10" is handled before
            // "9". Long.parseLong throws if an id is not numeric.
            otherFamMbrList.stream().filter(famMbr -> !boIdList.contains(Long.parseLong(famMbr.getBoId()))).sorted(Comparator.comparing(CadreFieldFamMember::getBoId)).forEach(famMbr -> {
                // An existing row is matched by exact numeric id; no match means the member is new
                // to this résumé.
                DynamicObject sameFamMbr = otherFamMbrEntryList.stream()
                    .filter(otherFamMbr1 -> otherFamMbr1.getLong("othmementryboid") == Long.parseLong(famMbr.getBoId()))
                    .findFirst()
                    .orElse(null);
                if (Objects.isNull(sameFamMbr)) {
                    log.info("ICadreFieldJoinService.famMainMbrHandle add new");
                    // A new row copies all five display fields from the member and stores the id,
                    // so the next run matches it instead of adding it again.
                    DynamicObject otherFamMbr = new DynamicObject(otherFamMbrEntryList.getDynamicObjectType());
                    otherFamMbr.set("omrelationship", new LocaleString(famMbr.getFamilyMemShip()));
                    otherFamMbr.set("omfullname", new LocaleString(famMbr.getName()));
                    otherFamMbr.set("ombirthday", famMbr.getBirthday());
                    otherFamMbr.set("ompoliticalstatus", famMbr.getPoliticalStatus());
                    otherFamMbr.set("omworkunitposition", new LocaleString(StringUtils.left(famMbr.getWorkJob(), CadreCVConstants.INT_255)));
                    otherFamMbr.set("othmementryboid", Long.parseLong(famMbr.getBoId()));
                    // Sequence is the one-based position at append time; unlike the work and
                    // education tables, this table is not re-sorted or renumbered afterwards.
                    otherFamMbr.set("seq", otherFamMbrEntryList.size() + 1);
                    otherFamMbrEntryList.add(otherFamMbr);
                } else {
                    // Finds the raw row with the same business id to compare against; an empty map
                    // is used if none matches.
                    Map<String, Object> sameFamMbrMap = familyMemberMapList
                        .stream()
                        .filter(map -> Long.parseLong(CadreFieldService.getValue(map, "boid")) == sameFamMbr.getLong("othmementryboid"))
                        .findFirst()
                        .orElseGet(HashMap::new);
                    // 关系
                    if (service.comapreEntryFields(cadreCVDyn, "othmementry", sameFamMbr, "omrelationship", sameFamMbrMap)) {
                        // Each field of a matched row is overwritten only when the service finds
                        // it differs, so fields that pass the comparison keep their current
                        // values.
                        sameFamMbr.set("omrelationship", new LocaleString(famMbr.getFamilyMemShip()));
                    }
                    // 姓名
                    if (service.comapreEntryFields(cadreCVDyn, "othmementry", sameFamMbr, "omfullname", sameFamMbrMap)) {
                        sameFamMbr.set("omfullname", new LocaleString(famMbr.getName()));
                    }
                    // 出生日期
                    if (service.comapreEntryFields(cadreCVDyn, "othmementry", sameFamMbr, "ombirthday", sameFamMbrMap)) {
                        sameFamMbr.set("ombirthday", famMbr.getBirthday());
                    }
                    // 政治面貌
                    if (service.comapreEntryFields(cadreCVDyn, "othmementry", sameFamMbr, "ompoliticalstatus", sameFamMbrMap)) {
                        sameFamMbr.set("ompoliticalstatus", famMbr.getPoliticalStatus());
                    }
                    // 单位及职务
                    if (service.comapreEntryFields(cadreCVDyn, "othmementry", sameFamMbr, "omworkunitposition", sameFamMbrMap)) {
                        // The same 255-character cut is used here as for the spouse field and for
                        // new rows.
                        sameFamMbr.set("omworkunitposition", new LocaleString(StringUtils.left(famMbr.getWorkJob(), CadreCVConstants.INT_255)));
                    }
                }
            });
        }
    }

    /**
     * 教育经历集合
     *
     * @param context 上下文
     */
    private void eduEntryHandle(CadreCVDataContext context) {
        // The education table is rebuilt in four steps: drop rows whose id is gone from the
        // source, add or update from the source, sort by dates, then renumber.
        DynamicObject cadreCVDyn = context.getCadreCVDyn();
        DynamicObjectCollection eduExpEntryList = cadreCVDyn.getDynamicObjectCollection("eduexpentry");
        List<Experience> eduExpList = CadreFieldService.getEduExp(context.getDataSource());
        // Raw education rows, used only for the change comparisons; the Experience list above is
        // what is actually written.
        List<Map<String, Object>> eduInfoList = (List<Map<String, Object>>) context.getDataSource().get("hrpi_pereduexp");
        // Ids returned by the service are excluded from the add and update loop below.
        List<Long> boIdList =service.compareEntries(context, "eduexpentry", eduInfoList);
        // 删除数据源中已不存在的记录
        List<String> existIds = eduExpList.stream().map(Experience::getBoId).collect(Collectors.toList());
        // As in the family table, rows with id 0 survive the deletion, and any other row whose id
        // is missing from the source is removed.
        Long zero = 0L;
        List<DynamicObject> delColl = eduExpEntryList.stream()
            .filter(entry -> !zero.equals(entry.getLong("eduexpentryboid")) && !existIds.contains(String.valueOf(entry.getLong("eduexpentryboid"))))
            .collect(Collectors.toList());
        eduExpEntryList.removeAll(delColl);
        // Long.parseLong on each source id throws for non-numeric ids, which stops the whole
        // handler.
        eduExpList.stream().filter(eduExp -> !boIdList.contains(Long.parseLong(eduExp.getBoId()))).forEach(eduExp -> {
            DynamicObject sameEdu = eduExpEntryList.stream()
                .filter(eduExpEntry -> eduExpEntry.getLong("eduexpentryboid") == Long.parseLong(eduExp.getBoId()))
                .findFirst()
                .orElse(null);
            if (Objects.isNull(sameEdu)) {
                log.info("ICadreFieldJoinService.eduEntryHandle add new");
                DynamicObject workExpEntry = new DynamicObject(eduExpEntryList.getDynamicObjectType());
                workExpEntry.set("admissiondate", DateUtils.parseDate(eduExp.getStartDateTime(), "yyyy.MM"));
                // An end date of exactly seven spaces marks an ongoing record: graduation date
                // becomes null and "至今" becomes true. Otherwise a value such as "2014.07" is
                // parsed with the pattern yyyy.MM.
                workExpEntry.set("gradutiondate", "       ".equals(eduExp.getEndDateTime()) ? null : DateUtils.parseDate(eduExp.getEndDateTime(), "yyyy.MM"));
                workExpEntry.set("collegedeptmajor", new LocaleString(StringUtils.left(eduExp.getSinExperience(), CadreCVConstants.INT_255)));
                workExpEntry.set("ehitherto", "       ".equals(eduExp.getEndDateTime()));
                workExpEntry.set("eduexpentryboid", Long.parseLong(eduExp.getBoId()));
                // No sequence is set here; the renumbering step at the end assigns it.
                eduExpEntryList.add(workExpEntry);
            } else {
                Map<String, Object> sameEduMap = eduInfoList
                    .stream()
                    .filter(map -> Long.parseLong(CadreFieldService.getValue(map, "boid")) == sameEdu.getLong("eduexpentryboid"))
                    .findFirst()
                    .orElseGet(HashMap::new);
                // The raw row is logged before any comparison, which helps trace why a field was
                // or was not updated.
                log.info("ICadreFieldJoinService.eduEntryHandle sameEduMap -> {}", JSON.toJSONString(sameEduMap));
                // 入学时间
                if (service.comapreEntryFields(cadreCVDyn, "eduexpentry", sameEdu, "admissiondate", sameEduMap)) {
                    sameEdu.set("admissiondate", DateUtils.parseDate(eduExp.getStartDateTime(), "yyyy.MM"));
                }
                // 毕业日期
                if (service.comapreEntryFields(cadreCVDyn, "eduexpentry", sameEdu, "gradutiondate", sameEduMap)) {
                    sameEdu.set("gradutiondate", "       ".equals(eduExp.getEndDateTime()) ? null : DateUtils.parseDate(eduExp.getEndDateTime(), "yyyy.MM"));
                }
                // 所学专业
                if (service.comapreEntryFields(cadreCVDyn, "eduexpentry", sameEdu, "collegedeptmajor", sameEduMap)) {
                    sameEdu.set("collegedeptmajor", new LocaleString(StringUtils.left(eduExp.getSinExperience(), CadreCVConstants.INT_255)));
                }
                // 至今
                if (service.comapreEntryFields(cadreCVDyn, "eduexpentry", sameEdu, "ehitherto", sameEduMap)) {
                    sameEdu.set("ehitherto", "       ".equals(eduExp.getEndDateTime()));
                }
                // boid
                if (service.comapreEntryFields(cadreCVDyn, "eduexpentry", sameEdu, "eduexpentryboid", sameEduMap)) {
                    // The id is written back only if the service reports a change for the id field
                    // as well.
                    sameEdu.set("eduexpentryboid", Long.parseLong(eduExp.getBoId()));
                }
            }
        });
        // The counter starts at 0, so sequences here are zero-based.
        AtomicInteger count = new AtomicInteger();
        // Sorts by admission date, then graduation date, with nulls last. For example, rows
        // (2010.09, 2014.07), (2010.09, none) and (2006.09, 2010.07) end up in the order 2006,
        // then 2010/2014, then 2010/none, with seq 0, 1 and 2.
        List<DynamicObject> sortedEduExpList = eduExpEntryList.stream()
            .sorted(Comparator.comparing((DynamicObject eduExp) -> eduExp.getDate("admissiondate"), Comparator.nullsLast(Date::compareTo)).thenComparing((DynamicObject eduExp) -> eduExp.getDate("gradutiondate"), Comparator.nullsLast(Date::compareTo)))
            .map(eduExp -> {
                eduExp.set("seq", count.getAndIncrement());
                return eduExp;
            }).collect(Collectors.toList());
        // The sort yields a new list, so the collection is cleared and refilled with the same row
        // objects in the new order.
        eduExpEntryList.clear();
        eduExpEntryList.addAll(sortedEduExpList);
    }

    /**
     * 惩罚记录
     *
     * @param context 上下文
     */
    private void punishmentRecordHandle(CadreCVDataContext context) {
        Map<String, Object> infoMap = context.getDataSource();
        DynamicObject cadreCVDyn = context.getCadreCVDyn();
        // Shared reward and punishment source; this handler keeps rows whose flag is the string
        // "0". The list must exist because it is streamed directly.
        List<Map<String, Object>> perRpRecordMapList = (List<Map<String, Object>>) infoMap.get("hrpi_perrprecord");
        log.info("CadreResumeHelper perRpRecordMapList:{}", perRpRecordMapList);
        // Sorted by date with undated rows last; ties are broken by the Long business id, so the
        // text order is stable between runs.
        List<Map<String, Object>> punishmentList = perRpRecordMapList.stream()
            .filter(perRpRecordMap -> "0".equals(perRpRecordMap.get("flag")))
            .sorted(Comparator.comparing((Map<String, Object> perRpRecordMap) -> (Date) perRpRecordMap.get("rewarddate"), Comparator.nullsLast(Date::compareTo)).thenComparing(perRpRecordMap -> (Long) perRpRecordMap.get("boid")))
            .collect(Collectors.toList());
        // When the service sees no change, the field and the data-source map are both left
        // untouched.
        if (!service.compareMulit2SingleFields(cadreCVDyn, "punishment", punishmentList)) {
            return;
        }
        // Stores the filtered, sorted list under the résumé key, not the full record list.
        infoMap.put("punishment", punishmentList);
        // No punishment rows means the field shows "无".
        if (CollectionUtils.isEmpty(punishmentList)) {
            setNonHandle(cadreCVDyn, "punishment");
        } else {
            // Each row becomes one line of the form date + "在" unit + "受到" + content + "处分". For
            // example, March 2019, unit A and content 警告 give "2019年3月在A受到警告处分"; missing parts
            // simply drop out.
            String punishmentStr = punishmentList.stream().map(punishmentMap -> {
                Date rewardDate = (Date) punishmentMap.get("rewarddate");
                String content = (String) punishmentMap.get("content");
                String unit = (String) punishmentMap.get("unit");
                // A row with no date, content or unit yields null, and the isNotEmpty filter then
                // drops it.
                if (Objects.isNull(rewardDate) && StringUtils.isBlank(content) && StringUtils.isBlank(unit)) {
                    return null;
                }
                String dateStr = "";
                if (Objects.nonNull(rewardDate)) {
                    dateStr = HRDateTimeUtils.format(rewardDate, "yyyy年M月");
                }
                String unitStr = "";
                if (StringUtils.isNotBlank(unit)) {
                    unitStr = ResManager.loadKDString("在%s", "CadreResumeHelper_12", "sihc-soebs-business", new Object[]{unit});
                }
                String getStr = ResManager.loadKDString("受到", "CadreResumeHelper_15", "sihc-soebs-business", new Object[]{});
                String reStr = ResManager.loadKDString("处分", "CadreResumeHelper_16", "sihc-soebs-business", new Object[]{});
                return dateStr + unitStr + getStr + (StringUtils.isBlank(content) ? "" : content) + reStr;
            }).filter(StringUtils::isNotEmpty).collect(Collectors.joining("\r\n"));
            // If every row was dropped, the joined text is blank and "无" is written instead.
            if (StringUtils.isBlank(punishmentStr)) {
                setNonHandle(cadreCVDyn, "punishment");
            } else {
                // Lines are joined with CRLF and the whole text is cut to 500 characters, which
                // can cut the last line short.
                cadreCVDyn.set("punishment", StringUtils.left(punishmentStr, CadreCVConstants.INT_500));
            }

        }
    }

    /**
     * 奖励记录
     *
     * @param context 上下文
     */
    private void rewardRecordHandle(CadreCVDataContext context) {
        // Mirror of the punishment handler over the same source list, using flag "1" and the
        // wording 获得 … 奖励.
        Map<String, Object> infoMap = context.getDataSource();
        DynamicObject cadreCVDyn = context.getCadreCVDyn();
        List<Map<String, Object>> perRpRecordMapList = (List<Map<String, Object>>) infoMap.get("hrpi_perrprecord");
        log.info("CadreResumeHelper perRpRecordMapList:{}", perRpRecordMapList);
        // Same ordering as for punishments: date with nulls last, then business id.
        List<Map<String, Object>> rewardList = perRpRecordMapList.stream()
            .filter(perRpRecordMap -> "1".equals(perRpRecordMap.get("flag")))
            .sorted(Comparator.comparing((Map<String, Object> perRpRecordMap) -> (Date) perRpRecordMap.get("rewarddate"), Comparator.nullsLast(Date::compareTo)).thenComparing(perRpRecordMap -> (Long) perRpRecordMap.get("boid")))
            .collect(Collectors.toList());
        // An unchanged comparison leaves both the field and the data-source map as they are.
        if (!service.compareMulit2SingleFields(cadreCVDyn, "reward", rewardList)) {
            return;
        }
        infoMap.put("reward", rewardList);
        if (CollectionUtils.isEmpty(rewardList)) {
            setNonHandle(cadreCVDyn, "reward");
        } else {
            String rewardStr = rewardList.stream().map(rewardMap -> {
                Date rewardDate = (Date) rewardMap.get("rewarddate");
                String content = (String) rewardMap.get("content");
                String unit = (String) rewardMap.get("unit");
                if (Objects.isNull(rewardDate) && StringUtils.isBlank(content) && StringUtils.isBlank(unit)) {
                    return null;
                }
                String dateStr = "";
                if (Objects.nonNull(rewardDate)) {
                    dateStr = HRDateTimeUtils.format(rewardDate, "yyyy年M月");
                }
                String unitStr = "";
                if (StringUtils.isNotBlank(unit)) {
                    unitStr = ResManager.loadKDString("在%s", "CadreResumeHelper_12", "sihc-soebs-business", new Object[]{unit});
                }
                // Lines read date + "在" unit + "获得" + content + "奖励", e.g. "2020年5月在A获得先进个人奖励".
                String getStr = ResManager.loadKDString("获得", "CadreResumeHelper_13", "sihc-soebs-business", new Object[]{});
                String reStr = ResManager.loadKDString("奖励", "CadreResumeHelper_14", "sihc-soebs-business", new Object[]{});
                return dateStr + unitStr + getStr + (StringUtils.isBlank(content) ? "" : content) + reStr;
            }).filter(StringUtils::isNotEmpty).collect(Collectors.joining("\r\n"));
            if (StringUtils.isBlank(rewardStr)) {
                setNonHandle(cadreCVDyn, "reward");
            } else {
                // Multiple rewards are joined with CRLF and the whole text is cut to 500
                // characters.
                cadreCVDyn.set("reward", StringUtils.left(rewardStr, CadreCVConstants.INT_500));
            }

        }
    }

    /**
     * 外语
     *
     * @param context 上下文
     */
    private void langsHandle(CadreCVDataContext context) {
        Map<String, Object> infoMap = context.getDataSource();
        DynamicObject cadreCVDyn = context.getCadreCVDyn();
        // The list must be present, because it is passed on and, when not empty, streamed.
        List<Map<String, Object>> perLangsMapList = (List<Map<String, Object>>) infoMap.get("hrpi_languageskills");
        log.info("CadreResumeHelper perLangsMapList:{}", perLangsMapList);
        // The comparison sees the list in its stored order; sorting only happens when building the
        // text.
        if (!service.compareMulit2SingleFields(cadreCVDyn, "langskill", perLangsMapList)) {
            return;
        }
        infoMap.put("langskill", perLangsMapList);
        // Returns early so the text-building step never sees an empty or null list.
        if (CollectionUtils.isEmpty(perLangsMapList)) {
            setNonHandle(cadreCVDyn, "langskill");
            return;
        }
        // Lines follow the Long business id order; each becomes "掌握" + language, and rows with a
        // blank language are dropped.
        String langsStr = perLangsMapList.stream()
            .sorted(Comparator.comparing(langMap -> (Long) langMap.get("boid")))
            .map(perLangs -> {
                String language = (String) perLangs.get("language");
                if (StringUtils.isBlank(language)) {
                    return null;
                }
                return ResManager.loadKDString("掌握%s", "CadreResumeHelper_11", "sihc-soebs-business", new Object[]{language});
            }).filter(StringUtils::isNotEmpty).collect(Collectors.joining("\r\n"));
        if (StringUtils.isBlank(langsStr)) {
            setNonHandle(cadreCVDyn, "langskill");
        } else {
            // Written joined with CRLF and cut to 500 characters, or "无" if every language was
            // blank.
            cadreCVDyn.set("langskill", StringUtils.left(langsStr, CadreCVConstants.INT_500));
        }
    }

    /**
     * 宗教信仰
     *
     * @param context 上下文
     */
    private void perRegionHandle(CadreCVDataContext context) {
        Map<String, Object> infoMap = context.getDataSource();
        DynamicObject cadreCVDyn = context.getCadreCVDyn();
        // A single map, not a list: one religion record per person.
        Map<String, Object> perRegionMap = (Map<String, Object>) infoMap.get("hrpi_perregion");
        // Nothing is written when the service reports no change.
        if (!service.compareSingle2SingleFields(cadreCVDyn, "religion", perRegionMap)) {
            return;
        }
        // MapUtils.isEmpty treats both a null and an empty map as empty, so either gives "无".
        if (MapUtils.isEmpty(perRegionMap)) {
            setNonHandle(cadreCVDyn, "religion");
        } else {
            String religion = (String) perRegionMap.get("religion");
            if (StringUtils.isBlank(religion)) {
                setNonHandle(cadreCVDyn, "religion");
            } else {
                // The religion text is cut to 255 characters.
                cadreCVDyn.set("religion", StringUtils.left(religion, CadreCVConstants.INT_255));
            }
        }
    }

    /**
     * 职业资格
     *
     * @param context 上下文
     */
    private void perOcpQualHandle(CadreCVDataContext context) {
        Map<String, Object> infoMap = context.getDataSource();
        DynamicObject cadreCVDyn = context.getCadreCVDyn();
        // The list must be present; each row must carry a non-null Boolean "ismajor", because the
        // filter unboxes it.
        List<Map<String, Object>> perOcpQualMapList = (List<Map<String, Object>>) infoMap.get("hrpi_perocpqual");
        log.info("CadreResumeHelper perOcpQualMapList:{}", perOcpQualMapList);
        // Keeps only rows flagged as major and orders them by grant time with nulls last, then by
        // business id.
        List<Map<String, Object>> sortedPerOcpQualMapList = perOcpQualMapList.stream()
            .filter(perOcpQualMap -> (Boolean) perOcpQualMap.get("ismajor"))
            .sorted(Comparator.comparing((Map<String, Object> perOcpQualMap) -> (Date) perOcpQualMap.get("gettime"), Comparator.nullsLast(Date::compareTo)).thenComparing(perOcpQualMap -> (Long) perOcpQualMap.get("boid")))
            .collect(Collectors.toList());
        // The comparison uses the filtered, sorted list, so non-major rows do not affect it.
        if (!service.compareMulit2SingleFields(cadreCVDyn, "dutytitle", sortedPerOcpQualMapList)) {
            return;
        }
        infoMap.put("dutytitle", sortedPerOcpQualMapList);
        if (CollectionUtils.isEmpty(sortedPerOcpQualMapList)) {
            setNonHandle(cadreCVDyn, "dutytitle");
        } else {
            String qualStr = sortedPerOcpQualMapList.stream().map(majorQualMap -> {
                Date getTime = (Date) majorQualMap.get("gettime");
                String qualification = (String) majorQualMap.get("qualification");
                String grantUnit = (String) majorQualMap.get("grantunit");
                if (StringUtils.isBlank(qualification) && Objects.isNull(getTime) && StringUtils.isBlank(grantUnit)) {
                    return null;
                }
                String timeStr = Objects.isNull(getTime) ? "" : HRDateTimeUtils.format(getTime, "yyyy年M月");
                // Builds one line per qualification, e.g. June 2018, unit A and qualification
                // 高级工程师 give "2018年6月经A审批获得高级工程师专业技术职务"; blank parts become empty strings inside
                // the template.
                return ResManager.loadKDString("%s经%s审批获得%s专业技术职务", "CadreResumeHelper_7", "sihc-soebs-business",
                        new Object[]{timeStr, StringUtils.isBlank(grantUnit) ? "" : grantUnit, StringUtils.isBlank(qualification) ? "" : qualification});
            }).filter(StringUtils::isNotEmpty).collect(Collectors.joining("\r\n"));
            if (StringUtils.isBlank(qualStr)) {
                setNonHandle(cadreCVDyn, "dutytitle");
            } else {
                // Joined with CRLF and cut to 500 characters; "无" if every row was blank.
                cadreCVDyn.set("dutytitle", StringUtils.left(qualStr, CadreCVConstants.INT_500));
            }

        }
    }

    /**
     * 入党、团信息
     *
     * @param context 上下文
     */
    private void partyMemberHandle(CadreCVDataContext context) {
        Map<String, Object> infoMap = context.getDataSource();
        DynamicObject cadreCVDyn = context.getCadreCVDyn();
        Map<String, Object> partyMemberMap = (Map<String, Object>) infoMap.get("hrpi_partymember");
        // Read before the cpcinfo block so the youth-league step below can use it whether or not
        // that block runs; this get runs on the map before any emptiness check.
        Date joinLeagueTime = (Date) partyMemberMap.get("joinleaguetime");
        // The cpcinfo block covers everything up to the matching brace just before the yclinfo
        // comparison; when the comparison is false, control goes straight to the yclinfo step.
        if (service.compareSingle2SingleFields(cadreCVDyn, "cpcinfo", partyMemberMap)) {
        infoMap.put("cpcinfo", partyMemberMap);
        // With an empty party-member map both fields become "无", and the method returns without
        // running the yclinfo comparison.
        if (MapUtils.isEmpty(partyMemberMap)) {
            setNonHandle(cadreCVDyn, "cpcinfo");

            setNonHandle(cadreCVDyn, "yclinfo");
            return;
        }
        Date joinPartyTime = (Date) partyMemberMap.get("joinpartytime");
        String recommender = (String) partyMemberMap.get("recommender");
        Date regularTime = (Date) partyMemberMap.get("regulartime");
        // If the join time, recommender and regular time are all missing, only cpcinfo becomes
        // "无"; yclinfo is still handled below.
        if (Objects.isNull(joinPartyTime) && StringUtils.isBlank(recommender) && Objects.isNull(regularTime)) {
            setNonHandle(cadreCVDyn, "cpcinfo");
        } else {
            String joinPartyTimeStr = "";
            if (Objects.nonNull(joinPartyTime)) {
                joinPartyTimeStr = HRDateTimeUtils.format(joinPartyTime, "yyyy年M月");
            }
            String recommenderStr = "";
            if (StringUtils.isNotBlank(recommender)) {
                recommenderStr = ResManager.loadKDString("由%s", "CadreResumeHelper_3", "sihc-soebs-business", new Object[]{recommender});
            }
            String joinCPCStr = ResManager.loadKDString("介绍加入中国共产党", "CadreResumeHelper_4", "sihc-soebs-business", new Object[]{});
            String regularTimeStr = "";
            if (Objects.nonNull(regularTime)) {
                regularTimeStr = ResManager.loadKDString("，%s转正", "CadreResumeHelper_5", "sihc-soebs-business", new Object[]{HRDateTimeUtils.format(regularTime, "yyyy年M月")});
            }
            // Assembled as join month + "由" recommender + "介绍加入中国共产党" + "，" regular month + "转正",
            // e.g. "2005年7月由张三介绍加入中国共产党，2006年7月转正", then cut to 255 characters.
            cadreCVDyn.set("cpcinfo", StringUtils.left(joinPartyTimeStr + recommenderStr + joinCPCStr + regularTimeStr, CadreCVConstants.INT_255));
        }
        }
        // The youth-league text has its own change check, separate from cpcinfo.
        if (!service.compareSingle2SingleFields(cadreCVDyn, "yclinfo", partyMemberMap)) {
            return;
        }
        infoMap.put("yclinfo", partyMemberMap);
        if (Objects.isNull(joinLeagueTime)) {
            setNonHandle(cadreCVDyn, "yclinfo");
        } else {
            String joinLeagueTimeStr = ResManager.loadKDString("%s加入中国共产主义青年团", "CadreResumeHelper_6", "sihc-soebs-business",
                    new Object[]{HRDateTimeUtils.format(joinLeagueTime, "yyyy年M月")});
            // Produces e.g. "1998年5月加入中国共产主义青年团", cut to 100 characters; "无" when there is no join
            // time.
            cadreCVDyn.set("yclinfo", StringUtils.left(joinLeagueTimeStr, CadreCVConstants.INT_100));
        }
    }

    /**
     * 基本信息
     *
     * @param context 上下文
     */
    private void personInfoHandle(CadreCVDataContext context) {
        Map<String, Object> infoMap = context.getDataSource();
        DynamicObject cadreCVDyn = context.getCadreCVDyn();
        // The "hrpi_person" map feeds only the first-work-time field here.
        Map<String, Object> personInfoMap = (Map<String, Object>) infoMap.get("hrpi_person");
        // Only this block is gated by the comparison; the blank-field defaults after it always
        // run.
        if (service.compareSingle2SingleFields(cadreCVDyn, "firstworktimeunit", personInfoMap)) {
        infoMap.put("firstworktimeunit", personInfoMap);
        Date beginDate = (Date) personInfoMap.get("beginservicedate");
        if (Objects.isNull(beginDate)) {
            setNonHandle(cadreCVDyn, "firstworktimeunit");
        } else {
            // Produces e.g. "2003年7月参加工作", cut to 100 characters.
            cadreCVDyn.set("firstworktimeunit", StringUtils.left(
                    ResManager.loadKDString("%s参加工作", "CadreResumeHelper_2", "sihc-soebs-business",
                            new Object[]{HRDateTimeUtils.format(beginDate, "yyyy年M月")}), CadreCVConstants.INT_100));
        }
        }
        // 民主党派
        if (StringUtils.isBlank(cadreCVDyn.getLocaleString("democraticparty").getLocaleValue())) {
            // These fields are not filled from the data source in this class; this step only turns
            // a blank value into "无" and never overwrites existing text.
            setNonHandle(cadreCVDyn, "democraticparty");
        }
        // 军衔
        if (StringUtils.isBlank(cadreCVDyn.getLocaleString("militaryrank").getLocaleValue())) {
            setNonHandle(cadreCVDyn, "militaryrank");
        }
        // 已有发明专利
        if (StringUtils.isBlank(cadreCVDyn.getLocaleString("patent").getLocaleValue())) {
            setNonHandle(cadreCVDyn, "patent");
        }
        // 侨胞、台属
        if (StringUtils.isBlank(cadreCVDyn.getLocaleString("abroad").getLocaleValue())) {
            setNonHandle(cadreCVDyn, "abroad");
        }
        // 有无反革命或者反革命嫌疑的简历
        if (StringUtils.isBlank(cadreCVDyn.getLocaleString("reactionary").getLocaleValue())) {
            setNonHandle(cadreCVDyn, "reactionary");
        }
    }

    /**
     * 工作经历集合
     *
     * @param context 上下文
     */
    private void workExpListHandle(CadreCVDataContext context) {
        // Work history merges two sources into one table: earlier-career items keyed by their own
        // business ids, and current items marked with id CadreCVConstants.LONG_ONE and matched by
        // their dates, because they have no id of their own.
        Map<String, Object> infoMap = context.getDataSource();
        DynamicObject cadreCVDyn = context.getCadreCVDyn();
        List<Experience> preWorkExpList = CadreFieldService.getPreWorkExp(infoMap);
        List<Experience> workExpList = CadreFieldService.getWorkExp(infoMap);
        DynamicObjectCollection workExpEntryList = cadreCVDyn.getDynamicObjectCollection("workexpentry");
        // 删除数据源中已不存在的记录
        List<String> existPreIds = preWorkExpList.stream().map(Experience::getBoId).collect(Collectors.toList());
        // Removes id-linked rows whose id is no longer among the earlier-career items; rows with
        // id 0 and rows marked LONG_ONE are left for later steps.
        workExpEntryList.removeIf(entry -> 0L != entry.getLong("workexpentryboid") && CadreCVConstants.LONG_ONE != entry.getLong("workexpentryboid")
            && !existPreIds.contains(String.valueOf(entry.getLong("workexpentryboid"))));

        // Unlike the other tables, earlier-career rows are created or overwritten without a change
        // comparison, so manual edits to these fields are replaced on each run.
        preWorkExpList.forEach(preWorkExp -> {
            DynamicObject samePreWorkExp = workExpEntryList.stream()
                .filter(workExpEntry1 -> Long.parseLong(preWorkExp.getBoId()) == workExpEntry1.getLong("workexpentryboid"))
                .findFirst()
                .orElse(null);
            DynamicObject workExpEntry;
            if (Objects.isNull(samePreWorkExp)) {
                workExpEntry = new DynamicObject(workExpEntryList.getDynamicObjectType());
                workExpEntryList.add(workExpEntry);
            } else {
                workExpEntry = samePreWorkExp;
            }
            workExpEntry.set("startdate", DateUtils.parseDate(preWorkExp.getStartDateTime(), "yyyy.MM"));
            // Seven spaces as the end value means an ongoing job: end date null and "至今" true.
            workExpEntry.set("enddate", "       ".equals(preWorkExp.getEndDateTime()) ? null : DateUtils.parseDate(preWorkExp.getEndDateTime(), "yyyy.MM"));
            // Work text gets a 500-character limit, larger than the 255 used for education and
            // family fields.
            workExpEntry.set("wworkunitposition", new LocaleString(StringUtils.left(preWorkExp.getSinExperience(), CadreCVConstants.INT_500)));
            workExpEntry.set("whitherto", "       ".equals(preWorkExp.getEndDateTime()));
            workExpEntry.set("workexpentryboid", Long.parseLong(preWorkExp.getBoId()));
            // The certifier is filled only while the row has none, so a certifier already on the
            // row is kept.
            if (StringUtils.isBlank(workExpEntry.getString("wcertifier"))) {
                workExpEntry.set("wcertifier", new LocaleString(preWorkExp.getCertifier()));
            }
        });
        // Drops rows marked LONG_ONE that match no current item by dates; if there are no current
        // items, every marked row is dropped. Other rows are never removed here.
        workExpEntryList.removeIf(workExpEntry -> {
            if (CadreCVConstants.LONG_ONE != workExpEntry.getLong("workexpentryboid")) {
                return false;
            }
            if (CollectionUtils.isEmpty(workExpList)) {
                return true;
            }
            return workExpList.stream().noneMatch(workExp -> isSameWorkExp(workExpEntry, workExp));
        });
        // Each current item either updates the first marked row with the same dates or appends a
        // new marked row.
        workExpList.forEach(workExp -> {
            DynamicObject sameWorkExpEntry = workExpEntryList.stream()
                .filter(workExpEntry1 -> CadreCVConstants.LONG_ONE == workExpEntry1.getLong("workexpentryboid"))
                .filter(workExpEntry1 -> isSameWorkExp(workExpEntry1, workExp))
                .findFirst()
                .orElse(null);
            if (Objects.isNull(sameWorkExpEntry)) {
                DynamicObject workExpEntry = new DynamicObject(workExpEntryList.getDynamicObjectType());
                workExpEntry.set("startdate", DateUtils.parseDate(workExp.getStartDateTime(), "yyyy.MM"));
                workExpEntry.set("enddate", "       ".equals(workExp.getEndDateTime()) ? null : DateUtils.parseDate(workExp.getEndDateTime(), "yyyy.MM"));
                workExpEntry.set("wworkunitposition", new LocaleString(StringUtils.left(workExp.getSinExperience(), CadreCVConstants.INT_500)));
                workExpEntry.set("whitherto", "       ".equals(workExp.getEndDateTime()));
                // The marker id lets the next run tell these rows apart from id-linked ones and
                // from rows with id 0.
                workExpEntry.set("workexpentryboid", CadreCVConstants.LONG_ONE);
                workExpEntryList.add(workExpEntry);
            } else {
                // A matched row only gets its description refreshed, written as a plain string cut
                // to 500 characters; its dates already match and are left as they are.
                sameWorkExpEntry.set("wworkunitposition", StringUtils.left(workExp.getSinExperience(), CadreCVConstants.INT_500));
            }
        });
        // Same sort and zero-based renumbering as education: start date, then end date, with nulls
        // last.
        AtomicInteger count = new AtomicInteger();
        List<DynamicObject> sortedWorkExpList = workExpEntryList.stream()
            .sorted(Comparator.comparing((DynamicObject workExp) -> workExp.getDate("startdate"), Comparator.nullsLast(Date::compareTo)).thenComparing((DynamicObject workExp) -> workExp.getDate("enddate"), Comparator.nullsLast(Date::compareTo)))
            .map(eduExp -> {
                eduExp.set("seq", count.getAndIncrement());
                return eduExp;
            }).collect(Collectors.toList());
        workExpEntryList.clear();
        workExpEntryList.addAll(sortedWorkExpList);
    }

    /**
     * Matches a table row to a current work item at month precision: the start month must match,
     * and either both are ongoing (null end date and the seven-space end value) or both end in the
     * same month. For example, a row from 2012-03-15 with no end date matches start "2012.03" with
     * end "       ", but a row ending 2015-06 does not match end "2015.07".
     */
    private boolean isSameWorkExp(DynamicObject workExpEntry, Experience workExp) {
        return Objects.nonNull(workExpEntry.getDate("startdate")) && HRDateTimeUtils.format(workExpEntry.getDate("startdate"), "yyyy.MM").equals(workExp.getStartDateTime()) && ((Objects.isNull(workExpEntry.getDate("enddate")) && "       ".equals(workExp.getEndDateTime())) || (Objects.nonNull(workExpEntry.getDate("enddate")) && !"       ".equals(workExp.getEndDateTime()) && HRDateTimeUtils.format(workExpEntry.getDate("enddate"), "yyyy.MM").equals(workExp.getEndDateTime())));
    }

    /**
     * 置无
     *
     * @param cadreCVDyn 履历实体对象
     * @param keyName    key值
     */
    protected void setNonHandle(DynamicObject cadreCVDyn, String keyName) {
        // Writes the localized text for "无" as a plain string into the named field; every handler
        // uses it to mark an empty or all-blank source.
        cadreCVDyn.set(keyName, ResManager.loadKDString("无", "CadreResumeHelper_1", "sihc-soebs-business", new Object[]{}));
    }
}
