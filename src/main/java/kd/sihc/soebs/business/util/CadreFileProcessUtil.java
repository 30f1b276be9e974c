/*
 * Builds the disciplinary-processing history shown for employees. getCadreFileProcessInfo queries
 * two entities, soecs_orgprocessing and soecs_reminqadm, for current records with data status "1",
 * a processing date and a nonzero impact period. getProcessDtoByDynamicObject then keeps only
 * records whose window contains the present moment; the window runs from the processing date to
 * that date plus the impact period in months. Surviving records are grouped per employee id into
 * CadreFileProcessDto lists, with the first entity's records ahead of the second's.
 * getReturnDataByProcessDto turns each record into a map holding the raw fields, a localized
 * summary sentence and the release date, while getCadreFileProcessFlagConfig separately reads the
 * switch that says whether this history is shown.
 */
package kd.sihc.soebs.business.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.constants.cadre.CadreFileProcessDto;

public class CadreFileProcessUtil {
    private static final Log LOG = LogFactory.getLog(CadreFileProcessUtil.class);

    /**
     * Shared helpers for the two source entities; records from the first carry a processing
     * result, records from the second are read without one.
     */
    private static final HRBaseServiceHelper ORG_PROCESS_HELPER = new HRBaseServiceHelper("soecs_orgprocessing");
    private static final HRBaseServiceHelper REMIND_HELPER = new HRBaseServiceHelper("soecs_reminqadm");

    /**
     * 是否正在处理期内
     */
    public static boolean inProcessingPeriod(DynamicObject dy) {
        if (dy == null) {
            return false;
        }

        Date processingDate = dy.getDate("processingdate");
        // A processing date later than now means the window has not started, so the record is not
        // in period.
        if (HRDateTimeUtils.isAfterNow(processingDate)) {
            return false;
        }

        // The window ends impactperiod months after the processing date, and the record is out of
        // period once that end is now or past. Example: processed 2 months ago with a period of 6
        // gives an end 4 months ahead, so this returns true; with a period of 2 the end is now or
        // earlier and it returns false.
        int period = dy.getInt("impactperiod");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(processingDate);
        calendar.add(Calendar.MONTH, period);
        Date endProcessingDate = calendar.getTime();
        if (HRDateTimeUtils.isBeforeOrEqualNow(endProcessingDate)) {
            return false;
        }

        return true;
    }

    /**
     * 拼装处理信息
     */
    public static List<String> getProcessingInfo(List<CadreFileProcessDto> dtoList) {
        // Returns null rather than an empty list when there is nothing to describe.
        if (HRCollUtil.isEmpty(dtoList)) {
            return null;
        }

        List<String> processInfoList = new ArrayList<>(dtoList.size());
        // Newest processing date first; on the same date the longer impact period comes first, so
        // callers need not pre-sort.
        List<CadreFileProcessDto> dtoCollect = dtoList.stream().sorted(Comparator.comparing(CadreFileProcessDto::getProcessingDate, Comparator.reverseOrder())
                .thenComparing(CadreFileProcessDto::getImpactPeriod, Comparator.reverseOrder()))
                .collect(Collectors.toList());
        for (CadreFileProcessDto dto : dtoCollect) {
            processInfoList.add(getProcessingInfo(dto));
        }

        return processInfoList;
    }

