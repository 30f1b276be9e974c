/*
 * Fills a cadre résumé object from the source data maps in the context, for data key 99. Common
 * fields come first through the inherited handler, then the highest education and degree from
 * education records, then dated training lines. Two free-text fields get a placeholder last, only
 * if they are still blank at that point. Each derived field is written only when the comparison
 * service reports a difference, and the matching source record or list is stored back into the
 * data source map under that field's key.
 */
package kd.sihc.soebs.business.domain.cadrecv.impl;

import com.google.common.base.Joiner;
import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataContext;
import kd.sihc.soebs.business.domain.cadrecv.ICadreFieldJoinService;
import kd.sihc.soebs.common.constants.resume.CadreCVConstants;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * [数据解析key=99]
 */
public class CadreFieldJoin99Service extends ICadreFieldJoinService {

    @Override
    public void fieldJoinHandle(CadreCVDataContext context) {
        //公共信息字段值拼接
        commonFieldHandle(context);
        //设置干部履历表需要拼接解析的字段信息
        setEduInfoHandle(context);
        //培训情况
        trainingInfoHandle(context);
        //手动处理字段
        setNotJoinFieldHandle(context);
    }

    private void setNotJoinFieldHandle(CadreCVDataContext context) {
        // Only blank values are replaced through the inherited setNonHandle, so text already
        // present on either field is kept.
        DynamicObject cadreCVDyn = context.getCadreCVDyn();
        //社团与社会组织兼职：为空则一次性设置
        if (StringUtils.isBlank(cadreCVDyn.getLocaleString("socialorgposition").getLocaleValue())) {
            setNonHandle(cadreCVDyn, "socialorgposition");
        }
        //政治历史上的错误：为空则一次性设置
        if (StringUtils.isBlank(cadreCVDyn.getLocaleString("culrevmistake").getLocaleValue())) {
            setNonHandle(cadreCVDyn, "culrevmistake");
        }
    }

    /**
     * 解析学历学位信息
     */
    private void setEduInfoHandle(CadreCVDataContext context) {
        Map<String, Object> infoMap = context.getDataSource();
        DynamicObject cadreCVDyn = context.getCadreCVDyn();
        List<Map<String, Object>> eduInfoList = (List<Map<String, Object>>) infoMap.get("hrpi_pereduexp");
        log.info("CadreResumeHelper getEduInfo:{}", eduInfoList);
        //学历取最高学历、最高学位。没有以下信息，则不更新和展示
        if (CollectionUtils.isEmpty(eduInfoList)) {
            //没有值则跳过
            return;
        }

        // These flags record whether any flagged record matched, so the fields can be cleared
        // after the loop when none did.
        boolean educationVal = false;
        boolean degreeVal = false;
        // 按列表顺序遍历匹配最高学历、最高学位
        for (Map<String, Object> resultMap : eduInfoList) {
            String education = CadreFieldService.getValue(resultMap, "education");
            String degreeId = CadreFieldService.getValue(resultMap, "degree_id");
            // A missing nature id becomes 0, which matches neither 1010 nor 1020, so such a record
            // is skipped.
            long eduNatureId = Objects.isNull(resultMap.get("edunature_id")) ? 0L : (Long) resultMap.get("edunature_id");//学历性质
            //是否最高学历为1（是）
            String isHighestDegree = CadreFieldService.getValue(resultMap, "iscadrehighestdegree");
            // The loop never breaks, so a later flagged record can replace the value written from
            // an earlier one.
            if ("1".equals(isHighestDegree)) {
                //最高学历
                if (eduNatureId == 1010L) {
                    // Education is taken only from nature 1010, while degree accepts 1010 or 1020;
                    // a flagged 1020 record sets the degree but leaves education alone.
                    if (service.compareSingle2SingleFields(cadreCVDyn, "education", resultMap)) {
                        infoMap.put("education", resultMap);
                        // The stored text is the education value followed by the localized
                        // "graduated" suffix.
                        cadreCVDyn.set("education", education + ResManager.loadKDString("毕业", "CadreResumeHelper_0", "sihc-soebs-business"));
                    }
                    // The flag is set even when the comparison finds no difference, so an
                    // unchanged value is not cleared below.
                    educationVal = true;
                }

                //学位
                if (eduNatureId == 1010L || eduNatureId == 1020L) {
                    if (service.compareSingle2SingleFields(cadreCVDyn, "degree", resultMap)) {
                        infoMap.put("degree", resultMap);
                        // A blank degree id is stored as null rather than an empty string.
                        cadreCVDyn.set("degree", StringUtils.isBlank(degreeId) ? null : degreeId);
                    }
                    degreeVal = true;
                }
            }
        }

        //没有获取到，则需要手动挨个处理
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(16);
        if (!educationVal) {
            if (service.compareSingle2SingleFields(cadreCVDyn, "education", resultMap)) {
                infoMap.put("education", resultMap);
                cadreCVDyn.set("education", null);
            }
        }
        if (!degreeVal) {
            if (service.compareSingle2SingleFields(cadreCVDyn, "degree", resultMap)) {
                infoMap.put("degree", resultMap);
                cadreCVDyn.set("degree", null);
            }
        }
    }

