/*
 * Turns a resume source map, keyed by table names such as hrpi_preworkexp and hrpi_empposorgrel,
 * into display rows and cadre CV field values. The list getters read one table each, skip rows
 * with no start date, format dates as "yyyy.MM" and sort by start month. Work experience takes the
 * longest path: employment rows and appointment rows are built separately, merged by
 * AppRemRelDistinctUtil, sorted, grouped by AppointUtils.generateHandleList, and then rendered to
 * text by generateWorkExp. The set…Handle methods write onto the context's CV DynamicObject, but
 * only where the shared static service's compareSingle2SingleFields returns true. getValue is the
 * single null-tolerant accessor that every method uses.
 */
package kd.sihc.soebs.business.domain.cadrecv.impl;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataContext;
import kd.sihc.soebs.business.domain.appointeditor.AppointUtils;
import kd.sihc.soebs.business.domain.cadrecv.CadreCVDataChangeService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.util.AppRemRelDistinctUtil;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import kd.sihc.soebs.common.constants.resume.CadreCVConstants;
import kd.sihc.soebs.common.constants.resume.CadreFieldFamMember;
import kd.sihc.soebs.common.enums.PositionTypeEnum;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static members, so nothing is ever instantiated, and no state lives between calls
 * except the log and the service.
 */
public abstract class CadreFieldService {

    protected static final Log log = LogFactory.getLog(CadreFieldService.class);

    /**
     * One instance shared by all handle methods and threads; every cadreCVDyn.set call below is
     * gated on its compareSingle2SingleFields result.
     */
    private static final CadreCVDataChangeService service = new CadreCVDataChangeService();

    /**
     * 获取基础信息入职前工作经历字段列表
     *
     * @param resumeSource 简历源数据
     * @return List<Experience>
     */
    public static List<Experience> getPreWorkExp(Map<String, Object> resumeSource) {
        // A missing key gives null, which CollectionUtils.isEmpty treats the same as an empty
        // list.
        List<Map<String, Object>> preWorkExp = (List) resumeSource.get("hrpi_preworkexp");
        List<Experience> preWorkList = new ArrayList<>(10);
        //为空时直接返回空的集合
        if (CollectionUtils.isEmpty(preWorkExp)) {
            return preWorkList;
        }
        //遍历工作经历明细，拼接返回结果
        for (Map<String, Object> preWork : preWorkExp) {
            String startDate = getValue(preWork, "startdate");
            // The start date is the sort key and the first column, so rows without one are
            // dropped.
            if (StringUtils.isBlank(startDate)) {
                continue;
            }
            // Example: "2015-03-20" becomes "2015.03"; a parse failure gives "" instead of an
            // exception.
            String startDateTime = getFormatTime(startDate, "yyyy-MM-dd", "yyyy.MM");
            String endDate = getValue(preWork, "enddate");
            // Seven spaces match the width of "yyyy.MM" and mark an open-ended entry.
            String endDateTime = StringUtils.isBlank(endDate)?"       ":getFormatTime(endDate, "yyyy-MM-dd", "yyyy.MM");
            // A formatted end of 2999.12 is treated as open and shown blank as well.
            if(HRStringUtils.equals(endDateTime, "2999.12")){
                endDateTime = "       ";
            }
            String company = getValue(preWork, "unitname");
            String positionName = getValue(preWork, "position");
            String department = getValue(preWork, "department");
            String witness = getValue(preWork, "witness");
            // Parts are joined without separators and getValue turns missing fields into "", so
            // company "A", department "" and position "B" give "AB".
            String preWorkExperience = company + department + positionName;
            Experience experience = new Experience(startDateTime, endDateTime, preWorkExperience, "1040", witness);
            String boId = getValue(preWork, "boid");
            experience.setBoId(boId);
            preWorkList.add(experience);
        }
        // The fixed-width "yyyy.MM" strings sort lexicographically in date order; the stream sort
        // is stable, so rows with the same month keep their source order.
        preWorkList = preWorkList.stream().sorted(Comparator.comparing(Experience::getStartDateTime)).collect(Collectors.toList());
        return preWorkList;
    }

