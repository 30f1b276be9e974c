/*
 * Builds a cadre resume Word document from one record and returns where the generated file lives.
 * getCadreCVWordUrl reads the record's "resumeviewconf" value and uses it to choose one of two
 * template scenarios. It asks DownLoadWordDomainServiceImpl for that template's id and placeholder
 * names, and turns each placeholder into a WordDownParam through getWordDownParamList. It names
 * the file through getAttachmentName and passes one DownLoadWordBO to the download service.
 * saveAndGetAttachmentUrl is called separately: it copies a stored attachment into the temporary
 * file cache and returns a URL. The class keeps no mutable state; only the logger and four date
 * patterns are shared.
 */
package kd.sihc.soebs.business.application.service.cadrecv;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.business.domain.appointeditor.AppointExternalService;
import kd.sihc.soebs.business.domain.word.bo.DownLoadResultBO;
import kd.sihc.soebs.business.domain.word.bo.DownLoadWordBO;
import kd.sihc.soebs.business.domain.word.impl.DownLoadWordDomainServiceImpl;
import kd.sihc.soebs.common.enums.BizScenarioEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @description 干部简历word
 */
public class CadreCVWordService {

    /**
     * Shared logger for all methods. It records each early null return in getCadreCVWordUrl and
     * the resolved photo paths.
     */
    private static final Log LOG = LogFactory.getLog(CadreCVWordService.class);
    /**
     * Year-month-day pattern for the template chosen when "resumeviewconf" is not "0". For
     * example, 7 March 2015 formats as "2015.03.07".
     */
    private static final String DATE_FORMAT_YMD_2015 = "yyyy.MM.dd";
    /**
     * Year-month pattern for the same template. For example, March 2015 formats as "2015.03", with
     * the month zero-padded.
     */
    private static final String DATE_FORMAT_YM_2015 = "yyyy.MM";
    /**
     * Year-month-day pattern for the template chosen when "resumeviewconf" is "0". The single M
     * and d drop leading zeros, so 7 March 2015 becomes "2015年3月7日".
     */
    private static final String DATE_FORMAT_YMD_1999 = "yyyy年M月d日";
    /**
     * Year-month pattern for the "0" template. For example, March 2015 becomes "2015年3月".
     */
    private static final String DATE_FORMAT_YM_1999 = "yyyy年M月";

    /**
     * Produces the document for one record and returns a pair of (generated file path, attachment
     * name). It returns null in three cases: no template is found, the download service returns an
     * empty list, or the first result has no DownLoadResultBO or an empty file path. Callers must
     * check for null before using the pair.
     */
    public Pair<String, String> getCadreCVWordUrl(DynamicObject appRemRecDy){
        String resumeViewConf = appRemRecDy.getString("resumeviewconf");
        // The value "0" selects the CADRE_RESUME_99 scenario, and any other value selects
        // CADRE_RESUME_15. getWordDownParamList repeats the same "0" test, so the date patterns
        // always match the template chosen here.
        BizScenarioEnum bizScenarioEnum = HRStringUtils.equals(resumeViewConf, "0") ? BizScenarioEnum.CADRE_RESUME_99 : BizScenarioEnum.CADRE_RESUME_15;

        DownLoadWordDomainServiceImpl downLoad = new DownLoadWordDomainServiceImpl();
        // The pair's key is the template id, and its value is the list of placeholder names in
        // that template. Those names drive the switch in getWordDownParamList.
        Pair<Long, List<String>> tpl = downLoad.queryTpl(bizScenarioEnum, null);
        if(tpl == null){
            LOG.info("getCadreCVWordUrl tpl is null");
            return null;
        }

        // The name is computed once. The same string is then used both for the generated file and
        // as the second element of the returned pair.
        String attachmentName = getAttachmentName(appRemRecDy);

        // Bundles the template id, file name, record id and number, the filled placeholder list
        // and the scenario into one request for the download service.
        DownLoadWordBO wordBO = new DownLoadWordBO(tpl.getKey(), attachmentName,
                appRemRecDy.getLong("id"), appRemRecDy.getString("number"),
                getWordDownParamList(tpl.getValue(), appRemRecDy), bizScenarioEnum);

        // Only one request is sent, so only the first map in the returned list is inspected below.
        List<Map<String, Object>> loadFile = downLoad.downLoadFile(Collections.singletonList(wordBO));

        if(CollectionUtils.isEmpty(loadFile)){
            LOG.info("getCadreCVWordUrl loadFile is null");
            return null;
        }
        // Each result map is expected to carry its DownLoadResultBO under the key "data". A value
        // of another type would fail this cast.
        DownLoadResultBO data = (DownLoadResultBO) loadFile.get(0).get("data");
        if(data == null || StringUtils.isEmpty(data.getFilePath())){
            LOG.info("getCadreCVWordUrl DownLoadResultBO data is null");
            return null;
        }
        // Logs the path of the generated file before returning it with the attachment name.
        LOG.info("getCadreCVWordUrl data.getFilePath:{}", data.getFilePath());
        return Pair.of(data.getFilePath(), attachmentName);
    }

