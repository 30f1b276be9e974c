/*
 * Declares one operation that turns a template's rich-text content into finished text, given
 * business parameters, a label-to-variable map and template entry rows.
 */
package kd.sihc.soebs.business.application.service.tempmanage;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 模板管理（soebs_temmanage）富文本解析：按业务参数和模板分录（element、copywriting）生成通知单/公示/公文正文
 */
public interface ITempManageParser {

    String parseMessage(String richTextContent, Map<String, Object> bizParam, Map<String, String> labelVariableMap,
                        DynamicObjectCollection entries);
}