    /**
     * 获取基础信息工作经历字段列表
     *
     * @param resumeSource 简历源数据
     * @return List<Experience>
     */
    public static List<Experience> getWorkExp(Map<String, Object> resumeSource) {
        // Employment rows end blank when open, while appointment rows end "2999.12" when open.
        List<Experience> empPosOrg = getEmpPosOrg(resumeSource);
        List<Experience> appRem = getAppointRem(resumeSource);
        List<Experience> experienceList = ServiceFactory.getService(AppRemRelDistinctUtil.class).distinctExperience(empPosOrg,appRem);
        // Sorts by start, then by end string; a blank end of seven spaces sorts before any digit,
        // and "2999.12" sorts after real dates.
        List<Experience> sortedList = experienceList.stream()
                .sorted(Comparator.comparing(Experience::getStartDateTime).thenComparing((Function<Experience, String>) Experience::getEndDateTime)).collect(Collectors.toList());
        // An empty list is passed as the second argument. generateWorkExp iterates getAppointExp()
        // with no null check, so it depends on the grouping filled in here.
        List<Experience> handleList = AppointUtils.generateHandleList(sortedList,new ArrayList<>(1));
        List<Experience> workExpList = generateWorkExp(handleList);
        return workExpList;
    }

    /**
     * 获取基础信息教育经历字段列表
     *
     * @param resumeSource 简历源数据
     * @return List<Experience>
     */
    public static List<Experience> getEduExp(Map<String, Object> resumeSource) {

        List<Experience> eduExpList = new ArrayList<>(10);

        // Unlike the work tables, these rows carry real Date objects for the admission and
        // graduation dates.
        List<Map<String, Object>> eduInfoList = (List<Map<String, Object>>) resumeSource.get("hrpi_pereduexp");
        //为空时直接返回空的集合
        if (CollectionUtils.isEmpty(eduInfoList)) {
            return eduExpList;
        }

        //遍历教育经历明细，拼接返回结果
        for (Map<String, Object> resultMap : eduInfoList) {

            // 毕业院校
            String graduateSchool = getValue(resultMap, "graduateschool");
            // 存档毕业院校
            String schoolRecord = getValue(resultMap, "schoolrecord");
            // 院系
            String collegeDepartment = getValue(resultMap, "collegedepartment");
            // 专业
            String major = getValue(resultMap, "major");
            // 第二专业
            String secondMajor = getValue(resultMap, "secondmajor");

            // 特定毕业院校时使用存档毕业院校
            long graduateSchoolId = resultMap.get("graduateschool_id") == null ? 0L : Long.parseLong(resultMap.get("graduateschool_id").toString());
            String resumeSchool;
            // Only rows whose graduateschool_id equals this exact constant use the schoolrecord
            // text; every other id, including 0 for a missing one, uses graduateschool.
            if (graduateSchoolId == 1386848073895945216L) {
                resumeSchool = schoolRecord;
            } else {
                resumeSchool = graduateSchool;
            }
            // 开始日期
            Date admissionDate = (Date) resultMap.get("admissiondate");
            // Rows without an admission date are skipped, as rows without a start date are in the
            // work lists.
            if (admissionDate == null) {
                continue;
            }
            String startDate = HRDateTimeUtils.format(admissionDate, "yyyy.MM");
            // 结束日期
            Date graduationDate = (Date) resultMap.get("gradutiondate");
            // The key "gradutiondate" is read as spelled; a missing date gives the seven-space
            // placeholder.
            String endDate = graduationDate == null ? "       " : HRDateTimeUtils.format(graduationDate, "yyyy.MM");
            if(HRStringUtils.equals(endDate, "2999.12")){
                endDate = "       ";
            }

            // 第二专业
            if (!HRStringUtils.isBlank(secondMajor)) {
                // The separator is added only when a second major exists, e.g. major "计算机" and
                // second "数学" give "计算机、数学".
                secondMajor = "、" + secondMajor;
            }
            String resumeVal = resumeSchool + collegeDepartment + major + secondMajor;

            // Unlike preworkexp rows, no witness is passed here.
            Experience experience = new Experience(startDate, endDate, resumeVal, "1030");
            String boId = getValue(resultMap, "boid");
            experience.setBoId(boId);
            eduExpList.add(experience);
        }

        // The same stable, string-based sort on start month as the pre-work list.
        eduExpList = eduExpList.stream().sorted(Comparator.comparing(Experience::getStartDateTime)).collect(Collectors.toList());

        return eduExpList;
    }

