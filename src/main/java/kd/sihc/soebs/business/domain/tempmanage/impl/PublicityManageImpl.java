/*
 * Renders a publicity template by building two HTML blocks and storing them in labelVariableMap:
 * the person block from bizParam's "accperinfo" under "comperinfo", and, when "accinfo" is
 * present, a contact block under "accinfoflag". Both entries are written before the empty-template
 * check, so the caller's map changes even when null is returned. An IPublicituManageService plugin
 * may supply the person block; otherwise generateHtmlString builds it. The template's {label}
 * placeholders are then filled from these blocks and from bizParam.
 */
package kd.sihc.soebs.business.domain.tempmanage.impl;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soecadm.extpoint.IPublicituManageService;
import kd.sdk.sihc.soecadm.extpoint.impl.PublicituManageServiceImpl;
import kd.sihc.soebs.business.application.service.tempmanage.ITempManageParser;
import kd.sihc.soebs.common.constants.MsgSceneFieldConstants;

/**
 * @Description 公示模板服务实现类
 */
public class PublicityManageImpl implements ITempManageParser, MsgSceneFieldConstants {

    private static Log LOG = LogFactory.getLog(PublicityManageImpl.class);


    /**
     * Unlike the dispatch renderer, values are skipped whenever HRObjectUtils.isEmpty holds rather
     * than only when null, so empty values leave their placeholder untouched.
     */
    @Override
    public String parseMessage(String parseRichTextContent, Map<String, Object> bizParam, Map<String, String> labelVariableMap,DynamicObjectCollection dynObjColl) {
        List<Map<String, String>> accPerInfoList = (List<Map<String, String>>) bizParam.get("accperinfo");
        HRPluginProxy<IPublicituManageService> proxy = HRPlugInProxyFactory.create(
                new PublicituManageServiceImpl(),
                IPublicituManageService.class,
                "kd.sdk.sihc.soecadm.extpoint.IPublicituManageService#generatePublicituString",
                null);
        // The plugin receives the raw person list. A non-empty first string from it replaces the
        // default person block entirely.
        List<String> lists = proxy.callReplaceIfPresent(plugin -> {
            if (plugin != null) {
                return plugin.generatePublicituString(accPerInfoList);
            } else {
                return null;
            }
        });
        if(!lists.isEmpty() && HRStringUtils.isNotEmpty(lists.get(0))){
            labelVariableMap.put("comperinfo",lists.get(0));
        }else {
            String accPer = generateHtmlString(labelVariableMap, accPerInfoList);
            labelVariableMap.put("comperinfo",accPer);
        }

        // Without "accinfo", no "accinfoflag" entry is written, and {受理信息} is later replaced by an
        // empty string.
        if (bizParam.get("accinfo") != null) {
            List<Map<String, String>> accInfoList = (List<Map<String, String>>) bizParam.get("accinfo");
            StringBuilder accBuilder=new StringBuilder();

            for (int i = 0; i < accInfoList.size(); i++) {

                // Each record yields four "label：{label}<br/>" lines, for department, person,
                // phone and email. Records are appended with no separator, so two records give
                // eight lines.
                String accPerText = ResManager.loadKDString("受理部门","PublicityManageImpl_0","sihc-soebs-business", new Object[0]) + "：{"+ ResManager.loadKDString("受理部门","PublicityManageImpl_0","sihc-soebs-business", new Object[0]) + "}<br/>"
                        + ResManager.loadKDString("受理人","PublicityManageImpl_1","sihc-soebs-business", new Object[0]) + "：{" + ResManager.loadKDString("受理人","PublicityManageImpl_1","sihc-soebs-business", new Object[0]) + "}<br/>"
                        + ResManager.loadKDString("受理电话","PublicityManageImpl_2","sihc-soebs-business", new Object[0]) + "：{" + ResManager.loadKDString("受理电话","PublicityManageImpl_2","sihc-soebs-business", new Object[0]) + "}<br/>"
                        + ResManager.loadKDString("受理邮箱","PublicityManageImpl_3","sihc-soebs-business", new Object[0]) + "：{" + ResManager.loadKDString("受理邮箱","PublicityManageImpl_3","sihc-soebs-business", new Object[0]) + "}<br/>";

                for (Map.Entry<String, String> accEntry : labelVariableMap.entrySet()) {
                    String key = accEntry.getKey();
                    String value = accEntry.getValue();

                    // 如果 key 存在于当前受理信息中，替换文案中的标签
                    Object o=accInfoList.get(i).get(key);
                    // An empty record value leaves its {label} in the text, where the bizParam
                    // pass below can still fill it.
                    if (HRObjectUtils.isEmpty(o) ) {
                        continue;
                    }
                    accPerText = accPerText.replaceAll("\\{" + value + "}", Matcher.quoteReplacement(o.toString()));
                }
                accBuilder.append(accPerText);
            }
            labelVariableMap.put("accinfoflag",accBuilder.toString());
        }

        if (HRStringUtils.isEmpty(parseRichTextContent)) {
            return null;
        }

        // comperinfo is set on both branches above, so this replacement has text to insert.
        parseRichTextContent = parseRichTextContent.replaceAll("\\{" + ResManager.loadKDString("公示人员信息", "PublicityManageImpl_4",
                        "sihc-soebs-business", new Object[0]) + "}",
                Matcher.quoteReplacement(labelVariableMap.get("comperinfo")));

        parseRichTextContent = parseRichTextContent.replaceAll("\\{" + ResManager.loadKDString("受理信息", "PublicityManageImpl_5",
                        "sihc-soebs-business", new Object[0]) + "}",
                labelVariableMap.get("accinfoflag")!=null?Matcher.quoteReplacement(labelVariableMap.get("accinfoflag")):"");

        // This is the final pass: labels still present after the block substitutions take the
        // bizParam value under their key.
        for (Map.Entry<String, String> entry : labelVariableMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // 如果 key 存在于业务参数中，替换内容中的标签
            Object o=bizParam.get(key);
            if (HRObjectUtils.isEmpty(o) ) {
                continue;
            }
            parseRichTextContent = parseRichTextContent.replaceAll("\\{" + value + "}", Matcher.quoteReplacement(o.toString()));
        }
        // Example: "<table>…</table>" becomes "<p><table>…</table></p>".
        parseRichTextContent = parseRichTextContent.replaceAll("<table", "<p><table");
        parseRichTextContent = parseRichTextContent.replaceAll("</table>", "</table></p>");
        return parseRichTextContent;
    }

