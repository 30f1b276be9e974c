/*
 * Renders a dispatch-notice rich-text template. It first turns each appointment or removal record
 * into an HTML paragraph, then fills the template's brace placeholders. parseMessage joins those
 * paragraphs and stores them in labelVariableMap under "appandreminfo" before doing any
 * substitution. Fixed copy is read from dynObjColl by row position (rows 2 to 7). Extra elements
 * come from an ITempManageService plugin, and getMatcherObj lists the placeholders inside inserted
 * copy so they can be resolved from bizParam.
 */
package kd.sihc.soebs.business.domain.tempmanage.impl;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soecadm.extpoint.ITempManageService;
import kd.sdk.sihc.soecadm.extpoint.impl.TempManageServiceImpl;
import kd.sihc.soebs.business.application.service.tempmanage.ITempManageParser;
import kd.sihc.soebs.common.constants.MsgSceneFieldConstants;

/**
 * @Description 通知单服务实现类
 */
public class DispatchManageImpl implements ITempManageParser, MsgSceneFieldConstants {

    private static Log LOG = LogFactory.getLog(DispatchManageImpl.class);

    /**
     * A placeholder is written {label}, where label is a labelVariableMap value and its key names
     * the field in a record or in bizParam. Labels and keys go into regular expressions as they
     * are. Values taken from data pass through Matcher.quoteReplacement, so '$' or '\' in them
     * stay literal. bizParam must hold an "appreminfo" list.
     */
    @Override
    public String parseMessage(String parseRichTextContent, Map<String, Object> bizParam, Map<String, String> labelVariableMap,DynamicObjectCollection dynObjColl) {
        List<Map<String, String>> appRemInfoList = (List<Map<String, String>>) bizParam.get("appreminfo");
        StringBuilder stringBuilder=new StringBuilder();

        for (int i = 0; i < appRemInfoList.size(); i++) {
            String appRemType=appRemInfoList.get(i).get("appremtype");
            String posType=appRemInfoList.get(i).get("postype");

            stringBuilder.append("<p>");
            // Type "1" with post type "1010" takes row 4, "2"/"1010" row 5, "1"/"1020" row 6 and
            // "2"/"1020" row 7. Any other pair, including missing fields, falls back to row 4.
            String appRemText = "";

            // 按任免类型和岗位类型选取对应的文案
            if("1".equals(appRemType)&&"1010".equals(posType)){
                appRemText = dynObjColl.get(4).getString("copywriting");
            }else if("2".equals(appRemType)&&"1010".equals(posType)){
                appRemText = dynObjColl.get(5).getString("copywriting");
            }else if("1".equals(appRemType)&&"1020".equals(posType)){
                appRemText = dynObjColl.get(6).getString("copywriting");
            }else if("2".equals(appRemType)&&"1020".equals(posType)){
                appRemText = dynObjColl.get(7).getString("copywriting");
            }else {
                appRemText = dynObjColl.get(4).getString("copywriting");
            }
            // Only the last record's sentence is ended with a Chinese full stop. Earlier records
            // keep their own punctuation and whitespace.
            if(i==appRemInfoList.size()-1){
                //如果是最后一条大任免信息，将结尾标点改为中文句号
                String trimmedInput =appRemText.trim();
                if(trimmedInput.length()>0){
                    char lastChar=trimmedInput.charAt(trimmedInput.length()-1);
                    // Example: trimmed copy "…{岗位}，" ends in '，', which is not a letter, digit or
                    // '}', so that comma is replaced by "。". Copy ending in "{岗位}" gets "。"
                    // appended to the untrimmed text. Blank copy is left unchanged.
                    if((!Character.isLetterOrDigit(lastChar)&&lastChar!='}')){
                        appRemText=trimmedInput.substring(0,trimmedInput.length()-1)+"。";
                    }else {
                        appRemText+="。";
                    }
                }
            }

            // Placeholders are filled after the punctuation step, so the last-character check sees
            // the raw "}" rather than the substituted value. A label whose key is absent from the
            // record keeps its {label} text for the later passes.
            for (Map.Entry<String, String> entry : labelVariableMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                // 如果 key 存在于当前任免信息中，替换文案中的标签
                Object o=appRemInfoList.get(i).get(key);
                if (o == null) {
                    continue;
                }
                appRemText = appRemText.replaceAll("\\{" + value + "}", Matcher.quoteReplacement(o.toString()));
            }
            stringBuilder.append(appRemText);
            stringBuilder.append("</p>");
        }
        // This entry is written before the empty-template check, so the caller's map gains it even
        // when null is returned.
        labelVariableMap.put("appandreminfo",stringBuilder.toString());


        if (HRStringUtils.isEmpty(parseRichTextContent)) {
            return null;
        }
        LOG.info("TemManage.parseMessage.parseRichTextContent:{}", parseRichTextContent);
        LOG.info("TemManage.parseMessage.picpath:{}", labelVariableMap.get("backgroundimage"));
        LOG.info("TemManage.parseMessage.picpathurl:{}", HRImageUrlUtil.getImageFullUrl(labelVariableMap.get("backgroundimage")));

        // The fixed localized labels are resolved first: the background image becomes its full
        // URL, and two labels take the copy of rows 2 and 3.
        parseRichTextContent = parseRichTextContent.replaceAll("\\{" + ResManager.loadKDString("背景图片", "DispatchManageImpl_0",
                "sihc-soebs-business", new Object[0]) + "}",
                HRImageUrlUtil.getImageFullUrl(labelVariableMap.get("backgroundimage")));
        parseRichTextContent = parseRichTextContent.replaceAll("\\{" + ResManager.loadKDString("主办单位", "DispatchManageImpl_1",
                "sihc-soebs-business", new Object[0]) + "}",
                dynObjColl.get(2).getString("copywriting"));
        parseRichTextContent = parseRichTextContent.replaceAll("\\{" + ResManager.loadKDString("正文第一句话", "DispatchManageImpl_2",
                "sihc-soebs-business", new Object[0]) + "}",
                dynObjColl.get(3).getString("copywriting"));
        parseRichTextContent = parseRichTextContent.replaceAll("\\{" + ResManager.loadKDString("任免信息", "DispatchManageImpl_3",
                "sihc-soebs-business", new Object[0]) + "}",
                Matcher.quoteReplacement(labelVariableMap.get("appandreminfo")));
        // TempManageServiceImpl is passed as the default implementation. Of the returned list,
        // only the first map is read, and each of its keys names an "element" value in dynObjColl.
        HRPluginProxy<ITempManageService> proxy = HRPlugInProxyFactory.create(
                new TempManageServiceImpl(),
                ITempManageService.class,
                "kd.sdk.sihc.soecadm.extpoint.ITempManageService",
                null);
        List<Map<String, String>> lists = proxy.callReplaceIfPresent(plugin -> {
            if (plugin != null) {
                return plugin.addElementAndParams();
            } else {
                return null;
            }
        });
        // Each key is matched to the first row whose "element" equals it. That row's copy replaces
        // {key}, and the placeholders inside that copy are resolved at once. A key with no
        // matching row is skipped.
        if(!lists.isEmpty()&&!lists.get(0).isEmpty()){
            Map<String, String> stringStringMap = lists.get(0);
            for (Map.Entry<String, String> stringEntry : stringStringMap.entrySet()) {
                String key = stringEntry.getKey();
                Optional<DynamicObject> first = dynObjColl.stream().filter(dy -> {
                    return dy.getString("element").equals(key);
                }).findFirst();
                if(first.isPresent()){
                    String dyString = first.get().getString("copywriting");
                    parseRichTextContent = parseRichTextContent.replaceAll("\\{" + key + "}",
                            dyString);
                    List<String> matcherObj = getMatcherObj(dyString);
                    if(!matcherObj.isEmpty()){
                        for (String matchString : matcherObj) {
                            // A name found in the copy is a label, so it is mapped back to the
                            // first labelVariableMap key with that value. Example: copy "{单位}"
                            // gives ["单位"]; an entry k→"单位" makes bizParam.get(k) fill it, or ""
                            // when bizParam lacks k.
                            Optional<String> optional = labelVariableMap.entrySet().stream().filter(labelEntry -> {
                                return labelEntry.getValue().equals(matchString);
                            }).map(Map.Entry::getKey).findFirst();
                            if(optional.isPresent()){
                                parseRichTextContent = parseRichTextContent.replaceAll("\\{" + matchString + "}",
                                        Matcher.quoteReplacement(bizParam.getOrDefault(optional.get(), "").toString()));
                            }
                        }
                    }
                }

            }
        }
        // In this final pass, each label whose key has a non-null bizParam value is replaced.
        // Labels with null values stay as literal {label} text.
        for (Map.Entry<String, String> entry : labelVariableMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // 如果 key 存在于业务参数中，替换内容中的标签
            Object o=bizParam.get(key);
            if (o == null) {
                continue;
            }
            parseRichTextContent = parseRichTextContent.replaceAll("\\{" + value + "}", Matcher.quoteReplacement(o.toString()));
        }
        // Example: "<table x>…</table>" becomes "<p><table x>…</table></p>".
        parseRichTextContent = parseRichTextContent.replaceAll("<table", "<p><table");
        parseRichTextContent = parseRichTextContent.replaceAll("</table>", "</table></p>");
        return parseRichTextContent;
    }

    /**
     * Uses a non-greedy match, so "a{X}b{Y}" yields [X, Y] rather than one span "X}b{Y".
     * Duplicates are kept in order, and input without braces yields an empty list.
     */
    public List<String> getMatcherObj(String input){
        List<String> matcherObjs = Lists.newArrayListWithCapacity(16);
        // 定义正则表达式模式
        Pattern pattern = Pattern.compile("\\{(.*?)\\}");
        // 创建 Matcher 对象
        Matcher matcher = pattern.matcher(input);
        // 循环查找所有匹配项
        while (matcher.find()) {
            // 提取匹配的变量名
            String variable = matcher.group(1);
            matcherObjs.add(variable);
        }
        return matcherObjs;
    }
}