    /**
     * 获取基础信息家庭成员及重要社会关系字段列表
     *
     * @param resumeSource 简历源数据
     * @return List<CadreFieldFamMember>
     */
    public static List<CadreFieldFamMember> getFamilyMember(Map<String, Object> resumeSource) {
        List<CadreFieldFamMember> appointFamilyList = new ArrayList<>(10);

        List<Map<String, Object>> familyMemberList = (List<Map<String, Object>>) resumeSource.get("hrpi_familymemb");
        //为空时直接返回空的集合
        if (CollectionUtils.isEmpty(familyMemberList)) {
            return appointFamilyList;
        }

        for (Map<String, Object> resultMap : familyMemberList) {

            // One member per source row, in source order, with no sorting. familymembship_id must
            // be present and numeric, because Long.valueOf on getValue's "" throws
            // NumberFormatException.
            CadreFieldFamMember cadreFieldFamMember = new CadreFieldFamMember();

            // 与本人关系
            Long familyMemberShipId = Long.valueOf(getValue(resultMap, "familymembship_id"));
            cadreFieldFamMember.setFamilyMemShipId(familyMemberShipId);

            String familyMemberShip = getValue(resultMap, "familymembship");
            cadreFieldFamMember.setFamilyMemShip(familyMemberShip);

            // 姓名
            String name = getValue(resultMap, "name");
            cadreFieldFamMember.setName(name);

            // 工作单位及职务
            String workUnit = getValue(resultMap, "workunit");
            String job = getValue(resultMap, "job");
            // Work unit and job are concatenated directly, e.g. "A厂" and "技术员" give "A厂技术员".
            cadreFieldFamMember.setWorkJob(workUnit + job);

            // 政治面貌
            if (!HRStringUtils.isBlank(getValue(resultMap, "politicalstatus_id"))) {
                // The id is parsed only when non-blank; otherwise the political status stays
                // unset.
                Long politicalStatusId = Long.valueOf(getValue(resultMap, "politicalstatus_id"));
                cadreFieldFamMember.setPoliticalStatus(politicalStatusId);
            }

            // 出生日期
            Date birthdayDate = (Date) resultMap.get("birthday");
            // The raw Date is passed through and may be null.
            cadreFieldFamMember.setBirthday(birthdayDate);

            String boId = getValue(resultMap, "boid");
            cadreFieldFamMember.setBoId(boId);
            appointFamilyList.add(cadreFieldFamMember);
        }

        return appointFamilyList;
    }