    /**
     * Builds one <p> per person from a fixed localized sentence of {label} slots: name, gender,
     * birth month, ethnicity, political status, highest education, work start date, current post
     * and proposed post. For an entry k→"姓名", {姓名} takes the person's value under k, and labels
     * without a value stay as placeholders. An empty list gives an empty string.
     */
    private String generateHtmlString(Map<String, String> labelVariableMap, List<Map<String, String>> accPerInfoList) {
        StringBuilder accPerBuilder=new StringBuilder();

        for (int i = 0; i < accPerInfoList.size(); i++) {
            accPerBuilder.append("<p>");
            String accPerText = "{"+ResManager.loadKDString("姓名","PublicityManageImpl_6","sihc-soebs-business", new Object[0]) + "}，{" + ResManager.loadKDString("性别","PublicityManageImpl_7","sihc-soebs-business", new Object[0]) + "}，{"
                    + ResManager.loadKDString("出生年月","PublicityManageImpl_8","sihc-soebs-business", new Object[0]) + "}"+ ResManager.loadKDString("出生","PublicityManageImpl_9","sihc-soebs-business", new Object[0]) + "，{" + ResManager.loadKDString("民族","PublicityManageImpl_10","sihc-soebs-business", new Object[0])
                    + "}，{" + ResManager.loadKDString("政治面貌","PublicityManageImpl_11","sihc-soebs-business", new Object[0]) + "}，{" + ResManager.loadKDString("最高学历","PublicityManageImpl_12","sihc-soebs-business", new Object[0]) + "}"+ ResManager.loadKDString("学历","PublicityManageImpl_13","sihc-soebs-business", new Object[0])
                    + "，{" + ResManager.loadKDString("参加工作日期","PublicityManageImpl_14","sihc-soebs-business", new Object[0]) + "}"+ ResManager.loadKDString("参加工作","PublicityManageImpl_15","sihc-soebs-business", new Object[0]) + "，"+ResManager.loadKDString("现任","PublicityManageImpl_16","sihc-soebs-business", new Object[0])+"{" + ResManager.loadKDString("现任岗位","PublicityManageImpl_17","sihc-soebs-business", new Object[0])
                    + "}，"+ResManager.loadKDString("拟任","PublicityManageImpl_18","sihc-soebs-business", new Object[0])+"{" + ResManager.loadKDString("拟任岗位","PublicityManageImpl_19","sihc-soebs-business", new Object[0]) + "}。";

            for (Map.Entry<String, String> accPerEntry : labelVariableMap.entrySet()) {
                String key = accPerEntry.getKey();
                String value = accPerEntry.getValue();

                // 如果 key 存在于当前公示人员信息中，替换文案中的标签
                Object o=accPerInfoList.get(i).get(key);
                if (HRObjectUtils.isEmpty(o) ) {
                    continue;
                }
                accPerText = accPerText.replaceAll("\\{" + value + "}", Matcher.quoteReplacement(o.toString()));
            }
            accPerBuilder.append(accPerText);
            accPerBuilder.append("</p>");
        }
        return accPerBuilder.toString();
    }
}
