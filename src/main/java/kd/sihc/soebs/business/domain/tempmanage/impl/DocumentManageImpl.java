/*
 * Fills a document template's placeholders straight from labelVariableMap. Here each map key is
 * the placeholder name and its value is the replacement text, the reverse of the dispatch and
 * publicity renderers. The background image and the "appandreminfo" block are substituted under
 * their localized labels first.
 */
package kd.sihc.soebs.business.domain.tempmanage.impl;

import java.util.Map;
import java.util.regex.Matcher;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.service.tempmanage.ITempManageParser;

/**
 * @Description 公文模板服务实现类
 */
public class DocumentManageImpl implements ITempManageParser {

    private static Log LOG = LogFactory.getLog(DocumentManageImpl.class);

    @Override
    public String parseMessage(String parseRichTextContent, Map<String, Object> bizParam, Map<String, String> labelVariableMap,
                               DynamicObjectCollection dynObjColl) {

        // 模板内容为空时直接返回
        if (HRStringUtils.isEmpty(parseRichTextContent)) {
            return null;
        }

        // The background image and the record block are substituted only when the map carries
        // them. Their localized labels share resource keys with the dispatch renderer.
        if(labelVariableMap.get("backgroundimage") != null) {
            parseRichTextContent = parseRichTextContent.replaceAll("\\{" + ResManager.loadKDString("背景图片", "DispatchManageImpl_0",
                            "sihc-soebs-business", new Object[0]) + "}",
                    HRImageUrlUtil.getImageFullUrl(labelVariableMap.get("backgroundimage")));
        }

        if(labelVariableMap.get("appandreminfo") != null) {
            parseRichTextContent = parseRichTextContent.replaceAll("\\{" + ResManager.loadKDString("任免信息", "DispatchManageImpl_3",
                            "sihc-soebs-business", new Object[0]) + "}",
                    Matcher.quoteReplacement(labelVariableMap.get("appandreminfo")));
        }

        // Example: entry "部门"→"A$1" turns "{部门}" into "A$1", because quoteReplacement keeps '$'
        // literal. Null values are skipped, so their {key} stays in the output.
        for (Map.Entry<String, String> entry : labelVariableMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // 用标签值替换内容中对应的标签
            if (value == null) {
                continue;
            }
            parseRichTextContent = parseRichTextContent.replaceAll("\\{" + key + "}", Matcher.quoteReplacement(value));
        }
        // Each table is wrapped in its own paragraph.
        parseRichTextContent = parseRichTextContent.replaceAll("<table", "<p><table");
        parseRichTextContent = parseRichTextContent.replaceAll("</table>", "</table></p>");
        return parseRichTextContent;
    }
}
