/*
 * Turns appointment business rows into filled Person records, and then Person records into
 * downloadable approval-form files. getPersonObject reads each input map and pulls basic, region,
 * title, resume, position, reward, assessment and family data through AppointExternalService. The
 * IAppointPersonService plugin may then replace the finished list. appointEditorUrl serializes
 * each Person by reflection into an XML file with the .lrmx extension, while appointEditorWordUrl
 * hands each Person to CadreAppointReplaceService for a .docx. Both store the files in the temp
 * file cache and zip them when the count is not one. All members are static, and no per-call state
 * is kept; only the logger and the two plugin proxies are shared.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.extplugin.PluginProxy;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.IAppointEditorService;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.IAppointPersonService;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.FamilyMember;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVApplicationService;
import kd.sihc.soebs.business.domain.word.CadreAppointReplaceService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.util.AppRemRelDistinctUtil;
import kd.sihc.soebs.common.constants.appointeditor.AppointEditorConstants;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import kd.sihc.soebs.common.enums.PositionTypeEnum;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 任免审批表生成工具类
 *
 */
public class AppointEditorHelper {

    private static final Log LOG = LogFactory.getLog(AppointEditorHelper.class);
    /**
     * Extension point used by getResume: when a registered plugin returns any resume text, the
     * first text replaces the resume built in this class.
     */
    private static final PluginProxy<IAppointEditorService> pluginProxy = PluginProxy
            .create(IAppointEditorService.class, "kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.IAppointEditorService");

    /**
     * Extension point used at the end of getPersonObject: a non-empty answer replaces the whole
     * assembled Person list with the first list returned.
     */
    private static final PluginProxy<IAppointPersonService> personProxy = PluginProxy
            .create(IAppointPersonService.class, "kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.IAppointPersonService");

    /**
     * 任免表url生成
     *
     * @param personList 任免表人员对象列表
     * @return
     */
    public static String appointEditorUrl(List<Person> personList) {

        // Both collections are presized to the person count; urlList receives one temp-file URL
        // per person, in input order.
        List<String> urlList = new ArrayList<>(personList.size());
        Map<String, Integer> fileNameMap = new HashMap<>(personList.size());

        // The file name is XingMing, plus "_" and GongHao when GongHao is non-null. The map stores
        // 0 on first sight and then the last suffix used, so three persons all named "A_001"
        // produce "A_001", "A_001(1)" and "A_001(2)".
        for (Person person : personList) {
            String fileName = person.getXingMing();
            if (person.getGongHao() != null) {
                fileName += "_" + person.getGongHao();
            }
            //使用Map来记录xml文件名，这样相同的xml文件名不会出现多次
            Integer num = fileNameMap.get(fileName);
            if (num != null) {
                fileNameMap.put(fileName, (num + 1));
                fileName += String.format("(%d)", num + 1);
            } else {
                fileNameMap.put(fileName, 0);
            }

            // exportXml wraps any failure in a RuntimeException, so one bad person aborts the
            // whole batch here, unlike the Word variant, which skips failures.
            String cacheUrl = exportXml(person, fileName);
            urlList.add(cacheUrl);
        }
        String downLoadUrl;
        // A single file is returned as its own URL. Any other count, zero included, goes through
        // compress, which bundles the cached files into one zip under a localized name, passing
        // the same 180 argument used when the files were saved.
        if (urlList.size() == 1) {
            downLoadUrl = urlList.get(0);
        } else {
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            downLoadUrl = cache.compress(ResManager.loadKDString("任免审批表文件.zip", "AppointEditorHelper_0", "sihc-soebs-business"
                    , new Object[0]), urlList.toArray(new String[0]), 180);
        }
        return downLoadUrl;
    }

    /**
     * 任免表url生成--word
     *
     * @param personList 任免表人员对象列表
     * @return
     */
    public static String appointEditorWordUrl(List<Person> personList) {

        List<String> urlList = new ArrayList<>(personList.size());
        Map<String, Integer> fileNameMap = new HashMap<>(personList.size());

        // Uses the same file-name de-duplication as appointEditorUrl, so the XML and Word exports
        // of one list get matching names.
        for (Person person : personList) {
            String fileName = person.getXingMing();
            if (person.getGongHao() != null) {
                fileName += "_" + person.getGongHao();
            }
            //使用Map来记录文件名，这样相同的文件名不会出现多次
            Integer num = fileNameMap.get(fileName);
            if (num != null) {
                fileNameMap.put(fileName, (num + 1));
                fileName += String.format("(%d)", num + 1);
            } else {
                fileNameMap.put(fileName, 0);
            }
            ByteArrayOutputStream outputStream;
            // A failing replacement is logged and that person is skipped with continue, which
            // leaves no URL in urlList, although the name was already counted in fileNameMap.
            try {
                outputStream = new CadreAppointReplaceService().replace(person);
            } catch (Exception exception) {
                LOG.error("AppointEditorHelper appointEditorWordUrl error:", exception);
                continue;
            }
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            // The generated document bytes are cached as "<fileName>.docx", and the returned full
            // URL is what gets zipped or handed back.
            String cacheUrl = cache.saveAsFullUrl(fileName + ".docx", outputStream.toByteArray(), 180);
            urlList.add(cacheUrl);
        }

        // When every person failed, an empty string is returned instead of calling compress.
        if (urlList.isEmpty()) {
            return "";
        }

        String downLoadUrl;
        if (urlList.size() == 1) {
            downLoadUrl = urlList.get(0);
        } else {
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            downLoadUrl = cache.compress(ResManager.loadKDString("任免审批表文件.zip", "AppointEditorHelper_0", "sihc-soebs-business"
                    , new Object[0]), urlList.toArray(new String[0]), 180);
        }
        return downLoadUrl;
    }

    /**
     * 根据任免业务数据组装任免表人员对象
     *
     * @param personInfoList 任免业务数据的参数
     * @return
     */
    public static List<Person> getPersonObject(List<Map<String, Object>> personInfoList) {
        List<Person> personList = new ArrayList<>();
        // Each input map describes one person. Maps with a blank "personid" are skipped, so the
        // result may be shorter than the input.
        for (int index = 0; index < personInfoList.size(); index++) {
            //任免人员的员工id
            String employeeStr = (String) getValue(personInfoList.get(index), "employeeid");
            LOG.info("AppointEditorHelper getPersonObject employeeStr:{}", employeeStr);
            //业务数据主表中的人员索引
            String personStr = (String) getValue(personInfoList.get(index), "personid");
            LOG.info("AppointEditorHelper getPersonObject personStr:{}", personStr);
            if (HRStringUtils.isBlank(personStr)) {
                continue;
            }
            // Long.valueOf throws NumberFormatException for a non-numeric person id, and that
            // exception propagates out of this method.
            Long personId = Long.valueOf(personStr);

            //任免表-对象
            Person person = new Person();

            // Each helper below fills its own Person fields, so their order is free. The exception
            // is getResume, which also fills the education fields through getEduInfo and must stay
            // in the chain. A blank employee id reaches the helpers as 0 via NumberUtils.toLong.
            person.setPersonId(personId);

            //基本信息
            getPersonInfo(person, personId, NumberUtils.toLong(employeeStr), personInfoList.get(index));
            //专业特长及专业技术职务
            getPositionInfo(person, personId);
            //籍贯-党派-出生地
            getPersonRegion(person, personId);
            //任免表-简历
            getResume(person, personId, NumberUtils.toLong(employeeStr), personInfoList.get(index));
            //任现职务-拟任职务-拟免职务-任免理由
            getAppointDismiss(person, personId, personInfoList.get(index));
            //奖惩情况
            getRewardRecord(person, personId);
            //年度考核结果
            if (!HRStringUtils.isBlank(employeeStr)) {
                // The assessment lookup needs a real employee id, so it runs only when one was
                // supplied; Long.valueOf throws on non-numeric text.
                getAssessment(person, Long.valueOf(employeeStr));
            }
            //家庭成员
            getFamilyMember(person, personId);
            personList.add(person);
        }

        // callReplace yields a list of plugin answers. Only the first answer is used, and when
        // there is none, the locally built list is returned unchanged.
        List<List<Person>> genPersonList = personProxy.callReplace(pluginCall -> pluginCall.generatePerson(personList));
        LOG.info("AppointEditorHelper getPersonObject generatePerson:{}", genPersonList);
        if (CollectionUtils.isNotEmpty(genPersonList)) {
            return genPersonList.get(0);
        }
        return personList;
    }