    /**
     * Maps each template placeholder name to a WordDownParam, keeping the template's order. It
     * returns null when the placeholder list is empty or the record is null. Type "1" carries a
     * single value, type "2" carries the photo's resolved path, and type "3" carries a list of
     * strings with one element per row of an entry collection. In a type "3" list, row i of every
     * column comes from the same entry row, so the columns line up.
     */
    public List<WordDownParam> getWordDownParamList(List<String> tplParams, DynamicObject appRemRecDy){
        if(CollectionUtils.isEmpty(tplParams) || appRemRecDy == null){
            return null;
        }
        // The five entry collections are read once here and captured by the lambda below. Some
        // cases re-read the same collection by key instead, which gives the same rows.
        DynamicObjectCollection otherFamList = appRemRecDy.getDynamicObjectCollection("othmementry");
        DynamicObjectCollection electCondList = appRemRecDy.getDynamicObjectCollection("electcondentry");
        DynamicObjectCollection eduList = appRemRecDy.getDynamicObjectCollection("eduexpentry");
        DynamicObjectCollection socialRelList = appRemRecDy.getDynamicObjectCollection("socialrelentry");
        DynamicObjectCollection workExpList = appRemRecDy.getDynamicObjectCollection("workexpentry");

        // The capacity is only an initial hint; the list grows to one element per placeholder.
        List<WordDownParam> wordDownParams = new ArrayList<>(10);
        String formatWithDay = DATE_FORMAT_YMD_2015;
        String formatWithoutDay = DATE_FORMAT_YM_2015;
        // The same "0" test as in getCadreCVWordUrl swaps in the year/month/day patterns written
        // with Chinese characters. Any other value keeps the dotted patterns.
        if("0".equals(appRemRecDy.getString("resumeviewconf"))){
            formatWithDay = DATE_FORMAT_YMD_1999;
            formatWithoutDay = DATE_FORMAT_YM_1999;
        }

        // These effectively final copies exist because formatWithDay and formatWithoutDay may be
        // reassigned above. A lambda can only capture variables that are never reassigned.
        String finalFormatWithDay = formatWithDay;
        String finalFormatWithoutDay = formatWithoutDay;
        tplParams.forEach(tplParam -> {
            WordDownParam wordDownParam = new WordDownParam();
            wordDownParam.setKey(tplParam);
            // Every parameter starts as type "1". List and photo cases override the type before
            // setting their value.
            wordDownParam.setType("1");
            switch (tplParam){
                case "干部单位":
                    wordDownParam.setValue(((OrmLocaleValue) appRemRecDy.get("workunit")).getLocaleValue());
                    break;
                case "干部姓名":
                // Both placeholder spellings read the same "fullname" field, so either template
                // label is filled.
                case "姓名":
                    wordDownParam.setValue(((OrmLocaleValue) appRemRecDy.get("fullname")).getLocaleValue());
                    break;
                case "曾用名":
                    wordDownParam.setValue(((OrmLocaleValue) appRemRecDy.get("formername")).getLocaleValue());
                    break;
                // The dotted path reads the display name of the referenced gender object rather
                // than its id. The same pattern is used for "flok.name" and the other ".name"
                // lookups.
                case "性别":wordDownParam.setValue(appRemRecDy.get("gender.name"));
                    break;
                case "民族":wordDownParam.setValue(appRemRecDy.get("flok.name"));
                    break;
                case "干部职务":
                    wordDownParam.setValue(((OrmLocaleValue) appRemRecDy.get("position")).getLocaleValue());
                    break;
                case "学位":wordDownParam.setValue(appRemRecDy.get("degree.name"));
                    break;
                case "当选身份及职务":
                    wordDownParam.setType("3");
                    DynamicObjectCollection electcondEntry = appRemRecDy.getDynamicObjectCollection("electcondentry");
                    // Builds one status/position string per election row, in row order. An empty
                    // collection gives an empty list.
                    List<String> statusPosition = (List<String>) electcondEntry.stream().map(entry -> ((OrmLocaleValue) entry.get("statusposition")).getLocaleValue()).collect(Collectors.toList());
                    wordDownParam.setValue(statusPosition);
                    break;
                // Passes the raw "idnumber" object. The next case passes the same field converted
                // with getString.
                case "身份证号码":wordDownParam.setValue(appRemRecDy.get("idnumber"));
                    break;
                case "公民身份号码":wordDownParam.setValue(appRemRecDy.getString("idnumber"));
                    break;
                case "学历":wordDownParam.setValue(((OrmLocaleValue) appRemRecDy.get("education")).getLocaleValue());
                    break;
                case "配偶学历":wordDownParam.setValue(appRemRecDy.getString("seducation.name"));
                    break;
                case "出生日期":
                    // A missing birthday becomes an empty string instead of a formatted date. With
                    // the dotted pattern, 1 May 1970 becomes "1970.05.01".
                    String birthday = appRemRecDy.get("birthday") == null ? "" : HRDateTimeUtils.format((Date) appRemRecDy.get("birthday"), finalFormatWithDay);
                    wordDownParam.setValue(birthday);
                    break;
                case "照片":
                    // Type "2" marks the value as an image location rather than text.
                    wordDownParam.setType("2");
                    String headPortrait = (String) appRemRecDy.get("headportrait");
                    LOG.info("getCadreCVWordUrl headPortrait:{}", headPortrait);
                    if(!StringUtils.isEmpty(headPortrait)){
                        // The stored portrait value is turned into a real path by the image file
                        // service before it is passed to the template.
                        String realPath = FileServiceExtFactory.getImageFileServiceExt().getRealPath(headPortrait);
                        LOG.info("getCadreCVWordUrl realPath:{}", realPath);
                        wordDownParam.setValue(realPath);
                    }else {
                        // With no portrait, the value is the empty string rather than null.
                        wordDownParam.setValue("");
                    }
                    break;
                case "单位职务":
                    wordDownParam.setValue(((OrmLocaleValue) appRemRecDy.get("workunitposition")).getLocaleValue());
                    break;
                case "参加工作情况":wordDownParam.setValue(appRemRecDy.getLocaleString("firstworktimeunit").getLocaleValue());
                    break;
                case "配偶姓名":wordDownParam.setValue(((OrmLocaleValue) appRemRecDy.get("sfullname")).getLocaleValue());
                    break;
                case "配偶出生日期":
                    Date sBirthday = appRemRecDy.getDate("sbirthday");
                    // Applies the same null-to-empty rule and the day-level pattern as the cadre's
                    // own birthday.
                    String sBirthdayStr = sBirthday == null ? "" : HRDateTimeUtils.format(sBirthday, finalFormatWithDay);
                    wordDownParam.setValue(sBirthdayStr);
                    break;
                case "配偶民族":wordDownParam.setValue(appRemRecDy.getString("sflok.name"));
                    break;
                case "配偶籍贯":wordDownParam.setValue(((OrmLocaleValue) appRemRecDy.get("snativeplace")).getLocaleValue());
                    break;
                case "配偶参加工作时间":
                    Date inWorkTime = appRemRecDy.getDate("inworktime");
                    String workTimeStr = inWorkTime == null ? "" : HRDateTimeUtils.format(inWorkTime, finalFormatWithDay);
                    wordDownParam.setValue(workTimeStr);
                    break;
                case "配偶出生地": wordDownParam.setValue(appRemRecDy.getLocaleString("sbirthplace").getLocaleValue());
                    break;
                case "出生地": wordDownParam.setValue(((OrmLocaleValue) appRemRecDy.get("birthplace")).getLocaleValue());
                    break;
                case "籍贯": wordDownParam.setValue(((OrmLocaleValue) appRemRecDy.get("nativeplace")).getLocaleValue());
                    break;
                case "配偶工资情况": wordDownParam.setValue(appRemRecDy.getLocaleString("wagesituation").getLocaleValue());
                    break;
                // Joins education and degree with a newline. For example, education "A" and degree
                // "B" gives "A\nB". If only one is present, that one is used alone. If neither is
                // present, the value is "".
                case "全日制教育":
                    // education and degree on separate lines when both are present
                    if(!HRStringUtils.isEmpty(appRemRecDy.getString("fteducation.name")) && !HRStringUtils.isEmpty(appRemRecDy.getString("ftdegree.name"))){
                        wordDownParam.setValue(appRemRecDy.getString("fteducation.name") + "\n" + appRemRecDy.getString("ftdegree.name"));
                    } else if(!HRStringUtils.isEmpty(appRemRecDy.getString("fteducation.name"))){
                        wordDownParam.setValue(appRemRecDy.getString("fteducation.name"));
                    } else if(!HRStringUtils.isEmpty(appRemRecDy.getString("ftdegree.name"))){
                        wordDownParam.setValue(appRemRecDy.getString("ftdegree.name"));
                    } else {
                        wordDownParam.setValue("");
                    }
                    break;
                case "全日制院校及专业": wordDownParam.setValue(appRemRecDy.getLocaleString("ftmajor").getLocaleValue());
                    break;
                // Follows the same four-way rule as full-time education, using the on-the-job
                // education and degree names.
                case "在职教育":
                    if(!HRStringUtils.isEmpty(appRemRecDy.getString("ojeducation.name")) && !HRStringUtils.isEmpty(appRemRecDy.getString("ojdegree.name"))){
                        wordDownParam.setValue(appRemRecDy.getString("ojeducation.name") + "\n" + appRemRecDy.getString("ojdegree.name"));
                    } else if(!HRStringUtils.isEmpty(appRemRecDy.getString("ojeducation.name"))){
                        wordDownParam.setValue(appRemRecDy.getString("ojeducation.name"));
                    } else if(!HRStringUtils.isEmpty(appRemRecDy.getString("ojdegree.name"))){
                        wordDownParam.setValue(appRemRecDy.getString("ojdegree.name"));
                    } else {
                        wordDownParam.setValue("");
                    }
                    break;
                 case "在职院校及专业": wordDownParam.setValue(appRemRecDy.getLocaleString("ojmajor").getLocaleValue());
                     break;
                case "配偶专业技术职务": wordDownParam.setValue(appRemRecDy.getLocaleString("proftechposition").getLocaleValue());
                    break;
                case "配偶毕业院校及专业": wordDownParam.setValue(appRemRecDy.getLocaleString("scollegedeptmajor").getLocaleValue());
                    break;
                case "配偶工作单位及职务": wordDownParam.setValue(appRemRecDy.getLocaleString("sworkunitposition").getLocaleValue());
                    break;
                case "专业技术职务或任职资格情况": wordDownParam.setValue(((OrmLocaleValue) appRemRecDy.get("dutytitle")).getLocaleValue());
                    break;
                case "档次": wordDownParam.setValue(((OrmLocaleValue) appRemRecDy.get("dutywagegrade")).getLocaleValue());
                    break;
                case "级别": wordDownParam.setValue(appRemRecDy.getLocaleString("levelwagelevel").getLocaleValue());
                    break;
                case "级别工资": wordDownParam.setValue(appRemRecDy.getLocaleString("levelwageamt").getLocaleValue());
                    break;
                case "职务工资": wordDownParam.setValue(appRemRecDy.getLocaleString("dutywageamt").getLocaleValue());
                    break;
                case "其他需要说明的情况": wordDownParam.setValue(appRemRecDy.getLocaleString("othersit").getLocaleValue());
                    break;
                case "社会关系":
                    wordDownParam.setType("3");
                    DynamicObjectCollection socialrelEntry = appRemRecDy.getDynamicObjectCollection("socialrelentry");
                    // Takes one relationship text per social-relation row, in the row order of
                    // "socialrelentry". The name, birthday, work and political-status columns
                    // below follow the same order.
                    List<String> srrelationShip = (List<String>) socialrelEntry.stream().map(entry -> ((OrmLocaleValue) entry.get("srrelationship")).getLocaleValue()).collect(Collectors.toList());
                    wordDownParam.setValue(srrelationShip);
                    break;
                case "社会姓名":
                    wordDownParam.setType("3");
                    DynamicObjectCollection socialEntry = appRemRecDy.getDynamicObjectCollection("socialrelentry");
                    List<String> srfullname = (List<String>) socialEntry.stream().map(entry -> ((OrmLocaleValue) entry.get("srfullname")).getLocaleValue()).collect(Collectors.toList());
                    wordDownParam.setValue(srfullname);
                    break;
                case "社会出生日期":
                    wordDownParam.setType("3");
                    // Missing birthdays become "" inside the list, so the list keeps one element
                    // per row and stays aligned with the other social-relation columns.
                    List<String> srBirthdayList = (List<String>) socialRelList.stream().map(socialRel ->
                            {   Date srBirthday = socialRel.getDate("srbirthday");
                                return srBirthday == null ? "" : HRDateTimeUtils.format(srBirthday, finalFormatWithDay);
                            }).collect(Collectors.toList());
                    wordDownParam.setValue(srBirthdayList);
                    break;
                case "社会工作单位及职务":
                    wordDownParam.setType("3");
                    List<String> sWorkUnitPositionList = (List<String>) socialRelList.stream().map(socialRel -> socialRel.getLocaleString("srworkunitposition").getLocaleValue()).collect(Collectors.toList());
                    wordDownParam.setValue(sWorkUnitPositionList);
                    break;
                case "当选年月":
                    wordDownParam.setType("3");
                    // Each election date is formatted at month precision. For example, with the
                    // dotted pattern, June 2018 becomes "2018.06".
                    List<String> electDateList = (List<String>) electCondList.stream().map(eleCond -> HRDateTimeUtils.format(eleCond.getDate("electdate"), finalFormatWithoutDay)).collect(Collectors.toList());
                    wordDownParam.setValue(electDateList);
                    break;
                case "当选会议名称":
                    wordDownParam.setType("3");
                    List<String> confNameList = (List<String>) electCondList.stream().map(eleCond -> eleCond.getLocaleString("confname").getLocaleValue()).collect(Collectors.toList());
                    wordDownParam.setValue(confNameList);
                    break;
                case "工作证明人":
                    wordDownParam.setType("3");
                    // Takes one certifier per work-experience row, aligned with the period and
                    // position columns built from the same collection.
                    List<String> wCertifierList = (List<String>) workExpList.stream().map(workExp -> workExp.getLocaleString("wcertifier").getLocaleValue()).collect(Collectors.toList());
                    wordDownParam.setValue(wCertifierList);
                    break;
                case "工作年月":
                    wordDownParam.setType("3");
                    DynamicObjectCollection workexpEntry = appRemRecDy.getDynamicObjectCollection("workexpentry");
                    // Each work period is formatted as start followed by "-end". When there is no
                    // end date, "至今" is used instead. For example, with the dotted pattern, March
                    // 2010 to July 2015 gives "2010.03-2015.07", and an open period gives
                    // "2010.03至今". Under the "0" patterns the first becomes "2010年3月-2015年7月". A
                    // missing start leaves only the end part.
                    List<String> workTime = (List<String>) workexpEntry.stream().map(entry-> {
                        String beginTime = entry.get("startdate") == null ? "" : HRDateTimeUtils.format((Date) entry.get("startdate"), finalFormatWithoutDay);
                        String endTime = entry.get("enddate") == null ? "至今" : "-" + HRDateTimeUtils.format((Date) entry.get("enddate"), finalFormatWithoutDay);
                        return beginTime + endTime;
                    }).collect(Collectors.toList());
                    wordDownParam.setValue(workTime);
                    break;
                // The result depends on "resumeviewconf". With "0", the value is a type "3" list
                // with one position per work-experience row. Otherwise it is a single type "1"
                // string taken from the record's "workunitposition". The break inside the if and
                // the break after the else both end this case.
                case "工作单位及职务": if("0".equals(appRemRecDy.getString("resumeviewconf"))){
                    // the 1999 template lists every work experience entry
                    wordDownParam.setType("3");
                    List<String> wWorkUnitPositionList = (List<String>) workExpList.stream().map(workExp -> workExp.getLocaleString("wworkunitposition").getLocaleValue()).collect(Collectors.toList());
                    wordDownParam.setValue(wWorkUnitPositionList);
                    break;
                } else {
                    wordDownParam.setValue(appRemRecDy.getString("workunitposition"));
                }
                    break;
                case "学习年月":
                    wordDownParam.setType("3");
                    DynamicObjectCollection eduexpEntry = appRemRecDy.getDynamicObjectCollection("eduexpentry");
                    // Builds study periods the same way as work periods, from admission and
                    // graduation dates. A row with no graduation date ends in "至今".
                    List<String> studyTime = (List<String>) eduexpEntry.stream().map(entry-> {
                        String beginTime = entry.get("admissiondate") == null ? "" : HRDateTimeUtils.format((Date) entry.get("admissiondate"), finalFormatWithoutDay);
                        String endTime = entry.get("gradutiondate") == null ? "至今" : "-" + HRDateTimeUtils.format((Date) entry.get("gradutiondate"), finalFormatWithoutDay);
                        return beginTime + endTime;
                    }).collect(Collectors.toList());
                    wordDownParam.setValue(studyTime);
                    break;
                case "学习证明人":
                    wordDownParam.setType("3");
                    // Takes one certifier per education row, aligned with the study period, school
                    // and graduation columns.
                    List<String> eCertifierList = (List<String>) eduList.stream().map(edu -> edu.getLocaleString("ecertifier").getLocaleValue()).collect(Collectors.toList());
                    wordDownParam.setValue(eCertifierList);
                    break;
                case "院校及系、专业":
                // Both spellings of the school/department/major label read "collegedeptmajor" from
                // each education row.
                case "院校系及专业":
                    wordDownParam.setType("3");
                    List<String> sCollegeDeptMajorList = (List<String>) eduList.stream().map(edu -> edu.getLocaleString("collegedeptmajor").getLocaleValue()).collect(Collectors.toList());
                    wordDownParam.setValue(sCollegeDeptMajorList);
                    break;
                case "毕业情况":
                    wordDownParam.setType("3");
                    List<String> gradutionList = (List<String>) eduList.stream().map(edu -> edu.getLocaleString("gradution").getLocaleValue()).collect(Collectors.toList());
                    wordDownParam.setValue(gradutionList);
                    break;
                // A single value read from the record's "politicalstatus" reference name.
                case "配偶政治面貌":wordDownParam.setValue(appRemRecDy.getString("politicalstatus.name"));
                    break;
                case "宗教信仰情况":wordDownParam.setValue(appRemRecDy.getLocaleString("religion").getLocaleValue());
                    break;
                case "发明创造、科研成果情况":wordDownParam.setValue(appRemRecDy.getLocaleString("patent").getLocaleValue());
                    break;
                case "政治理论或业务培训情况":wordDownParam.setValue(appRemRecDy.getLocaleString("traininginfo").getLocaleValue());
                    break;
                case "处分情况":wordDownParam.setValue(appRemRecDy.getLocaleString("punishment").getLocaleValue());
                    break;
                case "奖励情况":wordDownParam.setValue(appRemRecDy.getLocaleString("reward").getLocaleValue());
                    break;
                // Reads the "abroad" field. The "因私出国情况" placeholder further down reads the same
                // field.
                case "出国及参加重大国际性活动情况":wordDownParam.setValue(appRemRecDy.getLocaleString("abroad").getLocaleValue());
                    break;
                case "成员姓名":
                    wordDownParam.setType("3");
                    // Builds one name per family-member row from "othmementry". The birthday,
                    // political status, relationship and work columns use the same row order.
                    List<String> omfullName = (List<String>) otherFamList.stream().map(otherFam -> ((OrmLocaleValue) otherFam.get("omfullname")).getLocaleValue()).collect(Collectors.toList());
                    wordDownParam.setValue(omfullName);
                    break;
                case "成员出生日期":
                    wordDownParam.setType("3");
                    List<String> omBirthdayList = (List<String>) otherFamList.stream().map(otherFam ->
                    {   Date omBirthday = otherFam.getDate("ombirthday");
                        // Missing member birthdays become "", keeping one element per row.
                        return omBirthday == null ? "" : HRDateTimeUtils.format(omBirthday, finalFormatWithDay);
                    }).collect(Collectors.toList());
                    wordDownParam.setValue(omBirthdayList);
                    break;
                case "成员政治面貌":
                    wordDownParam.setType("3");
                    // Reads the political status by reference name, so each element is whatever
                    // getString returns for that path on the row.
                    List<String> omPoliticalStatusList = (List<String>) otherFamList.stream().map(otherFam -> otherFam.getString("ompoliticalstatus.name")).collect(Collectors.toList());
                    wordDownParam.setValue(omPoliticalStatusList);
                    break;
                case "成员关系":
                    wordDownParam.setType("3");
                    // The relationship column uses the "omrelationship" field. The "成员称谓"
                    // placeholder below produces the same list from the same field.
                    List<String> omRelationShipList = (List<String>) otherFamList.stream().map(otherFam -> (otherFam.getLocaleString("omrelationship").getLocaleValue())).collect(Collectors.toList());
                    wordDownParam.setValue(omRelationShipList);
                    break;
                case "健康状况":wordDownParam.setValue(((OrmLocaleValue) appRemRecDy.get("healthstatus")).getLocaleValue());
                    break;
                case "加入中国共产党情况":wordDownParam.setValue(((OrmLocaleValue) appRemRecDy.get("cpcinfo")).getLocaleValue());
                    break;
                case "加入中国共青团情况":wordDownParam.setValue(((OrmLocaleValue) appRemRecDy.get("yclinfo")).getLocaleValue());
                    break;
                // Shares the "militaryrank" field with the "授予衔级情况" placeholder.
                case "授予军、警衔情况":wordDownParam.setValue(appRemRecDy.getLocaleString("militaryrank").getLocaleValue());
                    break;
                case "文革犯错情况": wordDownParam.setValue(appRemRecDy.getLocaleString("culrevmistake").getLocaleValue());
                    break;
                case "因私出国情况":wordDownParam.setValue(appRemRecDy.getLocaleString("abroad").getLocaleValue());
                    break;
                case "婚姻状况":wordDownParam.setValue(appRemRecDy.getLocaleString("marriagestatus").getLocaleValue());
                    break;
                case "成员工作单位及职务":
                    wordDownParam.setType("3");
                    // One work unit and position per family-member row, read as a locale value.
                    List<String> omworkunitPosition = (List<String>) otherFamList.stream().map(otherFam -> ((OrmLocaleValue) otherFam.get("omworkunitposition")).getLocaleValue()).collect(Collectors.toList());
                    wordDownParam.setValue(omworkunitPosition);
                    break;
                case "工作单位及职务职级":
                    wordDownParam.setType("3");
                    // Produces the same per-row list of "wworkunitposition" values as the "0"
                    // branch of "工作单位及职务", but regardless of "resumeviewconf".
                    List<String> wWorkUnitPositionList2 = (List<String>) workExpList.stream().map(workExp -> workExp.getLocaleString("wworkunitposition").getLocaleValue()).collect(Collectors.toList());
                    wordDownParam.setValue(wWorkUnitPositionList2);
                    break;
                case "成员称谓":
                    wordDownParam.setType("3");
                    List<String> omRelationShip15List = (List<String>) otherFamList.stream().map(otherFam -> otherFam.getLocaleString("omrelationship").getLocaleValue()).collect(Collectors.toList());
                    wordDownParam.setValue(omRelationShip15List);
                    break;
                case "社会称谓":
                    wordDownParam.setType("3");
                    // Reads the same "srrelationship" field as the "社会关系" case, but through
                    // getLocaleString instead of a cast.
                    List<String> srRelationShip15List = (List<String>) socialRelList.stream().map(otherFam -> otherFam.getLocaleString("srrelationship").getLocaleValue()).collect(Collectors.toList());
                    wordDownParam.setValue(srRelationShip15List);
                    break;
                case "社会政治面貌":
                    wordDownParam.setType("3");
                    // One political-status name per social-relation row, in row order.
                    List<String> srpoliticalStatus = (List<String>) socialRelList.stream().map(socialRel -> socialRel.getString("srpoliticalstatus.name")).collect(Collectors.toList());
                    wordDownParam.setValue(srpoliticalStatus);
                    break;
                case "掌握语言及技能情况":
                    wordDownParam.setValue(((OrmLocaleValue) appRemRecDy.get("langskill")).getLocaleValue());
                    break;
                case "参加社会团体情况":
                    wordDownParam.setValue(((OrmLocaleValue) appRemRecDy.get("socialorgposition")).getLocaleValue());
                    break;
                case "技术专长、发明创造、科研成果、著作译著情况":
                    // Reads the same "patent" field as "发明创造、科研成果情况", here through an
                    // OrmLocaleValue cast.
                    wordDownParam.setValue(((OrmLocaleValue) appRemRecDy.get("patent")).getLocaleValue());
                    break;
                case "加入民主党派情况":
                    wordDownParam.setValue(((OrmLocaleValue) appRemRecDy.get("democraticparty")).getLocaleValue());
                    break;
                case "授予衔级情况":
                    wordDownParam.setValue(appRemRecDy.getLocaleString("militaryrank").getLocaleValue());
                    break;
                case "参与反动组织情况":
                // Both spellings of this label read the "reactionary" field.
                case "参加反动组织情况":
                    wordDownParam.setValue(appRemRecDy.getLocaleString("reactionary").getLocaleValue());
                    break;
                // An unrecognised placeholder still gets a parameter: its key is the placeholder
                // name, its type is "1", and no value is set.
                default:
                    break;
            }
            // Exactly one parameter is added per placeholder, in template order, including
            // placeholders left without a value.
            wordDownParams.add(wordDownParam);
        });
        return wordDownParams;
    }