    /**
     * 拼装处理信息
     */
    private static String getProcessingInfo(CadreFileProcessDto dto) {
        if (dto == null) {
            return null;
        }

        // The date pattern comes from the resource bundle, so it can differ by language; a new
        // formatter per call means no SimpleDateFormat instance is shared between threads.
        String dateFormat = ResManager.loadKDString("yyyy年MM月dd日", "CadreFileProcessUtil_0",
                "sihc-soebs-business", new Object[0]);
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        StringBuilder buffer = new StringBuilder();

        // The sentence is built as date, optional type clause, optional result, optional opinion,
        // then the impact period and release date, which are always present. For example, type X
        // with no result or opinion and a period of 6 yields the date, the X clause, "影响期6个月，" and
        // "解除日期为" followed by the date six months later.
        Date processingDate = dto.getProcessingDate();
        buffer.append(format.format(processingDate));
        buffer.append("，");

        String processingType = dto.getProcessingType();
        if (HRStringUtils.isNotEmpty(processingType)) {
            String typeInfo = String.format(ResManager.loadKDString("给予“%s”处分，", "CadreFileProcessUtil_1",
                    "sihc-soebs-business", new Object[0]), processingType);
            buffer.append(typeInfo);
        }

        String processingResult = dto.getProcessingResult();
        if (HRStringUtils.isNotEmpty(processingResult)) {
            buffer.append(processingResult);
            buffer.append("，");
        }

        String handleOpi = dto.getHandleOpi();
        if (HRStringUtils.isNotEmpty(handleOpi)) {
            buffer.append(handleOpi);
            buffer.append("，");
        }

        int impactPeriod = dto.getImpactPeriod();
        String periodInfo = String.format(ResManager.loadKDString("影响期%s个月，", "CadreFileProcessUtil_2",
                "sihc-soebs-business", new Object[0]), impactPeriod);
        buffer.append(periodInfo);

        // Same month arithmetic as inProcessingPeriod, so the printed release date is the moment
        // the record leaves its window.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(processingDate);
        calendar.add(Calendar.MONTH, impactPeriod);
        Date endProcessingDate = calendar.getTime();
        buffer.append(ResManager.loadKDString("解除日期为", "CadreFileProcessUtil_3", "sihc-soebs-business", new Object[0]));
        buffer.append(format.format(endProcessingDate));
        buffer.append("。");

        return buffer.toString();
    }

    /**
     * Maps each in-period record to a DTO; when none qualify the result is an empty mutable list,
     * never null, which lets getCadreFileProcessInfo append to it. includeResult is false for the
     * reminder query, which does not select processingresult.
     */
    public static List<CadreFileProcessDto> getProcessDtoByDynamicObject(List<DynamicObject> query, boolean includeResult) {
        List<CadreFileProcessDto> processDtoList = new ArrayList<>(10);
        for (DynamicObject process : query) {
            if (CadreFileProcessUtil.inProcessingPeriod(process)) {
                CadreFileProcessDto dto = new CadreFileProcessDto();
                dto.setProcessingDate(process.getDate("processingdate"));
                // The dotted path reads the name of the referenced base-data record.
                dto.setProcessingType(process.getString("processingtype.name"));
                if (includeResult) {
                    dto.setProcessingResult(process.getString("processingresult.name"));
                }
                dto.setHandleOpi(process.getString("handleopi"));
                dto.setImpactPeriod(process.getInt("impactperiod"));
                processDtoList.add(dto);
            }
        }

        return processDtoList;
    }

    /**
     * Returns null for a null or empty employee list; otherwise returns a map keyed by employee id
     * holding only employees with at least one in-period record. An exception is logged and
     * swallowed, and the caller then gets the initial empty map, because the result is replaced
     * only after all the work succeeds.
     */
    public static Map<Long, List<Map<String, Object>>> getCadreFileProcessInfo(List<Long> employeeList) {
        LOG.info("getCadreFileProcessInfo begin");
        if (HRCollUtil.isEmpty(employeeList)) {
            return null;
        }

        Map<Long, List<Map<String, Object>>> returnData = new HashMap<>(employeeList.size());
        try {
            Map<Long, List<CadreFileProcessDto>> dtoMap = new HashMap<>(employeeList.size());
            // The same filters apply to both source entities; the in-period check in Java still
            // runs on top of them.
            QFilter versionFilter = new QFilter("iscurrentversion", QCP.equals, "1");
            QFilter dataStatusFilter = new QFilter("datastatus", QCP.equals, "1");
            QFilter dateFilter = new QFilter("processingdate", QCP.is_notnull, "0");
            QFilter periodFilter = new QFilter("impactperiod", QCP.not_equals, 0);
            QFilter employeeFilter = new QFilter("employee", QCP.in, employeeList);

            DynamicObject[] orgProcessQuery = ORG_PROCESS_HELPER.query("employee,processingdate,processingtype," +
                            "processingresult,handleopi,impactperiod",
                    new QFilter[]{employeeFilter, versionFilter, dataStatusFilter, dateFilter, periodFilter});

            if (orgProcessQuery != null && orgProcessQuery.length > 0) {
                // Groups rows by the employee reference id so each employee's records are filtered
                // and converted together.
                Map<Long, List<DynamicObject>> orgCollect = Arrays.stream(orgProcessQuery)
                        .collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));
                for (Map.Entry<Long, List<DynamicObject>> entry : orgCollect.entrySet()) {
                    List<CadreFileProcessDto> orgDto = getProcessDtoByDynamicObject(entry.getValue(), true);
                    // Employees whose records are all out of period get no entry.
                    if (HRCollUtil.isNotEmpty(orgDto)) {
                        dtoMap.put(entry.getKey(), orgDto);
                    }
                }
            }