    /**
     * xml文件生成-文件名按照人员命名
     *
     * @param obj      公务员登记对象
     * @param fileName
     * @return
     */
    public static String exportXml(Object obj, String fileName) {
        try {
            //生成XML文件
            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // The DOM is built entirely in memory; nothing is written until the transformed bytes
            // are saved to the temp cache.
            Document document = documentBuilder.newDocument();
            //创建根节点对象
            Element rootElement = document.createElement(obj.getClass().getSimpleName());

            // The createElement method is looked up reflectively and passed down, so
            // generateElement can create nodes at every recursion level, including list items,
            // through the same call.
            Method createElementMethod = Document.class.getMethod("createElement", String.class);
            // Fills the root, which is named after the object's simple class name ("Person" for a
            // Person), with one child per getter declared on that class.
            generateElement(document, createElementMethod, rootElement, obj.getClass(), obj);

            //节点或者属性可以通过引用关系append到其所关联的另一个节点上去
            document.appendChild(rootElement);

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // Secure processing plus empty access lists for external DTDs and stylesheets stop the
            // transformer from fetching outside resources while serializing.
            transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
            //实列化一个转换实例
            Transformer tf = transformerFactory.newTransformer();
            //设置是否进行缩进，如果需要基础一个XML文本元素的内容是以块显示，设置为yes
            tf.setOutputProperty(OutputKeys.INDENT, "yes");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            StreamResult streamResult = new StreamResult(bos);
            // With INDENT set to "yes", the output is pretty-printed, and the whole document goes
            // into the in-memory stream.
            tf.transform(new DOMSource(document), streamResult);

            //可以把xml文件放到解析得到的输出流中，并以链接的形式返回
            byte[] bytes = bos.toByteArray();
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            // Saved with the ".lrmx" extension; the returned full URL is the link collected by
            // appointEditorUrl.
            String url = cache.saveAsFullUrl(fileName + ".lrmx", bytes, 180);
            return url;
        } catch (Exception e) {
            // Every failure is logged by message only and rethrown wrapped, so callers always see
            // a RuntimeException.
            LOG.error("AppointEditorHelper exportXml error:{}", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * 按对象的get方法递归生成xml节点
     *
     * @param document
     * @param method
     * @param rootElement
     * @param clazz
     * @param curInstance
     */
    private static void generateElement(Document document, Method method, Element rootElement, Class<?> clazz, Object curInstance) {
        try {
            //获取该类中申明的所有方法，包括私有方法，不包括继承
            Method[] methods = clazz.getDeclaredMethods();

            //遍历所有方法
            for (Method declaredMethod : methods) {
                // getDeclaredMethods returns only the methods of this exact class, in no
                // guaranteed order. Inherited getters are not exported, and element order is not
                // fixed by this code.
                String methodName = declaredMethod.getName();
                //找到所有名为get开头的方法
                if (!methodName.startsWith("get")) {
                    continue;
                }
                // The node name is the getter name with its first "get" removed, so getXingMing
                // becomes "XingMing" and getJiaTingChengYuan becomes "JiaTingChengYuan".
                String attribute = methodName.replaceFirst("get", "");
                //创建XML节点
                Element element = (Element) method.invoke(document, attribute);
                //调用方法
                Object obj = declaredMethod.invoke(curInstance);
                //不为null才拼装
                if (obj != null) {
                    // A list becomes a parent element with one "Item" child per entry, each filled
                    // recursively from the list's declared element type. A List return type
                    // without a type argument produces an empty parent element.
                    if (obj instanceof List) {
                        List list = (List) obj;
                        Type genericType = declaredMethod.getGenericReturnType();
                        //获取类的参数化
                        if (genericType instanceof ParameterizedType) {
                            // For a getter declared as List<FamilyMember>, the first type argument
                            // is FamilyMember, so each Item is filled from FamilyMember's own
                            // declared getters.
                            ParameterizedType pt = (ParameterizedType) genericType;
                            //获取List<>的泛型
                            Class<?> actualTypeArgumentClazz = (Class<?>) pt.getActualTypeArguments()[0];
                            for (Object itemObj : list) {
                                Element item = (Element) method.invoke(document, "Item");
                                generateElement(document, method, item, actualTypeArgumentClazz, itemObj);
                                element.appendChild(item);
                            }
                        }
                    } else {
                        // Non-list values are written through toString, so a Long id becomes its
                        // decimal digits and a String is copied unchanged.
                        String content = obj.toString();
                        element.setTextContent(content);
                    }
                }
                // The element is appended even when the getter returned null. Every declared
                // getter therefore appears in the file, as an empty node when it has no value.
                rootElement.appendChild(element);
            }
        } catch (Exception e) {
            LOG.error("AppointEditorHelper generateElement error:{}", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * 基本信息
     *
     * @param person     模板对象
     * @param personId   人员索引
     * @param employeeId 员工索引
     * @param personInfo 业务数据
     */
    private static void getPersonInfo(Person person, Long personId, Long employeeId, Map<String, Object> personInfo) {
        //基本信息
        Map<String, Object> personInfoMap = AppointExternalService.getPersonInfo(personId);
        // When the basic-info lookup returns null, nothing in this block is set, but the
        // identity-card lookup below still runs.
        if (personInfoMap != null) {
            String name = (String) getValue(personInfoMap, "name");
            // A name longer than 18 characters is logged and cut to its first 18 characters.
            name = checkLength(name, ResManager.loadKDString("姓名", "AppointEditorHelper_1",
                    "sihc-soebs-business", new Object[0]), 18);
            person.setXingMing(name);

            String number = (String) getValue(personInfoMap, "number");
            person.setGongHao(number);

            String gender = (String) getValue(personInfoMap, "gender");
            String man = ResManager.loadKDString("男", "AppointEditorHelper_2",
                    "sihc-soebs-business", new Object[0]);
            String woman = ResManager.loadKDString("女", "AppointEditorHelper_3",
                    "sihc-soebs-business", new Object[0]);
            // Only the two localized gender labels are kept; any other value, an empty one
            // included, is written as "".
            HashSet<String> genderSet = Sets.newHashSet(man, woman);
            if (genderSet.contains(gender)) {
                person.setXingBie(gender);
            } else {
                person.setXingBie("");
            }
            //判断是否是干部档案
            boolean flag = isCadreFile(personId, employeeId, personInfo);
            // isCadreFile picks the birthday source: the cadre file when it returns true,
            // otherwise the basic-info map. If the cadre file lookup returns null, the birthday
            // stays unset.
            if (flag) {
                //取出该人员的干部档案
                DynamicObject cafileInfo = AppointExternalService.getCafile(personId);
                if (cafileInfo != null) {
                    Date birthday = cafileInfo.getDate("birthday");
                    // Birthdays are written as yyyyMM, so a date in March 1980 becomes "198003"; a
                    // null date gives "".
                    String birthdayStr = birthday == null ? "" : HRDateTimeUtils.format(birthday, "yyyyMM");
                    person.setChuShengNianYue(birthdayStr);
                }
            } else {
                Date birthday = ((Date) personInfoMap.get("birthday"));
                String birthdayStr = birthday == null ? "" : HRDateTimeUtils.format(birthday, "yyyyMM");
                person.setChuShengNianYue(birthdayStr);
            }

            //数据来源为0时，取干部简历头像作为照片
            if (HRStringUtils.equals("0", (String) getValue(personInfo, "resource"))) {
                // Only data source "0" fetches a head portrait. A blank portrait reference leaves
                // ZhaoPian unset, and a non-blank one is stored as Base64 text.
                CadreCVApplicationService cadreCVApplicationService = new CadreCVApplicationService();
                String headSculpture = cadreCVApplicationService.cadreCvHeadPortraitQuery(personId);
                LOG.info(" headSculpture==={}", headSculpture);
                if (StringUtils.isNotBlank(headSculpture)) {
                    String base64Str = getImgBase64Str(headSculpture);
                    person.setZhaoPian(base64Str);
                }
            }


            String folk = (String) getValue(personInfoMap, "folk");
            person.setMinZu(folk);

            Date beginServiceDate = (Date) personInfoMap.get("beginservicedate");
            // The start-of-work date uses the same yyyyMM format, or "" when absent.
            String beginWorkDate = beginServiceDate == null ? "" : HRDateTimeUtils.format(beginServiceDate, "yyyyMM");
            person.setCanJiaGongZuoShiJian(beginWorkDate);

            String healthStatus = (String) getValue(personInfoMap, "healthstatus");
            person.setJianKangZhuangKuang(healthStatus);
        }
        //身份证号
        List<Map<String, Object>> perCreList = AppointExternalService.getPerCre(personId);
        // An empty credential list leaves ShenFenZheng unset and ends the method.
        if (CollectionUtils.isEmpty(perCreList)) {
            return;
        }
        // The first credential whose type id equals 1010 sets ShenFenZheng and stops the loop;
        // entries without a type id are skipped.
        for (Map<String, Object> map : perCreList) {
            Object credentialsTypeId = map.get("credentialstype_id");
            if (credentialsTypeId == null) {
                continue;
            }
            // Parsing toString() lets the type id arrive as any numeric object or numeric text;
            // non-numeric text throws NumberFormatException.
            long credId = Long.parseLong(credentialsTypeId.toString());
            //居民身份证
            if (credId == 1010) {
                String number = (String) getValue(map, "number");
                person.setShenFenZheng(number);
                break;
            }
        }
    }

    /**
     * 专业特长及专业技术职务
     *
     * @param person   模板对象
     * @param personId 人员索引
     */
    private static void getPositionInfo(Person person, Long personId) {
        //取出该人员的干部档案
        DynamicObject cafileInfo = AppointExternalService.getCafile(personId);
        // Speciality is read as localized text from the cadre file and is set only when a cadre
        // file exists.
        if (!HRObjectUtils.isEmpty(cafileInfo)) {
            //熟悉专业有何专长
            String speciality = cafileInfo.getLocaleString("speciality").getLocaleValue();
            person.setShuXiZhuanYeYouHeZhuanChang(speciality);
        }

        //专业技术职务
        List<Map<String, Object>> perProTitleList = AppointExternalService.getPerProTitle(personId);
        if (CollectionUtils.isEmpty(perProTitleList)) {
            return;
        }
        //是否最高职称，如果是，取出专业技术职务名称
        for (Map<String, Object> map : perProTitleList) {
            // The loop does not break, so when several titles are flagged as highest, the last one
            // in list order wins. A null flag counts as false.
            Object isHigh = map.get("ishigh");
            if (isHigh != null && (Boolean) isHigh) {
                String professional = (String) getValue(map, "professional");
                person.setZhuanYeJiShuZhiWu(professional);
            }
        }
    }


    /**
     * 人员区域信息
     *
     * @param person   模板对象
     * @param personId 人员索引
     */
    private static void getPersonRegion(Person person, Long personId) {
        List<Map<String, Object>> partyInfoList = AppointExternalService.getPerRegionList(personId);
        if (CollectionUtils.isEmpty(partyInfoList)) {
            return;
        }
        // Only the first region record is used; native place and birthplace are copied as strings,
        // "" when missing.
        Map<String, Object> result = partyInfoList.get(0);
        String nativePlace = (String) getValue(result, "nativeplace");
        person.setJiGuan(nativePlace);
        String birthplace = (String) getValue(result, "birthplace");
        person.setChuShengDi(birthplace);

        //党派，如果是中共党员，填写入党日期（yyyyMM），否则填写党派
        String party = (String) getValue(result, "party");
        Date joinPartyDate = (Date) result.get("joinpartydate");
        String joinDateStr = "";
        // A missing party id counts as 0. Party id 1010 writes the join date as yyyyMM, or ""
        // without a date. Any other id writes the party name, and a blank name leaves "".
        long partyId = result.get("party_id") == null ? 0L : Long.parseLong(result.get("party_id").toString());
        //中共 1010
        if (partyId == 1010) {
            joinDateStr = joinPartyDate == null ? "" : HRDateTimeUtils.format(joinPartyDate, "yyyyMM");
        } else if (StringUtils.isNotBlank(party)) {
            joinDateStr = party;
        }
        person.setRuDangShiJian(joinDateStr);
    }

    /**
     * 任现职务、拟任职务、拟免职务及任免理由
     *
     * @param person     模板对象
     * @param personId   人员索引
     * @param personInfo 业务数据表
     */
    private static void getAppointDismiss(Person person, Long personId, Map<String, Object> personInfo) {

        //数据来源
        String resource = (String) getValue(personInfo, "resource");
        // The data source string decides where the position texts come from, and it is also stored
        // on the Person.
        person.setResource(resource);

        String billId = (String) getValue(personInfo, "billid");
        // billid is parsed only when non-blank; Long.valueOf throws on non-numeric text.
        if (!HRStringUtils.isBlank(billId)) {
            person.setBillId(Long.valueOf(billId));
        }

        String curPosition = "";
        String proPosition = "";
        String proDismiss = "";
        String appReason = "";
        // Source "1" takes all four texts from the business map. Source "0" derives only the
        // current position from live position relations and leaves the other three as "". Any
        // other source, for example "2", leaves all four as "".
        if (HRStringUtils.equals("1", resource)) {
            //任现职务-拟任职务-拟免职务-任免理由取自业务数据
            curPosition = (String) getValue(personInfo, "curposition");
            proPosition = (String) getValue(personInfo, "proposition");
            proDismiss = (String) getValue(personInfo, "prodismiss");
            appReason = (String) getValue(personInfo, "appreason");
        } else if (HRStringUtils.equals("0", resource)) {
            //取自任现职务
            Map<String, Map<String, String>> nameMap = getCurPosition(personId);
            curPosition = castNameMap2String(nameMap);
        }
        // The current position and the reason are stored uncapped, while the proposed appointment
        // and dismissal texts below are capped at 324 characters by checkLength.
        person.setXianRenZhiWu(curPosition);

        //拟任职务，取值【拟任职务】，最多324个字符
        proPosition = checkLength(proPosition,
                ResManager.loadKDString("拟任职务", "AppointEditorHelper_5", "sihc-soebs-business", new Object[0]), 324);
        person.setNiRenZhiWu(proPosition);
        //拟免职务，取值【拟免职务】
        proDismiss = checkLength(proDismiss,
                ResManager.loadKDString("拟免职务", "AppointEditorHelper_6", "sihc-soebs-business", new Object[0]), 324);
        person.setNiMianZhiWu(proDismiss);

        person.setRenMianLiYou(appReason);

    }

    /**
     * 简历-多字段拼接
     *
     * @param person     模板对象
     * @param personId   人员索引
     * @param employeeId 员工索引
     * @param personInfo 业务数据
     */
    private static void getResume(Person person, Long personId, Long employeeId, Map<String, Object> personInfo) {
        // A non-blank "resume" in the business map is used verbatim. getEduInfo still runs because
        // it fills the education fields on the Person; its returned list is discarded.
        String resume = (String) getValue(personInfo, "resume");
        if (!HRStringUtils.isBlank(resume)) {
            person.setJianLi(resume);
            getEduInfo(person, personId, employeeId, personInfo);
            return;
        }
        //任职经历，取值【任职经历】list项中的【职务】＋【所在组织】，包含多条
        List<Experience> empPosOrg = getEmpPosOrg(personId);
        // Appointment records give open-ended rows "2999.12" as end, while position relations give
        // seven spaces; both lists feed the same merge.
        List<Experience> appRem = getAppointRem(personId);
        // AppRemRelDistinctUtil merges and de-duplicates the two experience sources.
        List<Experience> experienceList = ServiceFactory.getService(AppRemRelDistinctUtil.class).distinctExperience(empPosOrg, appRem);
        // The merged list is then ordered by start text and then end text. yyyy.MM strings sort
        // lexically in date order, so "2019.05" precedes "2020.01".
        experienceList = experienceList.stream()
                .sorted(Comparator.comparing(Experience::getStartDateTime).thenComparing(Experience::getEndDateTime))
                .collect(Collectors.toList());

        //教育经历
        List<Experience> eduInfo = getEduInfo(person, personId, employeeId, personInfo);
        //工作经历，取值【工作经历】中的【开始时间】【结束时间】【公司】【部门】【岗位】,包含多条
        List<Experience> preWork = getPreWork(personId);

        //调用扩展插件生成简历
        Map<String, Object> info = generateInfo(personId);
        // The plugin receives the raw emp, edu and pre data from generateInfo. If it answers, its
        // first text becomes the resume and every list built above is discarded.
        List<String> resumeList = pluginProxy.callReplace(pluginCall -> pluginCall.generateResume(info));
        if (CollectionUtils.isNotEmpty(resumeList)) {
            person.setJianLi(resumeList.get(0));
            return;
        }
        //处理任职经历
        List<Experience> handleList = AppointUtils.generateHandleList(experienceList, eduInfo);
        //教育经历去重
        List<Experience> toRepeatEdu = AppointUtils.toRepeat(eduInfo, handleList);
        //是否自定义简历预览
        String isCustomView = (String) getValue(personInfo, "customview");

        // A non-blank "customview" makes the resume a JSON list instead of plain text. Each
        // element is a one-entry map from "start--end  " to a description: education first, then
        // earlier work, then position entries from generateHandlePreView.
        if (!HRStringUtils.isBlank(isCustomView)) {
            //用户自定义简历，目的是给转成Json供前端使用
            List<Map<String, String>> resumePreView = new ArrayList<>(10);
            for (Experience edu : toRepeatEdu) {
                // getEduInfo builds education texts as "date  description+description". Only the
                // part after the first '+' is shown, and entries with no '+' are dropped.
                int index = edu.getSinExperience().indexOf('+');
                Map<String, String> eduMap = new HashMap<>(1);
                if (index >= 0) {
                    String exp = edu.getSinExperience().substring(index + 1);
                    String date = edu.getStartDateTime() + "--" + edu.getEndDateTime() + "  ";
                    eduMap.put(date, exp);
                    resumePreView.add(eduMap);
                }
            }
            for (Experience pre : preWork) {
                // Work entries keep their experience text whole; only the date range is built
                // here, with two trailing spaces as in the education entries.
                Map<String, String> preMap = new HashMap<>(1);
                String date = pre.getStartDateTime() + "--" + pre.getEndDateTime() + "  ";
                preMap.put(date, pre.getSinExperience());
                resumePreView.add(preMap);
            }
            List<Map<String, String>> empMapList = AppointUtils.generateHandlePreView(handleList);
            resumePreView.addAll(empMapList);

            // fastjson serializes the list of maps, producing shapes such as [{"2010.09--2014.06
            // ":"..."}].
            person.setJianLi(JSONObject.toJSONString(resumePreView));

        } else {
            //拼接简历文本
            String separator = System.getProperty("line.separator");
            // The plain-text resume uses the system line separator and the same order: education,
            // earlier work, then position lines from generateHandleStr. Every line, including the
            // last, ends with a separator.
            StringBuilder buf = new StringBuilder();
            for (Experience edu : toRepeatEdu) {
                int index = edu.getSinExperience().indexOf('+');
                if (index >= 0) {
                    String res = edu.getSinExperience().substring(index + 1);
                    String date = edu.getStartDateTime() + "--" + edu.getEndDateTime() + "  ";
                    buf.append(date);
                    buf.append(res);
                    buf.append(separator);
                }
            }
            //工作经历
            for (Experience pre : preWork) {
                String date = pre.getStartDateTime() + "--" + pre.getEndDateTime() + "  ";
                buf.append(date);
                buf.append(pre.getSinExperience());
                buf.append(separator);
            }
            //任职经历
            List<String> handleStr = AppointUtils.generateHandleStr(handleList);
            for (String handle : handleStr) {
                buf.append(handle);
                buf.append(separator);
            }

            String resumeStr = buf.toString();

            person.setJianLi(resumeStr);

        }


    }

    /**
     * 任职经历
     *
     * @param personId 人员索引
     * @return
     */
    private static List<Experience> getEmpPosOrg(Long personId) {
        //任职经历
        List<Map<String, String>> list = getEmpPosOrgRelInfo(personId);
        List<Experience> empList = new ArrayList<>(10);
        // A null or empty relation list yields an empty, growable list, so callers never see null.
        if (list == null || list.size() == 0) {
            return empList;
        }

        // Sorting on the raw "startdate" string cannot hit null, because getEmpPosOrgRelInfo
        // stores getValue results, which are never null.
        List<Map<String, String>> sortedList = list.stream()
                .sorted(Comparator.comparing(a -> a.get("startdate")))
                .collect(Collectors.toList());

        for (Map<String, String> map : sortedList) {
            String startDate = map.get("startdate");
            // Rows without a start date are logged and skipped.
            if (StringUtils.isBlank(startDate)) {
                LOG.error("AppointEditorHelper getEmpPosOrg startDate personId:{}", personId);
                continue;
            }
            // Dates are converted from yyyy-MM-dd to yyyy.MM, so "2018-07-01" becomes "2018.07";
            // text that fails to parse becomes "".
            String startDateTime = getFormatTime(startDate, "yyyy-MM-dd", "yyyy.MM");
            String endDate = map.get("enddate");
            // A missing end date becomes seven spaces. That keeps the column width, and since a
            // space sorts before any digit, an open role sorts ahead of a closed role with the
            // same start.
            String endDateTime = StringUtils.isBlank(endDate) ?
                    "       " : getFormatTime(endDate, "yyyy-MM-dd", "yyyy.MM");

            String company = map.get("company");
            String adminOrg = map.get("adminorg");

            //岗位
            String positionName = "";
            //职位类型
            String positionType = map.get("apositiontype");
            // The position type chooses the name column: position, job or standard position. An
            // unmatched type leaves the name "".
            if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                positionName = map.get("position");
            } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                positionName = map.get("job");
            } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                positionName = map.get("stdposition");
            }
            // The post type and the whole row map go into the Experience, so the later merge can
            // use the raw fields.
            String posType = (String) map.get("postype.id");

            Experience empExperience = new Experience(startDateTime, endDateTime, company, adminOrg, positionName, posType, map);
            empList.add(empExperience);
        }
        return empList;
    }

    /**
     * 任免记录经历
     *
     * @param personId 人员索引
     * @return
     */
    private static List<Experience> getAppointRem(Long personId) {
        List<Map<String, String>> list = getAppointRemoveInfo(personId);
        List<Experience> appRemList = new ArrayList<>(10);
        if (list == null || list.size() == 0) {
            return appRemList;
        }
        // Rows are not sorted here; ordering happens only after the merge in getResume.
        for (Map<String, String> map : list) {
            String startDate = map.get("startdate");
            if (StringUtils.isBlank(startDate)) {
                LOG.error("AppointEditorHelper getAppointRem startDate personId:{}", personId);
                continue;
            }
            String startDateTime = getFormatTime(startDate, "yyyy-MM-dd", "yyyy.MM");
            String endDate = map.get("enddate");
            // Unlike position relations, an appointment record without an end date gets "2999.12",
            // a far-future value that compares after any real yyyy.MM end.
            String endDateTime = StringUtils.isBlank(endDate) ?
                    "2999.12" : getFormatTime(endDate, "yyyy-MM-dd", "yyyy.MM");

            String company = map.get("company");
            String adminOrg = map.get("adminorg");

            //岗位
            String positionName = "";
            //职位类型
            String positionType = map.get("apositiontype");
            if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                positionName = map.get("position");
            } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                positionName = map.get("job");
            } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                positionName = map.get("stdposition");
            }
            String posType = (String) map.get("postype.id");

            Experience empExperience = new Experience(startDateTime, endDateTime, company, adminOrg, positionName, posType, map);
            appRemList.add(empExperience);
        }
        return appRemList;
    }

