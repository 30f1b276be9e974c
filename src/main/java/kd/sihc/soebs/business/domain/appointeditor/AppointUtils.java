/*
 * Builds resume text from dated experience records and looks up historical names through remote
 * services. generateHandleList cuts the timeline at the start and end months of type 1010 records
 * and keeps each segment that some 1010 record fully spans. To each kept segment it attaches the
 * type 1020 records and education entries whose start month falls inside it, and removes each
 * attached one from the caller's lists. toRepeat keeps only education entries that fall in none of
 * the given segments, and generateHandleStr or generateHandlePreView turn segments into display
 * strings. Month comparisons go through compareTime on "yyyy.MM" text, while the four get*His
 * methods parse "yyyy-MM-dd" dates and call a service named by a constant InvokeParam.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import kd.sihc.soebs.common.constants.appointeditor.InvokeHandler;
import kd.sihc.soebs.common.constants.appointeditor.InvokeParam;

/**
 * Every member is static and the only fields are constants; the one side effect on callers is that
 * generateHandleList removes items from the lists it is given.
 */
public class AppointUtils {

    private static final Log LOG = LogFactory.getLog(AppointUtils.class);

    /**
     * Service coordinates handed to InvokeHandler by getAdminHis; like the three below, each call
     * passes a one-element id list and a Date.
     */
    private static final InvokeParam INVOKE_PARAM_ADMIN_ORG = new InvokeParam(
            "hrmp",
            "haos",
            "IHAOSBatchAdminOrgInfoQueryService",
            "adminOrgInfoQuery");

    /**
     * Used by getPositionHis, whose reply nests the result under "data" then "hisdata".
     */
    private static final InvokeParam INVOKE_PARAM_POSITION = new InvokeParam(
            "hrmp",
            "hbpm",
            "IPositionService",
            "queryPositionHis");

    /**
     * Used by getJobHis, whose reply holds a list under "data".
     */
    private static final InvokeParam INVOKE_PARAM_JOB = new InvokeParam(
            "hrmp",
            "hbjm",
            "IHBJMHisVerService",
            "selectJobHisinfo");

    /**
     * Used by getStPositionHis, whose reply has the same list shape as the job lookup.
     */
    private static final InvokeParam INVOKE_PARAM_STAND_POSITION = new InvokeParam(
            "hrmp",
            "hbpm",
            "IStandardPositionQueryService",
            "queryStandardPosition");