    /**
     * 根据任职及兼任信息生成每条工作经历的简历文本
     *
     * @param handleList List<Experience>
     * @return List<Experience>
     */
    private static List<Experience> generateWorkExp(List<Experience> handleList) {
        // Mutates each Experience in place and returns the same list object it received.
        for (Experience experience : handleList) {

            // 逐条生成需要的拼接
            StringBuilder resumeStr = new StringBuilder();

            // Each outer key is followed by its inner key+value pairs joined by '、'. Example:
            // {"A公司": {"财务部": "经理", "审计部": "主任"}} gives "A公司财务部经理、审计部主任".
            for (Map.Entry<String, Map<String, String>> entry : experience.getAppointExp().entrySet()) {
                resumeStr.append(entry.getKey());
                for (Map.Entry<String, String> subEntry : entry.getValue().entrySet()) {
                    resumeStr.append(subEntry.getKey()).append(subEntry.getValue()).append('、');
                }
                // Replaces the group's trailing '、' with '，' so that groups are separated by '，'.
                resumeStr = new StringBuilder(resumeStr.substring(0, resumeStr.length() - 1)).append('，');
            }
            // Drops the final '，'; this depends on at least one group having been appended above.
            resumeStr = new StringBuilder(resumeStr.substring(0, resumeStr.length() - 1));
            // 其间-部分
            boolean partFlag = false;
            // The "其间" section is emitted only when part-time data exists; the labels are loaded
            // through ResManager for localisation.
            if (experience.getPartAppointExp() != null) {
                partFlag = true;
                resumeStr.append(ResManager.loadKDString("（其间：", "AppointUtils_2", "sihc-soebs-business", new Object[0]));
                for (Map.Entry<String, Map<String, String>> partEntry : experience.getPartAppointExp().entrySet()) {
                    for (Map.Entry<String, String> subPartEntry : partEntry.getValue().entrySet()) {
                        // Unlike the main section, the outer key is repeated for every inner
                        // entry, e.g. "A公司  兼任B部副经理，".
                        resumeStr.append(partEntry.getKey());
                        resumeStr.append("  ");
                        resumeStr.append(ResManager.loadKDString("兼任", "AppointUtils_1", "sihc-soebs-business", new Object[0]));
                        resumeStr.append(subPartEntry.getKey()).append(subPartEntry.getValue()).append('，');
                    }
                }
            }

            if (partFlag) {
                // The last '，' of the part-time list is replaced by the closing '）'.
                resumeStr = new StringBuilder(resumeStr.substring(0, resumeStr.length() - 1));
                resumeStr.append('）');
            }

            experience.setSinExperience(resumeStr.toString());

            // The "2999.12" end from getAppointRem is blanked only now, after sorting and grouping
            // have already compared against it.
            if ("2999.12".equals(experience.getEndDateTime())) {
                experience.setEndDateTime("       ");
            }
        }
        return handleList;
    }