    /**
     * 工作经历
     *
     * @param personId 人员索引
     * @return
     */
    private static List<Experience> getPreWork(Long personId) {

        List<Experience> preWorkList = new ArrayList<>(10);

        List<Map<String, Object>> workList = getPreWorkExp(personId);
        if (workList == null || workList.size() == 0) {
            return preWorkList;
        }

        if (!CollectionUtils.isEmpty(workList)) {
            for (Map<String, Object> map : workList) {
                // getValue stringifies the raw startdate object, and getFormatTime reads that text
                // as yyyy-MM-dd; text it cannot parse ends up as "".
                String startDate = getValue(map, "startdate");
                if (StringUtils.isBlank(startDate)) {
                    LOG.error("AppointEditorHelper getPreWork startDate personId:{}", personId);
                    continue;
                }
                String startDateTime = getFormatTime(startDate, "yyyy-MM-dd", "yyyy.MM");
                String endDate = getValue(map, "enddate");
                // A missing end becomes seven spaces, and an end of "2999.12" is blanked to the
                // same seven spaces, so both display as open.
                String endDateTime = StringUtils.isBlank(endDate) ?
                        "       " : getFormatTime(endDate, "yyyy-MM-dd", "yyyy.MM");
                //结束日期为2999.12时不显示
                if (HRStringUtils.equals(endDateTime, "2999.12")) {
                    endDateTime = "       ";
                }
                String company = getValue(map, "company");
                String positionName = getValue(map, "position");
                String department = getValue(map, "department");
                // The work line joins company, department and position with no separator; a
                // missing part contributes "".
                String preWork = company + department + positionName;

                // Each work entry is built with the fixed type code "1030", the same code
                // getEduInfo uses for education entries.
                Experience experience = new Experience(startDateTime, endDateTime, preWork, "1030");
                preWorkList.add(experience);
            }
            // Sorted by start text only; the stream sort is stable, so entries with the same start
            // keep their query order.
            preWorkList = preWorkList.stream()
                    .sorted(Comparator.comparing(Experience::getStartDateTime))
                    .collect(Collectors.toList());
        }
        return preWorkList;
    }