    /**
     * 任免简历处理
     * @param empList 任免列表
     * @param eduList 学历列表
     * @return 处理后列表
     */
    public static List<Experience> generateHandleList(List<Experience> empList, List<Experience> eduList){
        // Collects the distinct start and end months of type 1010 records; after sorting, these
        // points cut the timeline into segments. Records of other types add no points.
        List<String> timeList = new ArrayList<>(empList.size());
        for (Experience emp:empList){
            if (emp.getExpType().equals("1010")){
                String startTime = emp.getStartDateTime();
                String endTime = emp.getEndDateTime();
                if (!timeList.contains(startTime)){
                    timeList.add(startTime);
                }
                if (!timeList.contains(endTime)){
                    timeList.add(endTime);
                }
                // 如果开始时间和结束时间一样
                if (startTime.equals(endTime) && Collections.frequency(timeList, endTime) < 2) {
                    // A record that starts and ends in the same month needs that month twice, so
                    // that two equal neighbours form a segment [m, m]. The frequency check stops a
                    // third copy when the month is already present twice.
                    timeList.add(endTime);
                }
            }
        }
        // 先排序
        timeList = timeList.stream().sorted().collect(Collectors.toList());
        List<Experience> handleList = new ArrayList<>(timeList.size());
        // Each adjacent pair of points is one segment, and the last point only closes the one
        // before it. Example: 1010 records A 2010.01–2015.06 and B 2012.03–2999.12 give points
        // 2010.01, 2012.03, 2015.06, 2999.12. The segments are [2010.01, 2012.03] with A,
        // [2012.03, 2015.06] with A and B, and [2015.06, 2999.12] with B.
        for (int index = 0; index < timeList.size(); index++) {
            if(index < timeList.size() - 1){
                Experience experience = new Experience();
                String start = timeList.get(index);
                String end = timeList.get(index + 1);
                // 处理任免信息
                for (Experience emp:empList){
                    // Read again on every pass, so a map created on an earlier pass and stored
                    // with setAppointExp is merged into rather than replaced.
                    Map<String,Map<String,String>> appoint = experience.getAppointExp();
                    // 如果任免表内有任的记录
                    if (emp.getExpType().equals("1010")  && compareTime(emp.getStartDateTime(), start, "noafter")
                            && compareTime(emp.getEndDateTime(), end,"nobefore")){
                        // 初始化任职经历
                        experience.setStartDateTime(start);
                        // The segment gets its bounds only when a 1010 record spans it fully
                        // (record start <= segment start and record end >= segment end); otherwise
                        // its start stays empty and it is dropped at the check below.
                        experience.setEndDateTime(end);
                        // 如果任职不为空
                        if (appoint != null){
                            // Results are nested as company, then department, then position;
                            // positions from several records under the same company and department
                            // are joined with '、', e.g. "A" then "B" gives "A、B".
                            Map<String,String> subAppoint = appoint.get(emp.getCompany());
                            // 如果单位有值
                            if (subAppoint != null){
                                // 获取部门职务
                                String position = subAppoint.get(emp.getDepartment());
                                // 如果部门职务不为空
                                if (position != null){
                                    position =  position + '、' + emp.getSinExperience();
                                } else {
                                    position = emp.getSinExperience();
                                }
                                // 覆盖
                                subAppoint.put(emp.getDepartment(), position);
                            } else {
                                subAppoint = new HashMap<>(1);
                                subAppoint.put(emp.getDepartment(), emp.getSinExperience());
                            }
                            // 添加
                            appoint.put(emp.getCompany(), subAppoint);
                        } else {
                            // First spanning record for this segment: the new map is stored on the
                            // experience just below, so later passes find it through
                            // getAppointExp.
                            appoint = new HashMap<>(1);
                            Map<String,String> subMap = new HashMap<>(1);
                            subMap. put(emp.getDepartment(), emp.getSinExperience());
                            appoint.put(emp.getCompany(), subMap);
                        }
                        experience.setAppointExp(appoint);
                    }
                }
                // Only segments spanned by a 1010 record continue; type 1020 records and education
                // entries are attached to these alone.
                if (!HRStringUtils.isEmpty(experience.getStartDateTime())){
                    // 记录挂职记录
                    List<Experience> recordEmp = new ArrayList<>(empList.size());
                    // Type 1020 records match by start month only, inclusive at both ends: segment
                    // start <= record start <= segment end.
                    for (Experience emp:empList){
                        Map<String,Map<String,String>> appoint = experience.getAppointExp();
                        // 如果任免表内有挂职记录
                        if (emp.getExpType().equals("1020") && compareTime(emp.getStartDateTime(), start, "nobefore")
                                && compareTime(emp.getStartDateTime(), end, "noafter")){
                            // 如果之后的记录一致
                            if (index + 2 < timeList.size()){
                                // These are the bounds of the next segment. If the record exactly
                                // fills that segment and its company and department already hold a
                                // position in this segment's map, it is skipped here.
                                String nextStart = timeList.get(index + 1);
                                String nextEnd = timeList.get(index + 2);
                                // 如果结束时间等于之后的时间，同时对应的单位部门有值，则说明为双任职
                                if (compareTime(emp.getStartDateTime(), nextStart, "equals") && compareTime(emp.getEndDateTime(), nextEnd,"equals")
                                        && appoint != null){
                                    Map<String,String> subAppoint = appoint.get(emp.getCompany());
                                    if (subAppoint != null){
                                        // 获取部门职务
                                        String position = subAppoint.get(emp.getDepartment());
                                        // 如果部门职务不为空，则留到之后的时间段处理
                                        if(position != null){
                                            // The skipped record is not added to recordEmp, so it
                                            // stays in empList and is handled when the loop
                                            // reaches the next segment.
                                            continue;
                                        }
                                    }
                                }
                            }
                            // 如果挂职时间等于开始结束时间，此时就把挂职的加入到任职经历中
                            if (compareTime(emp.getStartDateTime(), start, "equals")
                                    && compareTime(emp.getEndDateTime(), end, "equals")
                                    && appoint != null){
                                // A record that exactly fills this segment and whose company and
                                // department already have a position is folded into that position
                                // with the loaded concurrent-post marker, e.g. "A" becomes
                                // "A、B（兼）". It is then recorded and skips the partial handling
                                // below.
                                Map<String,String> subAppoint = appoint.get(emp.getCompany());
                                if (subAppoint != null){
                                    // 获取部门职务
                                    String position = subAppoint.get(emp.getDepartment());
                                    if (position != null){
                                        String positionStr = ResManager.loadKDString("（兼）", "AppointUtils_0", "sihc-soebs-business");
                                        position = position + '、' + emp.getSinExperience() + positionStr;
                                        subAppoint.put(emp.getDepartment(), position);
                                        appoint.put(emp.getCompany(), subAppoint);
                                        experience.setAppointExp(appoint);
                                        recordEmp.add(emp);
                                        continue;
                                    }
                                }
                            }
                            // 处理部分挂职经历
                            LinkedHashMap<String,Map<String,String>> partExp = experience.getPartAppointExp();
                            // Any other matching 1020 record goes into the partial map, keyed
                            // first by its own period text and then by company and department
                            // joined into one string.
                            String part = emp.getSinExperience();
                            // 结束时间
                            String endTime = emp.getEndDateTime();
                            // An end of "2999.12" is shown as nine spaces, the same open-end
                            // padding the string builders below use, e.g. "2015.06--" followed by
                            // nine spaces.
                            if (HRStringUtils.equals(endTime, "2999.12")){
                                endTime = "         ";
                            }
                            String partTime = emp.getStartDateTime() + "--" + endTime;
                            String partComDep = emp.getCompany() + emp.getDepartment();
                            // 如果存在对应的部分挂职经历
                            if (partExp != null) {
                                // Records with the same period text and the same company plus
                                // department have their positions joined with '、'.
                                Map<String,String> subPartExp = partExp.get(partTime);
                                // 如果存在对应挂职时间的挂职经历
                                if (subPartExp != null) {
                                    // 查询是否存在对应单位部门
                                    String position = subPartExp.get(partComDep);
                                    // 如果对应单位存在值，则为兼任
                                    if (position != null) {
                                        position = position + '、' + part;
                                    } else {
                                        position = part;
                                    }
                                    subPartExp.put(partComDep, position);
                                } else {
                                    subPartExp = new HashMap<>(1);
                                    subPartExp.put(partComDep, part);
                                }
                                partExp.put(partTime, subPartExp);
                            } else {
                                // A LinkedHashMap keeps periods in the order records are met,
                                // which is the order generateHandleStr prints them.
                                partExp = new LinkedHashMap<>(1);
                                Map<String,String> subPartMap = new HashMap<>(1);
                                subPartMap.put(partComDep, part);
                                partExp.put(partTime, subPartMap);
                            }
                            experience.setPartAppointExp(partExp);
                            recordEmp.add(emp);
                        }
                    }
                    // 记录处理的学历
                    List<Experience> recordEdu = new ArrayList<>(eduList.size());
                    // 把学历信息加入
                    for (Experience edu:eduList) {
                        // Education entries match by start month with the same inclusive bounds as
                        // type 1020 records.
                        if (compareTime(edu.getStartDateTime(), start, "nobefore")
                                && compareTime(edu.getStartDateTime(), end, "noafter")){
                            List<String> eduExp = experience.getEduExp();
                            String exp = edu.getSinExperience();
                            // 去掉'+'及之后的内容
                            int ind = exp.indexOf('+');
                            // Example: "X+Y" becomes "X"; text without '+' is kept whole.
                            if (ind >= 0) {
                                exp = exp.substring(0, ind);
                            }
                            if (eduExp == null) {
                                eduExp = new ArrayList<>(1);
                            }
                            eduExp.add(exp);
                            experience.setEduExp(eduExp);
                            recordEdu.add(edu);
                        }
                    }
                    // 删除处理过的数据
                    empList.removeAll(recordEmp);
                    // 删除处理过的数据
                    eduList.removeAll(recordEdu);
                    // The removals above change the caller's lists at once. A 1020 or education
                    // record whose start equals a boundary shared by two segments is therefore
                    // attached only to the earlier one. 1010 records are never removed, so one
                    // record can span many segments.
                    handleList.add(experience);
                }
            }
        }
        // Segments come out in time order; gaps that no 1010 record spans do not appear.
        return handleList;
    }

