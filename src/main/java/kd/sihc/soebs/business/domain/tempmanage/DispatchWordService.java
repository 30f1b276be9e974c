/*
 * Builds the three styled text blocks of a dispatch Word document from a template-management
 * record and the caller's parameters. generateWordNeedMap loads the record named by
 * "partemmanage". It builds one map from variable field names to display names, made of four fixed
 * outside fields plus the use scene's template variables. It passes that map and the record's
 * entry rows to parseMessage, which picks a body template for each appointment row and fills its
 * "{display name}" placeholders. Entry rows are read by fixed position: rows 2 and 3 give the
 * organizer text and first sentence, and rows 4 to 7 give the body variants.
 */
package kd.sihc.soebs.business.domain.tempmanage;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.business.queryservice.TempManageQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public class DispatchWordService {
    private final static Log LOG = LogFactory.getLog(DispatchWordService.class);
    /**
     * Static and shared, so it is fetched once, when the class loads.
     */
    private static final TempManageQueryService tempManageQueryService = ServiceFactory.getService(TempManageQueryService.class);


    /**
     * Returns null when the record is missing or has no entry rows. The "partemmanage" value must
     * be present, and its string form must parse as a long, or Long.valueOf throws.
     */
    public List<WordDownParam> generateWordNeedMap(Map<String, Object> customParams) {

        Long temManageId = Long.valueOf(customParams.get("partemmanage").toString());
        // Filled first with the four outside fields and then with the scene variables, so a scene
        // variable with the same field name replaces the outside field's display name.
        Map<String, String> map = Maps.newHashMapWithExpectedSize(16);
        DynamicObject dynamicObject = tempManageQueryService.queryTemManageInfo(temManageId);
        if (HRObjectUtils.isEmpty(dynamicObject)) {
            return null;
        }

        DynamicObjectCollection dynObjColl = dynamicObject.getDynamicObjectCollection("entryentity");
        if (dynObjColl.isEmpty()) {
            return null;
        }
        // The use scene id decides which template variables constructLabelVariablesMap loads.
        Long useSceneId = dynamicObject.getDynamicObject("usescene").getLong("id");

        // 0、构建外部信息
        getOutMesFieldMap(map);
        // 1、启用的变量，用于正则替换，避免一些没有的变量没有被替换，导致带括号等等的符号仍然存在导致模板错误
        // 构建变量Map,key为变量fieldName,value为变量名称
        Map<String, String> LABEL_VARIABLE_MAP = constructLabelVariablesMap(useSceneId, map);

        // 2、主办单位
        WordDownParam orgCopyWriting = new WordDownParam("主办单位", ((DynamicObject)dynObjColl.get(2)).getString("copywriting"), "1");
        orgCopyWriting.setFontSize(16);
        orgCopyWriting.setFontFamily("仿宋");
        // 3、正文第一句
        WordDownParam firstCopyWriting = new WordDownParam("正文第一句话",((DynamicObject)dynObjColl.get(3)).getString("copywriting"),"1");
        firstCopyWriting.setFontSize(16);
        firstCopyWriting.setFontFamily("仿宋");

        // 4、正文
        WordDownParam wordDownParam = new WordDownParam("正文", parseMessage(customParams, LABEL_VARIABLE_MAP,dynObjColl), "1");
        // The body content is the list of per-row texts from parseMessage, one entry per
        // appointment row, not a single joined string.
        wordDownParam.setFontSize(16);
        wordDownParam.setFontFamily("仿宋");

        // The list order is fixed: organizer, first sentence, body, all with font size 16 and the
        // same font family.
        return Lists.newArrayList(orgCopyWriting,firstCopyWriting,wordDownParam);
    }


    /**
     * Writes into the map it is given and returns that same instance, keyed by each variable's
     * field name with its display name as value.
     */
    private Map<String, String> constructLabelVariablesMap(Long useSceneId, Map<String, String> map) {
        DynamicObject[] tempVariables = tempManageQueryService.getTempVariables(useSceneId);
        for (DynamicObject tempVariable : tempVariables) {
            map.put(tempVariable.getString("fieldname"), tempVariable.getString("name"));
        }
        return map;
    }

    /**
     * These four keys are later looked up in each "appreminfo" row, the same as scene variables,
     * and their display names become placeholders.
     */
    private void getOutMesFieldMap(Map<String, String> map) {
        map.put("dispbatchnumber", "发文文号");
        map.put("dispbatchtitle","发文标题");
        map.put("dispbatchorg","落款单位");
        map.put("dispbatchdate","落款日期");
    }

    /**
     * 解析word内容
     *
     * @param bizParam            业务数据
     * @param labelVariableMap    环境变量
     * @param dynObjColl          模板分录
     * @return List<String>    每条任免信息替换变量后的正文
     */
    public List<String> parseMessage(Map<String, Object> bizParam, Map<String, String> labelVariableMap, DynamicObjectCollection dynObjColl) {
        // "appreminfo" is expected to be a list of string maps. An empty list gives an empty
        // result.
        List<Map<String, String>> appRemInfoList = (List<Map<String, String>>)bizParam.get("appreminfo");
        List<String> result = Lists.newArrayListWithCapacity(appRemInfoList.size());
        // 根据 类型+ 考核对象 获取正文模板
        //appremtype = 2 and postype = 1020  任免
        //appremtype = 2 and postype = 1010  免
        //appremtype = 1 and postype = 1020  任
        // 输入有 postype 和  appremtype
        for(int i = 0; i < appRemInfoList.size(); ++i) {
            String appRemText;
            String appRemType = appRemInfoList.get(i).get("appremtype");
            String posType = appRemInfoList.get(i).get("postype");
            // Example: appremtype "2" with postype "1010" uses row 5, "1" with "1020" uses row 6,
            // and "2" with "1020" uses row 7. Any other pair, including missing values, falls to
            // row 4.
            if("2".equals(appRemType) && "1010".equals(posType)){
                //免
                appRemText = dynObjColl.get(5).getString("copywriting");
            }else if("1".equals(appRemType) && "1020".equals(posType)){
                //任
                appRemText = dynObjColl.get(6).getString("copywriting");
            }else if("2".equals(appRemType) && "1020".equals(posType)){
                //任免
                appRemText = dynObjColl.get(7).getString("copywriting");
            }else{
                appRemText = dynObjColl.get(4).getString("copywriting");
            }
            // 最后一条的末尾统一以句号结束
            if (i == appRemInfoList.size()-1) {
                // Only the last row is changed. If the trimmed text ends in a character that is
                // not a letter, digit or '}', that character is replaced by a full-width period;
                // otherwise a period is appended. Example: "text;" becomes "text。" and "...{x}"
                // becomes "...{x}。". This runs before placeholder replacement, so the closing
                // brace of a trailing placeholder is still there to test. Blank text is left as it
                // is.
                String trimmedInput = appRemText.trim();
                // 检查字符串长度是否大于0，以避免IndexOutOfBoundsException
                if (trimmedInput.length() > 0) {
                    // 获取字符串的最后一个字符
                    char lastChar = trimmedInput.charAt(trimmedInput.length() - 1);
                    // 检查最后一个字符是否是标点符号
                    if (!Character.isLetterOrDigit(lastChar) && lastChar != '}') {
                        // 如果是标点符号，移除最后一个字符
                        appRemText = trimmedInput.substring(0, trimmedInput.length() - 1) + "。";
                    } else {
                        // 如果不是标点符号，在字符串右侧添加一个句号
                        appRemText= appRemText + "。";
                    }
                }
            }
            // Placeholders use the display name ("{value}"), while the row is read by the field
            // name (key). A missing value becomes an empty string, so the placeholder is removed
            // instead of left in the text. quoteReplacement keeps any '$' or '\' in the value
            // literal.
            for (Map.Entry<String, String> entry : labelVariableMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                Object object = appRemInfoList.get(i).get(key);
                if (object == null) {
                    object = "";
                }
                // 替换正文中该变量的全部占位符
                appRemText = appRemText.replaceAll("\\{" + value + "}", Matcher.quoteReplacement(object.toString()));
            }
            // One filled text per row, in row order.
            result.add(appRemText);
        }
        return result;
    }
}