    /**
     * 获取教育经历
     *
     * @param person     模板对象
     * @param personId   人员索引
     * @param employeeId 员工索引
     * @param personInfo 业务参数
     * @return
     */
    private static List<Experience> getEduInfo(Person person, Long personId, Long employeeId, Map<String, Object> personInfo) {
        List<Experience> eduList = new ArrayList<>(10);

        List<Map<String, Object>> eduInfoList = AppointExternalService.getEducationalInfo(personId);
        if (CollectionUtils.isEmpty(eduInfoList)) {
            return eduList;
        }

        for (Map<String, Object> resultMap : eduInfoList) {
            String graduateSchool = getValue(resultMap, "graduateschool");
            String schoolRecord = getValue(resultMap, "schoolrecord");
            String collegeDepartment = getValue(resultMap, "collegedepartment");
            String major = getValue(resultMap, "major");
            String secondMajor = getValue(resultMap, "secondmajor");
            String education = getValue(resultMap, "education");
            //学历id
            String educationId = getValue(resultMap, "education_id");
            String degree = getValue(resultMap, "degree");
            //学历性质
            String eduNature = getValue(resultMap, "edunature");
            // A null nature id becomes 0, so such records match neither the 1010 nor the 1020
            // branch below.
            long eduNatureId = resultMap.get("edunature_id") == null ? 0L : (long) resultMap.get("edunature_id");
            //毕业院校id
            long graduateSchoolId = resultMap.get("graduateschool_id") == null ?
                    0L : Long.parseLong(resultMap.get("graduateschool_id").toString());
            //是否最高学历
            String isHighestDegree = getValue(resultMap, "ishighestdegree");
            // isCadreFile is queried again for every record. When it returns true, the
            // highest-degree flag comes from "iscadrehighestdegree" instead of "ishighestdegree".
            boolean flag = isCadreFile(personId, employeeId, personInfo);
            if (flag) {
                isHighestDegree = getValue(resultMap, "iscadrehighestdegree");
            }
            Date admissionDate;
            Date graduationDate;
            // For graduate school id 1386848073895945216, the free-text schoolRecord replaces the
            // school name, both in the resume line and in the BiYeYuanXiaoXi fields.
            String resumeSchool = graduateSchool;
            //毕业院校为该特定数据时，取毕业学校文本
            if (graduateSchoolId == 1386848073895945216L) {
                resumeSchool = schoolRecord;
            }

            // Nature 1010 with flag "1" fills the QuanRiZhiJiaoYu fields; nature 1020 with flag
            // "1" fills the ZaiZhiJiaoYu fields. A later matching record overwrites an earlier
            // one. School text is school plus department; degree text is major plus second major.
            if (eduNatureId == 1010L && "1".equals(isHighestDegree)) {
                person.setQuanRiZhiJiaoYu_XueLi(education);
                person.setQuanRiZhiJiaoYu_XueWei(degree);
                if (graduateSchoolId != 1386848073895945216L) {
                    person.setQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(graduateSchool + collegeDepartment);
                    person.setQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(major + secondMajor);
                } else {
                    person.setQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(schoolRecord + collegeDepartment);
                    person.setQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(major + secondMajor);
                }
            }
            if (eduNatureId == 1020L && "1".equals(isHighestDegree)) {
                person.setZaiZhiJiaoYu_XueLi(education);
                person.setZaiZhiJiaoYu_XueWei(degree);

                if (graduateSchoolId != 1386848073895945216L) {
                    person.setZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(graduateSchool + collegeDepartment);
                    person.setZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(major + secondMajor);
                } else {
                    person.setZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(schoolRecord + collegeDepartment);
                    person.setZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(major + secondMajor);
                }
            }

            // A resume line is made only when an admission date exists and the education id is in
            // EDUCATION_RANGE. Other records still fill the fields above but are logged and left
            // out of the list.
            admissionDate = (Date) resultMap.get("admissiondate");
            //不为空，并且是学历方案中，那就拼接简历
            if (admissionDate != null && ArrayUtils.contains(AppointEditorConstants.EDUCATION_RANGE, educationId)) {
                String startDate = HRDateTimeUtils.format(admissionDate, "yyyy.MM");
                graduationDate = (Date) resultMap.get("gradutiondate");
                // "gradutiondate" is the key read, as spelled. A missing graduation date, or one
                // formatting to "2999.12", shows as seven spaces.
                String endDate = graduationDate == null ?
                        "       " : HRDateTimeUtils.format(graduationDate, "yyyy.MM");
                if (HRStringUtils.equals(endDate, "2999.12")) {
                    endDate = "       ";
                }
                String resumeVal = resumeSchool + collegeDepartment;
                String majorStr = ResManager.loadKDString("专业", "AppointEditorHelper_15",
                        "sihc-soebs-business", new Object[0]);
                if (!HRStringUtils.isBlank(major)) {
                    resumeVal += major + majorStr;
                }
                String resumeStr = ResManager.loadKDString("学习", "AppointEditorHelper_12",
                        "sihc-soebs-business", new Object[0]);
                resumeVal += eduNature + resumeStr;
                String resumeValStr = ResManager.loadKDString("，获", "AppointEditorHelper_18",
                        "sihc-soebs-business", new Object[0]);
                String degreeStr = ResManager.loadKDString("学位", "AppointEditorHelper_13",
                        "sihc-soebs-business", new Object[0]);
                if (!HRStringUtils.isBlank(degree)) {
                    resumeVal += resumeValStr + degree + degreeStr;
                }
                // For an entry running from 2010.09 to 2014.06 with school S, department D, major
                // M, nature N and degree G, the description is "SDM专业N学习，获G学位" with the default
                // labels. The stored text is "2010.09--2014.06  " followed by that description,
                // '+', and the description again.
                String exp = startDate + "--" + endDate + "  " + resumeVal + '+' + resumeVal;
                //教育经历
                Experience experience = new Experience(startDate, endDate, exp, "1030");
                eduList.add(experience);
            } else {
                LOG.error("AppointEditorHelper getEduInfo admissionDate personId:{}", personId);
            }
        }
        // Education entries are ordered by start text, then by end text.
        eduList = eduList.stream()
                .sorted(Comparator.comparing(Experience::getStartDateTime).thenComparing(Experience::getEndDateTime))
                .collect(Collectors.toList());
        return eduList;
    }