    /**
     * 如果学历信息和处理信息存在重复则过滤掉
     * @param eduList 学历信息
     * @param handleList 处理信息
     * @return 学历信息
     */
    public static List<Experience> toRepeat(List<Experience> eduList, List<Experience> handleList){
        // 处理重复数据
        List<Experience> repeatList;
        repeatList = new ArrayList<>(eduList.size());
        // An entry counts as repeated when its start month lies inside some handle segment,
        // inclusive at both ends; the break stops at the first such segment.
        for (Experience edu:eduList) {
            for (Experience handle:handleList) {
                String start = handle.getStartDateTime();
                String end = handle.getEndDateTime();
                if (compareTime(edu.getStartDateTime(),start, "nobefore")
                        && compareTime(edu.getStartDateTime(), end, "noafter")){
                    repeatList.add(edu);
                    break;
                }
            }
        }
        // Builds a new list, leaving eduList unchanged; matching uses contains, so it relies on
        // Experience equality.
        return eduList.stream().filter(edu -> !repeatList.contains(edu)).collect(Collectors.toList());
    }

    /**
     * 生成简历前端展示信息
     * @param handleList handleList
     * @return  handleStr
     */
    public static List<String> generateHandleStr(List<Experience> handleList){
        List<String> handleStr = new ArrayList<>(handleList.size());
        StringBuilder resumeStr;
        for (Experience experience:handleList) {
            // Experiences without a start month are logged and skipped; generateHandleList only
            // emits ones that have it set.
            if(HRStringUtils.isEmpty(experience.getStartDateTime())){
                LOG.error("AppointUtils.generateHandleStr experience error :{}", experience.getAppointExp());
                continue;
            }
            // The prefix is "start--end" plus two spaces, or "start--" plus nine spaces when the
            // end is "2999.12", so open periods keep the same width.
            resumeStr = new StringBuilder(experience.getStartDateTime());
            resumeStr.append("--");
            // 处理结束时间
            if (HRStringUtils.equals(experience.getEndDateTime(), "2999.12")){
                resumeStr.append("         ");
            } else {
                resumeStr.append(experience.getEndDateTime());
                resumeStr.append("  ");
            }
            // 处理任免信息
            for(Map.Entry<String,Map<String,String>> entry: experience.getAppointExp().entrySet()){
                // For company C with departments D1→P1 and D2→P2 this writes "CD1P1、D2P2、". The
                // last '、' is then swapped for '，', so companies are separated by '，'. After the
                // loop the final '，' is cut off. Company and department order follows the maps'
                // iteration order.
                resumeStr.append(entry.getKey());
                for(Map.Entry<String,String>  subEntry: entry.getValue().entrySet()){
                    resumeStr.append(subEntry.getKey()).append(subEntry.getValue()).append('、');
                }
                resumeStr = new StringBuilder(resumeStr.substring(0, resumeStr.length() - 1)).append('，');
            }
            // 去掉多余的字符
            resumeStr = new StringBuilder(resumeStr.substring(0, resumeStr.length() - 1));
            // 是否存在其间
            boolean partFlag = false;
            // 是否存在其间
            boolean eduFlag = false;
            // 处理部分任免
            if (experience.getPartAppointExp() != null){
                // The "（其间：" opener is written once and shared by the partial section and the
                // education section.
                partFlag = true;
                resumeStr.append(ResManager.loadKDString("（其间：","AppointUtils_2", "sihc-soebs-business"));
                for(Map.Entry<String,Map<String,String>> partEntry: experience.getPartAppointExp().entrySet()){
                    for(Map.Entry<String,String>  subPartEntry: partEntry.getValue().entrySet()){
                        // Each inner entry repeats its period, so two posts in one period print
                        // the period twice. Each post gives the period, two spaces, the loaded
                        // "兼任" text, then company plus department, position and '，'.
                        resumeStr.append(partEntry.getKey());
                        resumeStr.append("  ");
                        resumeStr.append(ResManager.loadKDString("兼任","AppointUtils_1", "sihc-soebs-business"));
                        resumeStr.append(subPartEntry.getKey()).append(subPartEntry.getValue()).append('，');
                    }
                }
            }
            // 把学历处理
            if (experience.getEduExp() != null){
                eduFlag = true;
                // The opener is added here only when the partial section did not already add it.
                if (!partFlag){
                    resumeStr.append(ResManager.loadKDString("（其间：","AppointUtils_2", "sihc-soebs-business"));
                }
                for (String edu :experience.getEduExp()){
                    resumeStr.append(edu).append('，');
                }
            }
            // 去掉多余符号
            if (partFlag || eduFlag){
                // The trailing '，' becomes '）'. Example: "2012.03--2015.06
                // CDP（其间：2013.01--2014.01  兼任CD2Q，E1）".
                resumeStr = new StringBuilder(resumeStr.substring(0, resumeStr.length() - 1));
                resumeStr.append('）');
            }
            handleStr.add(resumeStr.toString());
        }
        return handleStr;
    }