    /**
     * 解析培训信息
     */
    private void trainingInfoHandle(CadreCVDataContext context) {
        Map<String, Object> infoMap = context.getDataSource();
        DynamicObject cadreCVDyn = context.getCadreCVDyn();
        List<Map<String, Object>> trainMapList = (List<Map<String, Object>>) infoMap.get("hrpi_emptrainfile");
        // The sort orders by start date, then end date, then boid, with null dates placed last;
        // for example, a record with no start date follows one starting March 2020.
        log.info("CadreResumeHelper trainMapList:{}", trainMapList);
        //个人培训经历 -> 培训情况 -- 参加X月-X月培训班
        //按开始时间、结束时间正序排列，时间相同的按boid正序排列
        List<Map<String, Object>> sortedTrainMapList = trainMapList.stream().sorted(
                //开始时间正序排列 - 默认null 最大
                Comparator.comparing((Map<String, Object> trainMap) ->
                        (Date) trainMap.get("startdate"), Comparator.nullsLast(Date::compareTo)
                ).thenComparing(trainMap ->        //结束时间
                        (Date) trainMap.get("enddate"), Comparator.nullsLast(Date::compareTo)).thenComparing(trainMap ->        //boid
                        (Long) trainMap.get("boid"))).collect(Collectors.toList());
        // When the comparison reports no change, both traininginfo and the data source map are
        // left untouched.
        if (!service.compareMulit2SingleFields(cadreCVDyn, "traininginfo", sortedTrainMapList)) return;
        //对于面向多条列表，不需要区分展示的。可以直接遍历所有数据即可。
        infoMap.put("traininginfo", sortedTrainMapList);
        List<String> trainStrList = sortedTrainMapList.stream().map(trainMap -> {
            Date startDate = (Date) trainMap.get("startdate");
            Date endDate = (Date) trainMap.get("enddate");
            String trainName = (String) trainMap.get("name");
            String organizer = (String) trainMap.get("organizer");    //[举办人]举办的[培训名称]
            // A record with no dates, name or organizer yields null, which the filter below drops.
            if (Objects.isNull(startDate) && Objects.isNull(endDate) && StringUtils.isBlank(trainName) && StringUtils.isBlank(organizer)) {
                return null;
            }
            String dateStr;
            // Both dates give a range such as 2020年3月至2020年6月; with only one date, that date alone
            // is used, and with none the prefix is empty.
            if (Objects.nonNull(startDate) && Objects.nonNull(endDate)) {
                dateStr = HRDateTimeUtils.format(startDate, "yyyy年M月") + ResManager.loadKDString("至", "CadreResumeHelper_8", "sihc-soebs-business") + HRDateTimeUtils.format(endDate, "yyyy年M月");
            } else {
                dateStr = (Objects.isNull(startDate) ? "" : HRDateTimeUtils.format(startDate, "yyyy年M月")) + (Objects.isNull(endDate) ? "" : HRDateTimeUtils.format(endDate, "yyyy年M月"));
            }
            String joinStr = ResManager.loadKDString("参加", "CadreResumeHelper_9", "sihc-soebs-business");
            String organizerStr = "";
            if (StringUtils.isNotBlank(organizer)) {
                organizerStr = ResManager.loadKDString("%s举办的", "CadreResumeHelper_10", "sihc-soebs-business", organizer);
            }

            // For example, March to June 2020, organizer X and course Y give the range, then 参加,
            // then X举办的, then Y.
            return dateStr + joinStr + organizerStr + trainName;
        }).filter(StringUtils::isNotEmpty).collect(Collectors.toList());
        // If every record was dropped, the placeholder is set; otherwise the lines are joined with
        // CRLF in sorted order and cut to CadreCVConstants.INT_500 characters.
        if (CollectionUtils.isEmpty(trainStrList)) {//为空则一次性赋值
            setNonHandle(cadreCVDyn, "traininginfo");
        } else {
            //最终以换行符拼接的多条数据，按时间先后顺序给出（从上往下填充）
            cadreCVDyn.set("traininginfo", StringUtils.left(Joiner.on("\r\n").join(trainStrList), CadreCVConstants.INT_500));
        }
    }


}