    /**
     * 奖惩情况
     *
     * @param person   模板对象
     * @param personId 人员索引
     */
    private static void getRewardRecord(Person person, Long personId) {
        List<Map<String, Object>> perRecordList = AppointExternalService.getPerRecord(personId);
        // Records are sorted by reward date ascending. A missing date is replaced by the current
        // time when comparing, so undated records land after dated records from the past.
        List<Map<String, Object>> sortedMapList = perRecordList.stream().sorted(
                Comparator.nullsLast(Comparator.comparing(item -> (Date) Optional.ofNullable(item.get("rewarddate")).orElseGet(Date::new)))).
                collect(Collectors.toList());
        // No records produce the localized text "无" instead of an empty string.
        if (CollectionUtils.isEmpty(sortedMapList)) {
            person.setJiangChengQingKuang(ResManager.loadKDString("无", "AppointEditorHelper_10",
                    "sihc-soebs-business", new Object[0]));
            return;
        }
        StringBuilder buf = new StringBuilder();
        for (Map<String, Object> map : sortedMapList) {
            Date rewardDate = (Date) map.get("rewarddate");
            // The date is formatted with a trailing space and then reformatted by getFormatTime
            // into the localized "yyyy年MM月" pattern. An empty or unparsable date yields "", and
            // the line then starts with the unit.
            String rewardDateStr = rewardDate == null ? "" :
                    HRDateTimeUtils.format(rewardDate, "yyyy-MM-dd ");
            String type = (String) getValue(map, "type");
            String content = (String) getValue(map, "content");

            String startDateTime = getFormatTime(rewardDateStr, "yyyy-MM-dd",
                    ResManager.loadKDString("yyyy年MM月", "AppointEditorHelper_17",
                            "sihc-soebs-business", new Object[0]));
            String unitStr = ResManager.loadKDString("被", "AppointEditorHelper_16", "sihc-soebs-business",
                    new Object[0]);
            // The unit is prefixed with the localized "被"; a missing unit leaves just that prefix.
            String unit = unitStr + getValue(map, "unit");

            String rewardStr;
            if (StringUtils.isBlank(startDateTime)) {
                rewardStr = unit + type + content;
            } else {
                rewardStr = startDateTime + unit + type + content;
            }
            buf.append(rewardStr);
            buf.append(System.getProperty("line.separator"));
        }
        String rewardsPunishments = buf.toString();
        person.setJiangChengQingKuang(rewardsPunishments);
    }