    /**
     * 生成简历前端展示信息
     * @param handleList handleList
     * @return  handleStr
     */
    public static List<Map<String,String>> generateHandlePreView(List<Experience> handleList){
        // Applies the same text rules as generateHandleStr, but splits each segment into a
        // one-entry map. The period text, with its padding spaces, is the key and the rest is the
        // value, e.g. {"2012.03--2015.06  ": "CDP（其间：E1）"}.
        List<Map<String,String>> handleView = new ArrayList<>(handleList.size());
        StringBuilder resumeStrKey;
        StringBuilder resumeStrVal;
        for (Experience experience:handleList) {
            if(HRStringUtils.isEmpty(experience.getStartDateTime())){
                LOG.error("AppointUtils.generateHandleStr experience error :{}", experience.getAppointExp());
                continue;
            }
            Map<String,String> resumeMap = new HashMap<>(1);
            resumeStrKey = new StringBuilder(experience.getStartDateTime());
            resumeStrKey.append("--");
            // 处理结束时间
            if (HRStringUtils.equals(experience.getEndDateTime(), "2999.12")){
                resumeStrKey.append("         ");
            } else {
                resumeStrKey.append(experience.getEndDateTime());
                resumeStrKey.append("  ");
            }
            resumeStrVal = new StringBuilder();
            // 处理任免信息
            for(Map.Entry<String,Map<String,String>> entry: experience.getAppointExp().entrySet()){
                resumeStrVal.append(entry.getKey());
                for(Map.Entry<String,String>  subEntry: entry.getValue().entrySet()){
                    resumeStrVal.append(subEntry.getKey()).append(subEntry.getValue()).append('、');
                }
                resumeStrVal = new StringBuilder(resumeStrVal.substring(0, resumeStrVal.length() - 1)).append('，');
            }
            // 去掉多余的字符
            resumeStrVal = new StringBuilder(resumeStrVal.substring(0, resumeStrVal.length() - 1));
            // 是否存在其间
            boolean partFlag = false;
            // 是否存在其间
            boolean eduFlag = false;
            // 处理部分任免
            if (experience.getPartAppointExp() != null){
                partFlag = true;
                resumeStrVal.append(ResManager.loadKDString("（其间：","AppointUtils_2", "sihc-soebs-business"));
                for(Map.Entry<String,Map<String,String>> partEntry: experience.getPartAppointExp().entrySet()){
                    for(Map.Entry<String,String>  subPartEntry: partEntry.getValue().entrySet()){
                        resumeStrVal.append(partEntry.getKey());
                        resumeStrVal.append("  ");
                        resumeStrVal.append(ResManager.loadKDString("兼任","AppointUtils_1", "sihc-soebs-business"));
                        resumeStrVal.append(subPartEntry.getKey()).append(subPartEntry.getValue()).append('，');
                    }
                }
            }
            // 把学历处理
            if (experience.getEduExp() != null){
                eduFlag = true;
                if (!partFlag){
                    resumeStrVal.append(ResManager.loadKDString("（其间：","AppointUtils_2", "sihc-soebs-business"));
                }
                for (String edu :experience.getEduExp()){
                    resumeStrVal.append(edu).append('，');
                }
            }
            // 去掉多余符号
            if (partFlag || eduFlag){
                resumeStrVal = new StringBuilder(resumeStrVal.substring(0, resumeStrVal.length() - 1));
                resumeStrVal.append('）');
            }
            // The key keeps its trailing spaces, and the list keeps segment order.
            resumeMap.put(resumeStrKey.toString(), resumeStrVal.toString());
            handleView.add(resumeMap);
        }
        return handleView;
    }