    /**
     * Decodes the given URL, resolves it to a stored attachment path, and opens that attachment's
     * input stream. The stream is saved into the temporary file cache under attachmentName with a
     * timeout argument of 180, and the cache's full URL is returned. Only
     * UnsupportedEncodingException and ArrayIndexOutOfBoundsException are caught, logged and
     * turned into null. Any other exception reaches the caller.
     */
    public String saveAndGetAttachmentUrl(String fileUrl, String attachmentName){
        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        try {
            // URL decoding turns percent escapes back into characters and "+" into a space before
            // the path is resolved.
            String url = URLDecoder.decode(fileUrl, "utf-8");
            // The attachment file service maps the decoded URL to the real storage path used by
            // the file service below.
            String attach = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(url);
            InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(attach);
            // The stream is wrapped in a buffer and handed to the cache. The returned string is
            // the cache's URL for the saved copy.
            return cache.saveAsFullUrl(attachmentName, new BufferedInputStream(inputStream), 180);
        } catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException exp) {
            // Logs the failure with its stack trace before the method returns null.
            LOG.error("PubBatHandleDomainService.getDownloadUrl error -> ", exp);
            return null;
        }
    }

    /**
     * Builds the download file name as "<title>_<person name>_<person number>.docx". The person is
     * found through the record's "person.id". The title is a localised resource whose default text
     * is "干部履历表". For example, a person named "X" with number "001" gives "干部履历表_X_001.docx".
     */
    public String getAttachmentName(DynamicObject appRemRecDy){
        Map<String, Object> personBaseInfo = AppointExternalService.getPersonBaseInfo(appRemRecDy.getLong("person.id"));

        String preName = ResManager.loadKDString("干部履历表", "CadreCVBillEdit_13", "sihc-soebs-formplugin", new Object[0]);
        // String concatenation writes any missing name or number as the text "null" instead of
        // failing.
        return preName + "_" +  personBaseInfo.get("name") + "_" +  personBaseInfo.get("number") + ".docx";
    }
}