    /**
     * 年度考核结果
     *
     * @param person     模板对象
     * @param employeeId 员工索引
     */
    private static void getAssessment(Person person, Long employeeId) {
        DynamicObject[] performanceArr = AppointExternalService.getPerformance(employeeId);
        if (performanceArr == null || performanceArr.length == 0) {
            LOG.error("AppointEditorHelper getAssessment empty");
            return;
        }

        // Only rows with range type "40" count. They are ordered by check start date, newest first
        // with undated rows last, and the newest two are kept.
        List<DynamicObject> limitList =
                Arrays.stream(performanceArr).filter(item -> "40".equals(item.getString("rangetype"))) // 范围类型为40
                        .sorted(Comparator.comparing(item -> item.getDate("check_startdate"), Comparator.nullsLast(Comparator.reverseOrder())))
                        .limit(2) // 考核开始日期最近的两条
                        .collect(Collectors.toList());

        // The loop below walks the kept list backwards, so the older year prints first; rows for
        // 2023 and 2022 yield the 2022 sentence and then the 2023 one.
        StringBuilder buf = new StringBuilder();

        //从最后一个开始遍历
        for (int i = limitList.size() - 1; i >= 0; i--) {
            DynamicObject performance = limitList.get(i);
            //考核年度，取自考核计划 【考核开始日期】字段的年度
            Date checkStartDate = performance.getDate("check_startdate");
            String startDateTimeStr = checkStartDate == null ?
                    "" : HRDateTimeUtils.format(checkStartDate, "yyyy");
            //考核分数
            String score = performance.getString("score");
            if (StringUtils.isNotBlank(score)) {
                // Trailing zeros are stripped and plain notation is forced, so "85.50" prints as
                // "85.5" and "100.00" as "100" rather than "1E+2". Non-numeric score text makes
                // new BigDecimal throw.
                BigDecimal value = new BigDecimal(score);
                BigDecimal noZeros = value.stripTrailingZeros();
                score = noZeros.toPlainString();
            }
            //等级
            String level = performance.getString("level");
            // Each line is a localized sentence template filled with the year, the score and the
            // level, ended by the system line separator.
            String str = ResManager.loadKDString("%s年度的绩效考核分数为%s分，等级为%s。",
                    "AppointEditorHelper_11", "sihc-soebs-business",
                    new Object[]{startDateTimeStr, score, level});
            buf.append(str);
            buf.append(System.getProperty("line.separator"));
        }
        person.setNianDuKaoHeJieGuo(buf.toString());
    }


    /**
     * 家庭成员
     *
     * @param person   模板对象
     * @param personId 人员索引
     */
    private static void getFamilyMember(Person person, Long personId) {

        List<Map<String, Object>> familyMemberList = AppointExternalService.getFamilyMember(personId);
        // With no family rows, JiaTingChengYuan is left unset rather than set to an empty list.
        if (CollectionUtils.isEmpty(familyMemberList)) {
            return;
        }

        List<FamilyMember> appointFamilyList = new ArrayList<>(10);
        for (Map<String, Object> resultMap : familyMemberList) {
            FamilyMember familyMember = new FamilyMember();

            String familyMemberShip = (String) getValue(resultMap, "familymembship");
            familyMember.setChengWei(familyMemberShip);

            String name = (String) getValue(resultMap, "name");
            familyMember.setXingMing(name);

            //工作单位＋ 职务（公务员登记）
            String workUnit = (String) getValue(resultMap, "workunit");
            String job = (String) getValue(resultMap, "job");
            // The work unit and job are joined without a separator; a missing part contributes "".
            familyMember.setGongZuoDanWeiJiZhiWu(workUnit + job);

            String politicalStatus = (String) getValue(resultMap, "politicalstatus");
            familyMember.setZhengZhiMianMao(politicalStatus);

            Date birthdayDate = (Date) resultMap.get("birthday");
            // Family birthdays use yyyyMM, like the person's own birthday, and "" when absent.
            String birthday = birthdayDate == null ? "" : HRDateTimeUtils.format(birthdayDate, "yyyyMM");
            familyMember.setChuShengRiQi(birthday);

            appointFamilyList.add(familyMember);
        }
        person.setJiaTingChengYuan(appointFamilyList);
    }

    /**
     * 人员-任职经历-list
     *
     * @param personId 人员索引
     * @return
     */
    private static List<Map<String, String>> getEmpPosOrgRelInfo(long personId) {
        // Returns null, not an empty list, when nothing is found; getEmpPosOrg checks for both.
        List<Map<String, Object>> empPosList = AppointExternalService.getEmpPosOrgInfo(personId);
        if (CollectionUtils.isEmpty(empPosList)) {
            return null;
        }
        List<Map<String, String>> list = new ArrayList<>(empPosList.size());
        for (Map<String, Object> empMap : empPosList) {
            //把数据转换为字符串存入 Map 中
            Map<String, String> map = new HashMap<>(16);
            // Every value is copied through getValue, so missing fields become "" rather than
            // null. "id" uses String.valueOf instead and becomes "null" when absent.
            map.put("startdate", (String) getValue(empMap, "startdate"));
            map.put("enddate", (String) getValue(empMap, "enddate"));
            map.put("company", (String) getValue(empMap, "company"));
            map.put("apositiontype", (String) getValue(empMap, "apositiontype"));
            map.put("postype.id", (String) getValue(empMap, "postype.id"));
            map.put("position", (String) getValue(empMap, "position"));
            map.put("job", (String) getValue(empMap, "job"));
            map.put("adminorg", (String) getValue(empMap, "adminorg"));
            map.put("stdposition", (String) getValue(empMap, "stdposition"));
            map.put("id", String.valueOf(empMap.get("id")));
            list.add(map);
        }
        return list;
    }