    /**
     * 根据时间类别返回结果
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param type 类型:before 表示小于  after 表示大于  equals 表示等于  nobefore 表示大于等于  noafter 表示小于等于
     * @return 返回结果
     */
    private static boolean compareTime(String startTime,String endTime, String type){
        // A blank value on either side gives false for every type, so records with a missing month
        // never match a segment.
        if (StringUtils.isBlank(startTime) || StringUtils.isBlank(endTime)){
            return false;
        }
         // 指定日期格式为四位年/两位月
         SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM");
         // A new formatter is created on each call, so no SimpleDateFormat instance is shared
         // between threads. A value that cannot be parsed as "yyyy.MM" is logged and gives false.
         try {
             // 开始时间
             Date startDate = simpleDateFormat.parse(startTime);
             Date endDate = simpleDateFormat.parse(endTime);
             if (startDate == null || endDate == null){
                 return false;
             }
             // "noafter" means start <= end and "nobefore" means start >= end; e.g. ("2012.03",
             // "2012.03", "noafter") is true. Any other type string gives false.
             switch (type){
                 case "before":
                     return startDate.before(endDate);
                 case "after":
                     return startDate.after(endDate);
                 case "equals":
                     return startDate.equals(endDate);
                 case "nobefore":
                     return !startDate.before(endDate);
                 case "noafter":
                     return !startDate.after(endDate);
                 default:
                     return false;
             }
         } catch (ParseException ex) {
            LOG.error("AppointUtils.compareTime", ex);
         }
         return false;
    }