    /**
     * 由任职经历源数据生成经历列表
     *
     * @param resumeSource 简历源数据
     * @return List<Experience>
     */
    private static List<Experience> getEmpPosOrg(Map<String, Object> resumeSource) {
        // Values are read through getValue, so non-String values are converted with toString.
        List<Map<String, String>> empSourceList = (List<Map<String, String>>) resumeSource.get("hrpi_empposorgrel");
        List<Experience> empList = new ArrayList<>(10);
        if (empSourceList == null || empSourceList.size() == 0) {
            return empList;
        }
        //源数据根据开始时间正排
        List<Map<String, String>> sortedList = empSourceList.stream()
                .sorted(Comparator.comparing(item -> getValue(item, "startdate"))).collect(Collectors.toList());
        for (Map<String, String> map : sortedList) {
            String startDate = getValue(map, "startdate");
            if (StringUtils.isBlank(startDate)) {
                continue;
            }
            String startDateTime = getFormatTime(startDate, "yyyy-MM-dd", "yyyy.MM");
            String endDate = getValue(map, "enddate");
            // An open end becomes blank here, whereas getAppointRem uses "2999.12".
            String endDateTime = StringUtils.isBlank(endDate)?"       ":getFormatTime(endDate, "yyyy-MM-dd", "yyyy.MM");
            String company = getValue(map, "company");
            String adminOrg = getValue(map, "adminorg");
            String positionName = "";
            // The position name comes from position, job or stdposition according to
            // apositiontype; any other type leaves it "".
            String positionType = getValue(map, "apositiontype");
            if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                positionName = getValue(map, "position");
            } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                positionName = getValue(map, "job");
            } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                positionName = getValue(map, "stdposition");
            }
            String posType = getValue(map, "postype_id");
            // The raw source map travels with the Experience, so later steps can still read its
            // fields.
            Experience empExperience = new Experience(startDateTime, endDateTime, company, adminOrg, positionName, posType, map);
            String boId = getValue(map, "boid");
            empExperience.setBoId(boId);
            empList.add(empExperience);
        }
        return empList;
    }

    /**
     * 由任免关系源数据生成经历列表，无结束日期时记为2999.12
     *
     * @param resumeSource 简历源数据
     * @return List<Experience>
     */
    public static List<Experience> getAppointRem(Map<String, Object> resumeSource) {
        List<Map<String, String>> appRemSourceList = (List<Map<String, String>>) resumeSource.get("hrpi_appointremoverel");
        List<Experience> appRemList = new ArrayList<>(10);
        if (appRemSourceList == null || appRemSourceList.size() == 0) {
            return appRemList;
        }
        // Rows are not sorted here; getWorkExp sorts the merged list.
        for (Map<String, String> map : appRemSourceList) {
            String startDate = getValue(map, "startdate");
            if (StringUtils.isBlank(startDate)) {
                continue;
            }
            String startDateTime = getFormatTime(startDate, "yyyy-MM-dd", "yyyy.MM");
            String endDate = getValue(map, "enddate");
            // Storing "2999.12" for an open end makes current appointments sort after dated ones;
            // generateWorkExp later shows it blank.
            String endDateTime = StringUtils.isBlank(endDate)?"2999.12":getFormatTime(endDate, "yyyy-MM-dd", "yyyy.MM");
            String company = getValue(map, "company");
            String adminOrg = getValue(map, "adminorg");
            String positionName = "";
            String positionType = getValue(map, "apositiontype");
            if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                positionName = getValue(map, "position");
            } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                positionName = getValue(map, "job");
            } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                positionName = getValue(map, "stdposition");
            }
            String posType = getValue(map, "postype_id");
            Experience empExperience = new Experience(startDateTime, endDateTime, company, adminOrg, positionName, posType, map);
            String boId = getValue(map, "boid");
            empExperience.setBoId(boId);
            appRemList.add(empExperience);
        }
        return appRemList;
    }


    /**
     * 获取格式化后的时间
     *
     * @param timeStr       时间
     * @param originPattern 原始时间格式
     * @param curPattern    要转为的时间格式
     * @return 转换后的时间字符串
     */
    private static String getFormatTime(String timeStr, String originPattern, String curPattern) {
        // Blank input returns "" without attempting a parse.
        if (StringUtils.isBlank(timeStr)) {
            return "";
        }
        String format;
        try {
            // Example: "2015-03-20" with "yyyy-MM-dd" to "yyyy.MM" gives "2015.03". Any exception
            // is logged and turned into "", so callers never see a parse failure.
            Date date = HRDateTimeUtils.parseDate(timeStr, originPattern);
            format = HRDateTimeUtils.format(date, curPattern);
        } catch (Exception ex) {
            format = "";
            log.error("getFormatTime error:", ex);
        }
        return format;
    }

    /**
     * 工作任职信息生成
     * 任职列表中存在在职记录时，取类型为1010的在职主任职记录生成单位、岗位名称
     * 否则取类型为1010、结束日期早于当前的主任职记录中结束日期最晚的一条
     *
     * @param context 数据上下文
     */
    public static void setEmpPosOrgRelInfoHandle(CadreCVDataContext context) {
        Map<String, Object> infoMap = context.getDataSource();
        DynamicObject cadreCVDyn = context.getCadreCVDyn();

        List<Map<String, Object>> empPosList = (List<Map<String, Object>>) infoMap.get("hrpi_empposorgrel");
        if (CollectionUtils.isEmpty(empPosList)) {
            return;
        }
        // A person counts as on the job if any record, primary or not, has businessstatus "1".
        boolean isOnJob = empPosList.stream().anyMatch(empPosMap -> HRStringUtils.equals("1", getValue(empPosMap, "businessstatus")));
        Map<String, Object> empPos;
        if (isOnJob) {
            // Takes the first on-job primary record with postype_id "1010" in list order; if none
            // matches, an empty map makes every derived field "".
            empPos = empPosList.stream()
                    .filter(empPosMap -> "1010".equals(getValue(empPosMap, "postype_id"))
                            && HRStringUtils.equals("1", getValue(empPosMap, "isprimary"))
                            && HRStringUtils.equals("1", getValue(empPosMap, "businessstatus"))
                    ).findFirst().orElseGet(HashMap::new);
        } else {
            // Picks the record with the latest enddate among past primary "1010" records. Here
            // enddate is expected as a non-null Date, because it is cast and compared directly.
            empPos = empPosList.stream()
                    .filter(empPosMap -> "1010".equals(getValue(empPosMap, "postype_id"))
                                    && HRStringUtils.equals("1", getValue(empPosMap, "isprimary"))
                                    && ((Date) empPosMap.get("enddate")).before(new Date())
                    )
                    .max(Comparator.comparing(empPosMap -> (Date) empPosMap.get("enddate"))).orElseGet(HashMap::new);
        }

        String positionName = "";
        String company = getValue(empPos, "company");
        String adminOrg = getValue(empPos, "adminorg");
        String positionType = getValue(empPos, "apositiontype");
        if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
            positionName = getValue(empPos, "position");
        } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
            positionName = getValue(empPos, "job");
        } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
            positionName = getValue(empPos, "stdposition");
        }

        // The chosen source map is stored under "workunitposition" in the data source. Only the
        // combined text is cut to 255 characters; workunit and position are written in full.
        if (service.compareSingle2SingleFields(cadreCVDyn, "workunitposition", empPos)) {
            infoMap.put("workunitposition", empPos);
            cadreCVDyn.set("workunitposition", new LocaleString(StringUtils.left(company + adminOrg + positionName, CadreCVConstants.INT_255)));
            cadreCVDyn.set("workunit", new LocaleString(company));
            cadreCVDyn.set("position", new LocaleString(positionName));
        }
    }

    /**
     * 获取证件号码信息handle
     * 只获取证件类型为1010的证件号码
     *
     * @param context 数据上下文
     */
    public static void setPersonNumberHandle(CadreCVDataContext context) {
        Map<String, Object> infoMap = context.getDataSource();
        DynamicObject cadreCVDyn = context.getCadreCVDyn();

        List<Map<String, Object>> perCreList = (List<Map<String, Object>>) infoMap.get("hrpi_percre");
        if (CollectionUtils.isEmpty(perCreList)) {
            return;
        }
        // Stays true only when no credential of type 1010 is found.
        boolean tag = true;
        for (Map<String, Object> map : perCreList) {
            Object credentialsTypeId = map.get("credentialstype_id");
            if (credentialsTypeId == null) {
                continue;
            }
            // The id is compared numerically, so "1010" and a Long 1010 both match.
            long credId = Long.parseLong(credentialsTypeId.toString());
            if (credId != 1010) {
                continue;
            }
            tag = false;
            // Only the first type-1010 credential is used; the loop stops even when the comparison
            // returns false.
            if (service.compareSingle2SingleFields(cadreCVDyn, "idnumber", map)) {
                infoMap.put("idnumber", map);
                cadreCVDyn.set("idnumber", getValue(map, "number"));
            }
            break;
        }
        if (tag) {
            // With no matching credential, an empty map is compared, and if that comparison
            // returns true the CV's idnumber is cleared.
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
            if (service.compareSingle2SingleFields(cadreCVDyn, "idnumber", map)) {
                infoMap.put("idnumber", map);
                cadreCVDyn.set("idnumber", null);
            }
        }
    }

    /**
     * 个人籍贯信息 Handle
     *
     * @param context 数据上下文
     */
    public static void setPersonRegionHandle(CadreCVDataContext context) {
        Map<String, Object> infoMap = context.getDataSource();
        DynamicObject cadreCVDyn = context.getCadreCVDyn();

        Map<String, Object> personRegionMap = (Map<String, Object>) infoMap.get("hrpi_perregion");
        if (MapUtils.isEmpty(personRegionMap)) {
            return;
        }
        // Each field is checked separately against the same region map, so one can update while
        // the other does not.
        if (service.compareSingle2SingleFields(cadreCVDyn, "nativeplace", personRegionMap)) {
            cadreCVDyn.set("nativeplace", new LocaleString(getValue(personRegionMap, "nativeplace")));
        }
        if (service.compareSingle2SingleFields(cadreCVDyn, "birthplace", personRegionMap)) {
            cadreCVDyn.set("birthplace", new LocaleString(getValue(personRegionMap, "birthplace")));
        }
    }

    /**
     * 个人基本信息 Handle
     *
     * @param context 数据上下文
     */
    public static void setPersonInfoHandle(CadreCVDataContext context) {
        Map<String, Object> infoMap = context.getDataSource();
        DynamicObject cadreCVDyn = context.getCadreCVDyn();

        Map<String, Object> personInfoMap = (Map<String, Object>) infoMap.get("hrpi_person");
        // The two sources are independent: either may be absent, and only the fields backed by a
        // present map are considered.
        Map<String, Object> cadInfoMap = (Map<String, Object>) infoMap.get("soecs_cafilenontsprop");

        if (personInfoMap != null) {
            if (service.compareSingle2SingleFields(cadreCVDyn, "fullname", personInfoMap)) {
                cadreCVDyn.set("fullname", new LocaleString(getValue(personInfoMap, "name")));
            }
            if (service.compareSingle2SingleFields(cadreCVDyn, "formername", personInfoMap)) {
                cadreCVDyn.set("formername", new LocaleString(getValue(personInfoMap, "formername")));
            }
            if (service.compareSingle2SingleFields(cadreCVDyn, "gender", personInfoMap)) {
                // An empty gender_id writes null rather than attempting to parse "".
                cadreCVDyn.set("gender", StringUtils.isEmpty(getValue(personInfoMap, "gender_id")) ? null : Long.valueOf(getValue(personInfoMap, "gender_id")));
            }
            if (service.compareSingle2SingleFields(cadreCVDyn, "flok", personInfoMap)) {
                // The CV field key "flok" is fed from the source key "folk_id".
                cadreCVDyn.set("flok", StringUtils.isEmpty(getValue(personInfoMap, "folk_id")) ? null : Long.valueOf(getValue(personInfoMap, "folk_id")));
            }
            if (service.compareSingle2SingleFields(cadreCVDyn, "healthstatus", personInfoMap)) {
                cadreCVDyn.set("healthstatus", new LocaleString(getValue(personInfoMap, "healthstatus")));
            }
            if (service.compareSingle2SingleFields(cadreCVDyn, "marriagestatus", personInfoMap)) {
                cadreCVDyn.set("marriagestatus", new LocaleString(getValue(personInfoMap, "marriagestatus")));
            }
        }
        if (cadInfoMap != null) {
            if (service.compareSingle2SingleFields(cadreCVDyn, "birthday", cadInfoMap)) {
                // The birthday comes from the soecs_cafilenontsprop map, not from hrpi_person, and
                // is written as the raw object.
                cadreCVDyn.set("birthday", cadInfoMap.get("birthday"));
            }
        }
    }


    /**
     * 从Map或DynamicObject中取字段值的字符串形式，取不到时返回空串
     *
     * @param obj     obj
     * @param valName valName
     * @return String
     */
    public static String getValue(Object obj, String valName) {
        // Null input, a missing key or a null value all give "", which is why callers test with
        // isBlank rather than for null.
        if (obj == null) {
            return "";
        }
        if (obj instanceof Map) {
            Map map = (Map) obj;
            // toString is used, so a Long 1010 becomes "1010", which lets the string comparisons
            // against "1010" and "1" elsewhere match.
            return map.get(valName) == null ? "" : map.get(valName).toString();
        } else if (obj instanceof DynamicObject) {
            DynamicObject dynamicObject = (DynamicObject) obj;
            return dynamicObject.get(valName) == null ? "" : dynamicObject.get(valName).toString();
        }
        // Any object that is neither a Map nor a DynamicObject also yields "".
        return "";
    }
}
