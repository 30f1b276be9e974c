/*
 * Checks that placeholders are read from .docx templates and turned into the variable-mapping grid
 * of the Word template form. Template bytes go into the temporary file cache to get a URL that
 * KeywordMappingServiceHelper reads. handleTemplateVar and
 * keyWordAndTemplate2KeyWordMappingEntryParams then build entry params, which createEntryEntity
 * writes into a FormView's entry and grid.
 */
package kd.sihc.soebs.business.template;

import static kd.sihc.soebs.business.application.service.cadrecv.CadreCVWordTest.resource;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AbstractGrid;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.business.StoreTestBase;
import kd.sihc.soebs.business.domain.word.DownLoadWordParamService;
import kd.sihc.soebs.common.entity.KeyWordMappingEntryParam;

class TemplateVarMappingTest extends StoreTestBase {

    static String temp(byte[] docx) {
        // Stores the bytes under the name t.docx with a timeout of 60; the returned full URL is
        // what getKeyWordList takes.
        return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsFullUrl("t.docx", docx, 60);
    }

    static HashSet<String> keys(List<WordDownParam> params) {
        // A set, because only which placeholders appear matters, not their order or repeats.
        return params.stream().map(WordDownParam::getKey).collect(Collectors.toCollection(HashSet::new));
    }

    @Test
    @DisplayName("G8.2 list the placeholders of the preset CV templates; unreadable file gives none")
    void keywords() throws Exception {
        List<String> words99 = KeywordMappingServiceHelper.getKeyWordList(temp(resource(1020L)));
        // The placeholders of each preset CV template must match the keys of the matching
        // DownLoadWordParamService list exactly, 69 for the first.
        assertEquals(69, words99.size());
        assertEquals(keys(DownLoadWordParamService.getWordDown99CadreResume()), new HashSet<>(words99));
        List<String> words15 = KeywordMappingServiceHelper.getKeyWordList(temp(resource(1030L)));
        assertEquals(keys(DownLoadWordParamService.getWordDown15CadreResume()), new HashSet<>(words15));
        // Bytes that are not a .docx give an empty list rather than an exception.
        assertTrue(KeywordMappingServiceHelper.getKeyWordList(temp("not a docx".getBytes())).isEmpty());
    }

    @Test
    @DisplayName("G8.3 build the variable-mapping grid; unmatched variables are marked red")
    void mappingGrid() {
        Map<String, String> vars = new LinkedHashMap<>();
        vars.put("姓名", "$姓名");
        vars.put("单位", "$单位");
        Map<String, String> words = TemplatePluginHelper.handleTemplateVar(vars);
        // Each variable is keyed by its ${...} form and maps back to the plain name, for example
        // 姓名 becomes ${姓名} and returns 姓名.
        assertEquals("姓名", words.get("${姓名}"));
        // Only ${姓名} occurs in the Word file, so 单位 is left without a match.
        List<KeyWordMappingEntryParam> params = TemplatePluginHelper.keyWordAndTemplate2KeyWordMappingEntryParams(
                words, Collections.singletonList("${姓名}"));
        DynamicObject bill = new HRBaseServiceHelper("soebs_wordfiletemplate").generateEmptyDynamicObject();
        // A row is seeded first, so the count of 2 below shows that createEntryEntity replaces the
        // entry rows instead of appending to them.
        bill.getDynamicObjectCollection("varmap_entryentity").addNew().set("wordvar", "旧行");
        FormView view = new FormView(new FormShowParameter(), bill);
        AbstractGrid grid = new AbstractGrid("varmap_entryentity");
        view.addControl(grid);
        TemplatePluginHelper.createEntryEntity(view, params);
        DynamicObjectCollection rows = view.getModel().getEntryEntity("varmap_entryentity");
        assertEquals(2, rows.size());
        Map<String, DynamicObject> byVar = rows.stream().collect(Collectors.toMap(r -> r.getString("templatevar"), r -> r));
        // The matched 姓名 row holds ${姓名} in wordvar with nomatch 1, while 单位 gets the prompt text
        // in wordvar instead.
        assertEquals("${姓名}", byVar.get("姓名").getString("wordvar"));
        assertEquals("1", byVar.get("姓名").getString("nomatch"));
        assertEquals("无匹配值，请调整附件", byVar.get("单位").getString("wordvar"));
        CellStyle red = grid.getCellStyles().get(0);
        // Exactly one style is added, which paints the wordvar cell of the 单位 row red.
        assertEquals(1, grid.getCellStyles().size());
        assertEquals("单位", rows.get(red.getRow()).getString("templatevar"));
        assertEquals("#ff0000", red.getForeColor());
        assertEquals("wordvar", red.getFieldKey());
        // no Word keywords: every template variable becomes a row; empty inputs give null
        assertEquals(new HashSet<>(Arrays.asList("姓名", "单位")), TemplatePluginHelper.keyWordAndTemplate2KeyWordMappingEntryParams(words, null)
                .stream().map(KeyWordMappingEntryParam::getLang).collect(Collectors.toSet()));
        assertNull(TemplatePluginHelper.handleTemplateVar(Collections.emptyMap()));
        assertNull(TemplatePluginHelper.keyWordAndTemplate2KeyWordMappingEntryParams(null, null));
    }
}