    /**
     * Returns the "name" of the first item under data.hisdata in the position service reply for
     * this id and date. It returns "" when either input is blank, the reply is empty, "data" or
     * "hisdata" is missing or empty, or the date does not parse.
     */
    public static String getPositionHis(String boidStr, String startTime) {
        String positionHis = "";
        if (HRStringUtils.isBlank(startTime) || HRStringUtils.isBlank(boidStr)) {
            return positionHis;
        }
        // Dates here are full "yyyy-MM-dd" text, unlike the "yyyy.MM" months compared elsewhere in
        // this class.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // 开始时间
            Date startDate = simpleDateFormat.parse(startTime);
            // Long.parseLong throws NumberFormatException for a non-numeric id, and the catch
            // below handles only ParseException.
            Long boid = Long.parseLong(boidStr);
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>)InvokeHandler.getInstance().invokeService(
                    INVOKE_PARAM_POSITION,
                    new Object[] {Collections.singletonList(boid), startDate});

            if (!CollectionUtils.isEmpty(map)) {
                @SuppressWarnings("unchecked")
                Map<String, List<Map<String, Object>>> data =  (Map<String, List<Map<String, Object>>>)map.get("data");
                if(null == data){
                    LOG.warn("UpdateHistoryVidService.position data is null");
                    return positionHis;
                }
                //只取第一个
                List<Map<String, Object>> hisData = data.get("hisdata");
                if(null == hisData || hisData.size() == 0) {
                    LOG.warn("UpdateHistoryVidService.position hisdata is null");
                    return positionHis;
                }
                Map<String, Object> index = hisData.get(0);
                // The cast gives null when the first item has no "name".
                return (String)index.get("name");
            }
        } catch (ParseException ex) {
            LOG.error("AppointUtils.getPositionHis", ex);
        }
        return positionHis;
    }

    /**
     * Returns the "name" from the admin-org reply entry stored under the id text. It returns ""
     * for blank input, an empty reply, a missing entry or an unparseable date.
     */
    public static String getAdminHis(String boidStr, String startTime) {
        String AdminHis = "";
        if (HRStringUtils.isBlank(startTime) || HRStringUtils.isBlank(boidStr)) {
            return AdminHis;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // 开始时间
              Date startDate = simpleDateFormat.parse(startTime);
              Long boid = Long.parseLong(boidStr);
              @SuppressWarnings("unchecked")
              Map<String, Map<String, Object>> map = (Map<String, Map<String, Object>>)
                  InvokeHandler.getInstance().invokeService(INVOKE_PARAM_ADMIN_ORG, new Object[]{
                      Collections.singletonList(boid), startDate});  // 视图主键集合和查询日期
                  if(!CollectionUtils.isEmpty(map)) {
                      // The reply is looked up by boidStr, the string form of the id, not by the
                      // Long sent to the service.
                      Map<String, Object> dataObj = map.get(boidStr);
                      if (!Objects.isNull(dataObj)) {
                          return (String) dataObj.get("name");
                      }
                  }
        } catch (ParseException ex) {
            LOG.error("AppointUtils.getAdminHis", ex);
        }
        return AdminHis;
    }

    /**
     * Returns the "name" of the first element of the list under "data" in the job reply, or "" for
     * blank input, an empty reply, missing "data" or an unparseable date.
     */
    public static String getJobHis(String boidStr, String startTime) {
        String JobHis = "";
        if (HRStringUtils.isBlank(startTime) || HRStringUtils.isBlank(boidStr)) {
            return JobHis;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // 开始时间
            Date startDate = simpleDateFormat.parse(startTime);
            Long boid = Long.parseLong(boidStr);
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) InvokeHandler.getInstance()
                    .invokeService(INVOKE_PARAM_JOB, new Object[]{
                            Collections.singletonList(boid), startDate});  // 视图主键集合和查询日期
            if (!CollectionUtils.isEmpty(map)) {
                Object dataObj = map.get("data");
                if (!Objects.isNull(dataObj)) {
                    @SuppressWarnings("unchecked") List<Map<String, Object>> data = (List<Map<String, Object>>) dataObj;
                    return (String) data.get(0).get("name");
                }
            }
        } catch (ParseException ex) {
            LOG.error("AppointUtils.getJobHis", ex);
        }
        return JobHis;
    }

    /**
     * Follows the same reply shape and fallbacks as getJobHis, and also logs the inputs, the
     * reply, the data list and the chosen name at info level.
     */
    public static String getStPositionHis(String boidStr, String startTime) {
        String stPositionHis = "";
        LOG.info("AppointUtils getStPositionHis boidStr:{}", boidStr);
        LOG.info("AppointUtils getStPositionHis startTime:{}", startTime);
        if (HRStringUtils.isBlank(startTime) || HRStringUtils.isBlank(boidStr)) {
            return stPositionHis;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // 开始时间
            Date startDate = simpleDateFormat.parse(startTime);
            Long boid = Long.parseLong(boidStr);
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) InvokeHandler.getInstance()
                    .invokeService(INVOKE_PARAM_STAND_POSITION, new Object[]{
                            Collections.singletonList(boid), startDate});  // 视图主键集合和查询日期
            LOG.info("AppointUtils getStPositionHis map:{}", map);
            if (!CollectionUtils.isEmpty(map)) {
                Object dataObj = map.get("data");
                LOG.info("AppointUtils getStPositionHis dataObj:{}", dataObj);
                if (!Objects.isNull(dataObj)) {
                    @SuppressWarnings("unchecked") List<Map<String, Object>> data = (List<Map<String, Object>>) dataObj;
                    LOG.info("AppointUtils getStPositionHis data:{}", data);
                    stPositionHis = (String)data.get(0).get("name");
                    LOG.info("AppointUtils getStPositionHis stPositionHis:{}", stPositionHis);
                    return stPositionHis;
                }
            }
        } catch (ParseException ex) {
            LOG.error("AppointUtils.getStPositionHis", ex);
        }
        return stPositionHis;
    }
}