    /**
     * 任免记录
     *
     * @param personId 人员索引
     * @return
     */
    private static List<Map<String, String>> getAppointRemoveInfo(long personId) {
        List<Map<String, Object>> appointRemoveList = AppointExternalService.getAppointRemoveRelDyn(personId);
        if (CollectionUtils.isEmpty(appointRemoveList)) {
            return null;
        }
        List<Map<String, String>> list = new ArrayList<>(appointRemoveList.size());
        for (Map<String, Object> empMap : appointRemoveList) {
            //把数据转换为字符串存入 Map 中
            Map<String, String> map = new HashMap<>(16);
            map.put("startdate", (String) getValue(empMap, "startdate"));
            map.put("enddate", (String) getValue(empMap, "enddate"));
            map.put("company", (String) getValue(empMap, "company"));
            map.put("apositiontype", (String) getValue(empMap, "apositiontype"));
            map.put("postype.id", (String) getValue(empMap, "postype.id"));
            map.put("position", (String) getValue(empMap, "position"));
            map.put("job", (String) getValue(empMap, "job"));
            map.put("adminorg", (String) getValue(empMap, "adminorg"));
            map.put("stdposition", (String) getValue(empMap, "stdposition"));
            // Appointment rows also carry "empposrel_id", which the position-relation rows do not
            // have.
            map.put("empposrel_id", (String) getValue(empMap, "empposrel_id"));

            list.add(map);
        }
        return list;
    }

    /**
     * 工作经历
     *
     * @param personId 人员id
     * @return
     */
    private static List<Map<String, Object>> getPreWorkExp(long personId) {
        DynamicObject[] proWork = AppointExternalService.listPreWorkExp(personId);
        // A null or empty result is logged and reported as null; getPreWork treats that like an
        // empty list.
        if (Objects.isNull(proWork) || proWork.length == 0) {
            LOG.error("AppointEditorHelper getPreWorkExp empty");
            return null;
        }
        List<Map<String, Object>> list = new ArrayList<>(proWork.length);
        for (DynamicObject work : proWork) {
            //把动态对象的数据转换到 Map 中
            Map<String, Object> map = new HashMap<>(16);
            // Dates stay as raw objects here and are only stringified in getPreWork; the position
            // is taken from its localized text.
            map.put("startdate", work.get("startdate"));
            map.put("enddate", work.get("enddate"));
            map.put("company", work.getString("unitname"));
            map.put("department", work.getString("department"));
            map.put("position", work.getLocaleString("position").getLocaleValue());

            list.add(map);
        }
        return list;
    }

    /**
     * 格式化文本内容，把时间变动的格式
     *
     * @param timeStr       时间字符串
     * @param originPattern 原格式
     * @param curPattern    目标格式
     * @return
     */
    private static String getFormatTime(String timeStr, String originPattern, String curPattern) {
        // Blank input and any parse failure both return "", so callers never receive null from
        // this method.
        if (StringUtils.isBlank(timeStr)) {
            return "";
        }
        String format;
        try {
            Date date = HRDateTimeUtils.parseDate(timeStr, originPattern);
            format = HRDateTimeUtils.format(date, curPattern);
        } catch (Exception ex) {
            format = "";
            LOG.error("getFormatTime error:", ex);
        }
        return format;
    }

    /**
     * 直接获取字段字符值，当获取不到的时候设置为""
     * 将null转换为空字符串
     *
     * @param obj     datamap or DynamicObject
     * @param valName 取值字段名
     * @return
     */
    private static String getValue(Object obj, String valName) {
        // A null holder, a Map or DynamicObject without the key, or any other holder type all give
        // "". The result is never null, so callers can concatenate it directly.
        if (obj == null) {
            return "";
        }
        if (obj instanceof Map) {
            Map map = (Map) obj;
            return map.get(valName) == null ? "" : map.get(valName).toString();
        }
        if (obj instanceof DynamicObject) {
            DynamicObject dynamicObject = (DynamicObject) obj;
            return dynamicObject.get(valName) == null ? "" : dynamicObject.get(valName).toString();
        }
        return "";
    }

    /**
     * 检查字段的长度，如果超出字段长度，则记录error日志并截断
     *
     * @param str      字段
     * @param cnName   中文field
     * @param maxLength 最大长度
     * @return 字符串
     */
    private static String checkLength(String str, String cnName, int maxLength) {
        // Null and strings within the limit are returned unchanged. Longer text is logged and cut
        // to its first maxLength characters, so 20 characters with a limit of 18 keep 18.
        if (str == null || str.length() <= maxLength) {
            return str;
        }
        LOG.error("The field {0} shall not exceed {1} words.", cnName, maxLength);
        return str.substring(0, maxLength);
    }

