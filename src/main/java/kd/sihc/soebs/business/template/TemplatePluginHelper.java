/*
 * Builds keyword mapping parameters from template variables and Word keywords and writes them into
 * the varmap_entryentity grid of a form. The converters turn a list or map of template variables
 * into KeyWordMappingEntryParam objects with commonVarId 1 or 0. createEntryEntity then fills one
 * grid row per parameter and colours some word cells red, and handleTemplateVar re-keys a template
 * map into the "${...}" form.
 */
package kd.sihc.soebs.business.template;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.IFormView;
import kd.bos.form.control.AbstractGrid;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.entity.KeyWordMappingEntryParam;

public class TemplatePluginHelper {

    /**
     * Existing rows are always deleted first, so a null or empty list leaves the grid empty.
     */
    public static void createEntryEntity(IFormView view, List<KeyWordMappingEntryParam> keyWordMappingEntryParams) {
        view.getModel().deleteEntryData("varmap_entryentity");
        if (!CollectionUtils.isEmpty(keyWordMappingEntryParams)) {
            IDataModel model = view.getModel();
            List<Integer> rowList = new ArrayList<>(10);
            // The returned indexes follow the parameter list order, which lets the same loop index
            // pick both the parameter and its new row.
            int[] rows = model.batchCreateNewEntryRow("varmap_entryentity", keyWordMappingEntryParams.size());
            for (int index = 0; index < keyWordMappingEntryParams.size(); index++) {
                KeyWordMappingEntryParam keyWordMappingEntryParam = keyWordMappingEntryParams.get(index);
                int row = rows[index];
                model.setValue("wordvar", keyWordMappingEntryParam.getWordField(), row);
                String wordVar = keyWordMappingEntryParam.getLang();
                model.setValue("templatevar", wordVar, row);
                Long commonVarId = keyWordMappingEntryParam.getCommonVarId();
                // Parameters marked 1 get nomatch set to "1"; the others with a non-empty template
                // variable have their list position queued for red text in the wordvar column.
                if (commonVarId == 1) {
                    model.setValue("nomatch", "1", row);
                } else {
                    if (HRStringUtils.isNotEmpty(wordVar)) {
                        rowList.add(index);
                    }
                }
            }
            if (rowList.size() > 0) {
                AbstractGrid grid = (AbstractGrid) view.getControl("varmap_entryentity");
                List<CellStyle> csList = new ArrayList<>(rowList.size());
                for (Integer index : rowList) {
                    CellStyle cs = new CellStyle();
                    cs.setForeColor("#ff0000");
                    cs.setFieldKey("wordvar");
                    cs.setRow(index);
                    csList.add(cs);
                }
                grid.setCellStyle(csList);
            }
        }
    }

    /**
     * Returns null for a null or empty list; otherwise each word becomes a parameter with lang set
     * to the word, commonVarId 0 and no word field, in list order.
     */
    public static List<KeyWordMappingEntryParam> template2KeyWordMappingEntryParams(List<String> wordList) {
        if (wordList == null || wordList.size() == 0) {
            return null;
        }
        List<KeyWordMappingEntryParam> keyWordMappingEntryParams = Lists.newArrayListWithExpectedSize(wordList.size());
        wordList.forEach(word -> {
            KeyWordMappingEntryParam keyWordMappingEntryParam = new KeyWordMappingEntryParam();
            keyWordMappingEntryParam.setLang(word);
            keyWordMappingEntryParam.setCommonVarId(0L);
            keyWordMappingEntryParams.add(keyWordMappingEntryParam);
        });
        return keyWordMappingEntryParams;
    }

    /**
     * Returns null for a null or empty map. With a null wordKeyList only the map values are
     * converted, through template2KeyWordMappingEntryParams. Otherwise each entry keeps its value
     * as lang; a key found in wordKeyList becomes the word field with commonVarId 1, and any other
     * key gets the localized no-match message with commonVarId 0, in the map's iteration order.
     */
    public static List<KeyWordMappingEntryParam> keyWordAndTemplate2KeyWordMappingEntryParams(Map<String, String> templateMap, List<String> wordKeyList) {
        if (templateMap == null || templateMap.size() == 0) {
            return null;
        }
        if (wordKeyList == null) {
            List<String> templateList = new ArrayList<>(templateMap.values());
            return template2KeyWordMappingEntryParams(templateList);
        }
        List<KeyWordMappingEntryParam> keyWordMappingEntryParams = Lists.newArrayListWithExpectedSize(templateMap.size());
        templateMap.forEach((key, value) -> {
            KeyWordMappingEntryParam keyWordMappingEntryParam = new KeyWordMappingEntryParam();
            keyWordMappingEntryParam.setLang(value);
            if (wordKeyList.contains(key)) {
                keyWordMappingEntryParam.setWordField(key);
                keyWordMappingEntryParam.setCommonVarId(1L);
            } else {
                keyWordMappingEntryParam.setWordField(ResManager.loadKDString("无匹配值，请调整附件", "TemplatePluginHelper_0", "sihc-soebs-business", new Object[0]));
                keyWordMappingEntryParam.setCommonVarId(0L);
            }
            keyWordMappingEntryParams.add(keyWordMappingEntryParam);
        });
        return keyWordMappingEntryParams;
    }

    /**
     * Returns null for a null or empty map. Each entry is inverted, dropping the value's first
     * character and wrapping the rest in "${" and "}", so {"k1"="#name"} gives {"${name}"="k1"}.
     * Values must be non-empty, since substring(1) throws on an empty string, and values that
     * reduce to the same key keep only the last key put.
     */
    public static Map<String, String> handleTemplateVar(Map<String, String> templateMap) {
        if (templateMap == null || templateMap.size() == 0) {
            return null;
        }
        Map<String, String> map = new HashMap<>(templateMap.size());
        templateMap.forEach((key, value) -> {
            String var = value.substring(1);
            map.put("${" + var + "}", key);
        });
        return map;
    }
}