            // This query omits processingresult, so its records are converted with includeResult
            // false and keep a null result.
            DynamicObject[] remindQuery = REMIND_HELPER.query("employee,processingdate,processingtype," +
                            "handleopi,impactperiod",
                    new QFilter[]{employeeFilter, versionFilter, dataStatusFilter, dateFilter, periodFilter});

            if (remindQuery != null && remindQuery.length > 0) {
                Map<Long, List<DynamicObject>> remindCollect = Arrays.stream(remindQuery)
                        .collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));
                for (Map.Entry<Long, List<DynamicObject>> entry : remindCollect.entrySet()) {
                    List<CadreFileProcessDto> remindDto = getProcessDtoByDynamicObject(entry.getValue(), false);
                    if (HRCollUtil.isNotEmpty(remindDto)) {
                        // Appending works because the stored list is the mutable ArrayList built
                        // by getProcessDtoByDynamicObject. The merged list is not re-sorted, so
                        // first-source records stay ahead.
                        if (dtoMap.containsKey(entry.getKey())) {
                            dtoMap.get(entry.getKey()).addAll(remindDto);
                        } else {
                            dtoMap.put(entry.getKey(), remindDto);
                        }
                    }
                }
            }

            // With no qualifying records the initial empty map is returned.
            if (dtoMap.size() > 0) {
                returnData = getReturnDataByProcessDto(dtoMap);
                LOG.info("getCadreFileProcessInfo end");
            }
        } catch (Exception exception) {
            LOG.error("getCadreFileProcessInfo error: ", exception);
        }
        return returnData;
    }

    /**
     * 拼装返回数据
     */
    private static Map<Long, List<Map<String, Object>>> getReturnDataByProcessDto(Map<Long, List<CadreFileProcessDto>> dtoMap) {
        // Produces one map per DTO in list order; processingresult is null for reminder records,
        // and enddate uses the same month arithmetic as the summary text.
        Map<Long, List<Map<String, Object>>> returnData = new HashMap<>(dtoMap.size());

        for (Map.Entry<Long, List<CadreFileProcessDto>> entry : dtoMap.entrySet()) {
            List<CadreFileProcessDto> dtoList = entry.getValue();
            List<Map<String, Object>> processList = new ArrayList<>(dtoList.size());

            for (CadreFileProcessDto dto : dtoList) {
                Map<String, Object> map = new HashMap<>();
                map.put("processingdate", dto.getProcessingDate());
                map.put("processingtype", dto.getProcessingType());
                map.put("processingresult", dto.getProcessingResult());
                map.put("handleopi", dto.getHandleOpi());
                map.put("impactperiod", dto.getImpactPeriod());
                map.put("processingdetail", getProcessingInfo(dto));

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dto.getProcessingDate());
                calendar.add(Calendar.MONTH, dto.getImpactPeriod());
                Date endProcessingDate = calendar.getTime();
                map.put("enddate", endProcessingDate);

                processList.add(map);
            }
            returnData.put(entry.getKey(), processList);
        }

        return returnData;
    }

    /**
     * 是否展示干部档案存在的处分处置情况
     */
    public static boolean getCadreFileProcessFlagConfig() {
        // Looks up the row numbered "1010" in soebs_resumeversionconfig; a missing row or any
        // failure defaults to true, so the history is shown unless the flag is explicitly off.
        try {
            HRBaseServiceHelper configHelper = new HRBaseServiceHelper("soebs_resumeversionconfig");
            QFilter filter = new QFilter("number", QCP.equals, "1010");
            DynamicObject configInfo = configHelper.queryOne("cadrefileprocessflag", new QFilter[]{filter});
            if (configInfo == null) {
                return true;
            }

            return configInfo.getBoolean("cadrefileprocessflag");
        } catch (Exception exception) {
            LOG.error("getCadreFileProcessFlagConfig error: ", exception);
            return true;
        }
    }
}