    /**
     * 将图片转成base64字符串
     *
     * @param headSculpture
     * @return
     */
    public static String getImgBase64Str(String headSculpture) {
        LOG.info("AppointEditorHelper getImgBase64Str headInfo:{}", headSculpture);
        InputStream inputStream = null;
        byte[] data = null;
        try {
            //从图片服务读取图片流
            inputStream = FileServiceFactory.getImageFileService().getInputStream(headSculpture);
            LOG.info("getImgBase64Str inputStream: {}", inputStream);
            // 创建一个Buffer字符串
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // 开始读取
            int ch;
            // The image stream is copied one byte at a time into an in-memory buffer until end of
            // stream.
            while ((ch = inputStream.read()) != -1) {
                outputStream.write(ch);
            }
            data = outputStream.toByteArray();
            inputStream.close();
        } catch (IOException e) {
            LOG.error("AppointEditorHelper getImgBase64Str error:{}", e.getMessage());
        } finally {
            // The finally block closes the stream again whether reading succeeded or failed; close
            // errors are only logged.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LOG.error("AppointEditorHelper inputStream.close() error:{}", e.getMessage());
                }
            }
        }

        // If reading failed, data is still null, the encode call throws, the exception is logged
        // and "" is returned. The full Base64 text is also written to the info log.
        String rlt = "";
        try {
            rlt = new String(Base64.getEncoder().encode(data), "UTF-8");
        } catch (Exception e) {
            LOG.error("AppointEditorHelper getImgBase64Str UnsupportedEncodingException:{}", e.getMessage());
        }
        LOG.info("AppointEditorHelper getImgBase64Str:{}", rlt);
        return rlt;
    }

    /**
     * 组装扩展插件生成简历所需的数据
     *
     * @param personId
     */
    private static Map<String, Object> generateInfo(long personId) {
        // The plugin input holds raw query results under "emp", "edu" and "pre"; "pre" is an array
        // of DynamicObject, not a list.
        Map<String, Object> info = new HashMap<>(16);
        List<Map<String, Object>> empPosList = AppointExternalService.getEmpPosOrgInfo(personId);
        List<Map<String, Object>> eduInfoList = AppointExternalService.getEducationalInfo(personId);
        DynamicObject[] proWork = AppointExternalService.listPreWorkExp(personId);
        info.put("emp", empPosList);
        info.put("edu", eduInfoList);
        info.put("pre", proWork);
        return info;
    }

    /**
     * 获取当前日期生效并且任现职务为主管的的数据，如果同一时期有多条，单位+部门+岗位进行合并
     *
     * @param personId 人员id
     * @return
     */
    public static Map<String, Map<String, String>> getCurPosition(long personId) {
        //Map<单位, Map<部门, 岗位>>
        //组织+岗位，若是同一组织，则同一行中显示不同岗位
        //若多组织，则另起一行，同理在同一行中显示不同岗位
        Map<String, Map<String, String>> nameMap = Maps.newHashMapWithExpectedSize(16);
        // Reads through listEmpPosOrgRel; a null result leaves the map empty, and
        // castNameMap2String then yields an empty current position.
        List<Map<String, String>> list = getEmpPosOrgRelInfoByPid(personId);
        if (!Objects.isNull(list)) {
            List<Map<String, String>> sortedList = list.stream()
                    .sorted(Comparator.comparing(sList -> sList.get("startdate")))
                    .collect(Collectors.toList());

            // Rows are visited in start-date text order, so positions under one organization are
            // joined in that order.
            for (Map<String, String> map : sortedList) {
                //仅取主管岗位且结束日期晚于当前时间的任职
                String postType = (String) map.get("postype.id");
                String company = (String) map.get("company");
                String adminOrg = (String) map.get("adminorg");
                String endDate = (String) map.get("enddate");
                Date endTime = null;
                try {
                    // End dates are parsed as "yyyy-MM-dd HH:mm:ss.S". An empty or differently
                    // shaped string fails to parse, leaves endTime null, and the row is skipped.
                    endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").parse(endDate);
                } catch (ParseException ex) {
                    LOG.error("AppointEditorHelper.getCurPosition", ex);
                }
                Date nowDate = new Date();
                // Only rows with post type "1010" whose end is strictly after the current time are
                // kept; an end exactly equal to now is dropped.
                if (!"1010".equals(postType) || Objects.isNull(endTime) || endTime == null ||
                        endTime.getTime() <= nowDate.getTime()) {
                    continue;
                }
                String positionType = (String) map.get("apositiontype");
                String curPosition;
                if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                    curPosition = (String) map.get("position");
                } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                    curPosition = (String) map.get("job");
                } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                    curPosition = (String) map.get("stdposition");
                } else {
                    curPosition = "";
                }
                // Rows are grouped by company and then by administrative organization.
                putNameMap(nameMap, company, adminOrg, curPosition);
            }
        }
        return nameMap;
    }


    /**
     * Adds one position under a company and organization. A repeated pair appends with "、", so (C,
     * D, "P1") followed by (C, D, "P2") gives {C={D="P1、P2"}}. An empty stored value is
     * overwritten rather than joined.
     */
    public static void putNameMap(Map<String, Map<String, String>> nameMap, String company, String org, String position) {
        Map<String, String> orgMap = nameMap.get(company);
        if (orgMap == null) {
            orgMap = Maps.newHashMapWithExpectedSize(16);
        }
        String pos = orgMap.get(org);
        if (HRStringUtils.isEmpty(pos)) {
            orgMap.put(org, position);
        } else {
            orgMap.put(org, pos + "、" + position);
        }
        nameMap.put(company, orgMap);
    }


    /**
     * 主管信息按照样例排列
     *
     * @param nameMap 主管信息map
     * @return
     */
    private static String castNameMap2String(Map<String, Map<String, String>> nameMap) {
        // Each company prints its name followed by organization-plus-position pairs separated by
        // "、", and companies are separated by "，" with the final mark removed. {C={D1="P1",
        // D2="P2"}} gives "CD1P1、D2P2", in HashMap iteration order. Organizations whose position
        // is empty are left out.
        StringBuilder stringBuilder = new StringBuilder();
        nameMap.forEach((company, adminOrgMap) -> {
            if (HRStringUtils.isNotEmpty(company)) {
                stringBuilder.append(company);
            }
            StringBuilder positionSB = new StringBuilder();
            if (adminOrgMap != null) {
                adminOrgMap.forEach((adminorg, position) -> {
                    if (HRStringUtils.isNotEmpty(position)) {
                        if (HRStringUtils.isNotEmpty(adminorg)) {
                            positionSB.append(adminorg);
                        }
                        if (HRStringUtils.isNotEmpty(position)) {
                            positionSB.append(position);
                        }
                        positionSB.append("、");
                    }
                });
            }
            // Cutting before the last "、" removes the separator left after the final organization
            // of this company.
            stringBuilder.append(HRStringUtils.substringBeforeLast(positionSB.toString(), "、")).append("，");
        });
        return HRStringUtils.substringBeforeLast(stringBuilder.toString(), "，");
    }

    /**
     * 任职经历
     *
     * @param personId
     * @return
     */
    private static List<Map<String, String>> getEmpPosOrgRelInfoByPid(long personId) {
        List<Map<String, Object>> empPosList = AppointExternalService.listEmpPosOrgRel(personId);
        if (CollectionUtils.isEmpty(empPosList)) {
            return null;
        }
        List<Map<String, String>> list = new ArrayList<>(empPosList.size());
        for (Map<String, Object> empMap : empPosList) {
            //把数据转换为字符串存入 Map 中
            Map<String, String> map = new HashMap<>(16);
            map.put("startdate", (String) getValue(empMap, "startdate"));
            map.put("enddate", (String) getValue(empMap, "enddate"));
            map.put("company", (String) getValue(empMap, "company"));
            map.put("apositiontype", (String) getValue(empMap, "apositiontype"));
            // This source names the column "postype_id", but the value is stored under
            // "postype.id", the key getCurPosition reads.
            map.put("postype.id", (String) getValue(empMap, "postype_id"));
            map.put("position", (String) getValue(empMap, "position"));
            map.put("job", (String) getValue(empMap, "job"));
            map.put("adminorg", (String) getValue(empMap, "adminorg"));
            map.put("stdposition", (String) getValue(empMap, "stdposition"));
            list.add(map);
        }
        return list;
    }


    /**
     * 判断人在干部档案
     *
     * @param personId
     * @param employeeId
     * @param personInfo
     * @return
     */
    private static boolean isCadreFile(Long personId, Long employeeId, Map<String, Object> personInfo) {
        //人员基本信息
        Map<String, Object> personInfoMap = AppointExternalService.getPersonInfo(personId);
        // Defaults to true: a null basic-info map, a source other than "1" or a blank person index
        // id all count as having a cadre file. Only source "1" with an index id asks
        // isHaveCadreFile.
        if (personInfoMap != null) {
            //数据来源
            String resource = (String) getValue(personInfo, "resource");
            if (HRStringUtils.equals("1", resource)) {
                //人员索引id
                String personPidStr = (String) getValue(personInfoMap, "personindexid");
                if (!HRStringUtils.isBlank(personPidStr)) {
                    return AppointExternalService.isHaveCadreFile(Long.parseLong(personPidStr), employeeId);
                }
            }
        }
        return true;
    }

    /**
     * base64转InputStream流
     * @param base64
     * @return
     */
    public static InputStream base64Input(String base64) {
        InputStream inputStream = null;
        byte[] byteArr = new byte[0];
        // Invalid Base64 and null input both throw inside the try, are logged, and give a null
        // stream, so callers must handle null.
        try {
            byteArr = Base64.getDecoder().decode(base64);
            inputStream = new ByteArrayInputStream(byteArr);
        } catch (Exception exception) {
            LOG.error("base64Input error : ", exception);
        }
        return inputStream;
    }

    /**
     * 根据图片地址获取输入流
     *
     * @param pictureUrl 图片地址
     * @return 输入流
     */
    public static InputStream getInputStreamByUrl(String pictureUrl) {
        LOG.info("AppointEditorHelper getInputStreamByUrl:{}",pictureUrl);
        String imgUrl;
        // Values starting with "http", including "https", are used unchanged; anything else is
        // treated as a stored path and expanded by HRImageUrlUtil.
        if (pictureUrl.startsWith("http")) {
            imgUrl = pictureUrl;
        } else {
            imgUrl = HRImageUrlUtil.getImageFullUrl(pictureUrl);
        }
        InputStream inputStream = null;
        try {
            // Any failure, from a malformed URL to a refused connection, is logged and yields
            // null. A returned stream is open, and the caller must close it.
            URL url = new URL(imgUrl);
            URLConnection connection = url.openConnection();
            inputStream = connection.getInputStream();
        } catch (Exception exception) {
            LOG.error("getInputStreamByUrl error: ", exception);
        }
        return inputStream;
    }

}
