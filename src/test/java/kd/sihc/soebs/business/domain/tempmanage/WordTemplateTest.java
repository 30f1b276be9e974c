/*
 * Tests template variable listing, standard print-template lookup, dispatch Word parameters and
 * the preset-attachment upgrade, all against rows seeded through StoreTestBase.
 * getBizTemplateVarByType maps each variable name to "$" plus the name. The scenario code decides
 * where the names come from: template elements adjusted by customer rows ("1"), use-scene fields
 * ("2"), print-meta controls ("4") or a CV variable entry ("5"). dispatchTemplate and person build
 * the template and per-person maps that generateWordNeedMap reads.
 */
package kd.sihc.soebs.business.domain.tempmanage;

import static kd.sihc.soebs.business.application.service.cadrecv.CadreCVWordTest.resource;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.business.StoreTestBase;
import kd.sihc.soebs.common.enums.BizScenarioEnum;

class WordTemplateTest extends StoreTestBase {

    /** Saves a row of the entity with an entry whose rows hold field = each value. */
    static DynamicObject withEntry(String entity, String entry, String field, Object... values) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject obj = helper.generateEmptyDynamicObject();
        for (Object value : values) {
            obj.getDynamicObjectCollection(entry).addNew().set(field, value);
        }
        // Returns the saved object, so callers can pass its id on or change it and save it again.
        return helper.saveOne(obj);
    }

    @Test
    @DisplayName("G8.4 list template variables per scenario, with customer include/exclude")
    void templateVars() {
        WordFileTemplateDomainService service = new WordFileTemplateDomainService();
        // One of the three element rows is empty, and the expected map has two entries, so empty
        // names are not listed.
        DynamicObject tem = withEntry("soebs_temmanage", "entryentity", "element", "发文标题", "主办单位", "");
        Map<String, String> dispatch = service.getBizTemplateVarByType("1", tem.getLong("id"));
        assertEquals(2, dispatch.size());
        assertEquals("$主办单位", dispatch.get("主办单位"));
        // The customer row holds only a scenario code and no template id. It adds 落款日期 through its
        // include entry and removes 发文标题 through its exclude entry, which leaves 主办单位 and 落款日期.
        DynamicObject cus = withEntry("soebs_wordfiletempcus", "entryentity_include", "varinclude", "落款日期");
        cus.set("bizscenario", "1");
        cus.getDynamicObjectCollection("entryentity_exclude").addNew().set("varexclude", "发文标题");
        // bizscenario and the exclude row were set after withEntry saved the row, so it has to be
        // saved again.
        new HRBaseServiceHelper("soebs_wordfiletempcus").saveOne(cus);
        assertEquals(new HashMap<String, String>() {{ put("主办单位", "$主办单位"); put("落款日期", "$落款日期"); }},
                service.getBizTemplateVarByType("1", tem.getLong("id")));

        // The scene gets the fixed id 1010. Scenario "2" is called with a null id, yet only this
        // scene's field is listed and the field of the 其他 scene is not.
        DynamicObject scene = row("soebs_msgusescene", "id", 1010L, "name", "公示");
        row("soebs_msgscenefield", "usescene", scene, "name", "姓名");
        row("soebs_msgscenefield", "usescene", row("soebs_msgusescene", "name", "其他"), "name", "其他变量");
        assertEquals(Collections.singletonMap("姓名", "$姓名"), service.getBizTemplateVarByType("2", null));

        DynamicObject var = withEntry("soebs_cadreresumevar", "entryentity", "varname", "干部姓名");
        assertEquals(Collections.singletonMap("干部姓名", "$干部姓名"), service.getBizTemplateVarByType("5", var.getLong("id")));

        HRBaseServiceHelper meta = new HRBaseServiceHelper("bos_print_meta");
        DynamicObject print = meta.generateEmptyDynamicObject();
        // Each array is {type, viewtext, bindtext}. Only two of the four controls give a variable,
        // and 职务 comes from a bind text, so both text columns are read. The plain 固定 text does not
        // count as a variable.
        for (String[] c : new String[][]{{"Text", "=$姓名", ""}, {"Text", "", "=$职务"}, {"Text", "固定", ""}, {"Image", "=$照片", ""}}) {
            DynamicObject control = print.getDynamicObjectCollection("controls").addNew();
            control.set("type", c[0]);
            control.set("viewtext", c[1]);
            control.set("bindtext", c[2]);
            control.set("page", 1);
        }
        // For this scenario the id is passed as a String; the other scenarios pass a Long.
        String printId = meta.saveOne(print).getString("id");
        Map<String, String> std = service.getBizTemplateVarByType("4", printId);
        assertEquals(2, std.size());
        assertEquals("$职务", std.get("职务"));
        // Scenario "3" with id 0 gives an empty map.
        assertTrue(service.getBizTemplateVarByType("3", 0L).isEmpty());
    }

    @Test
    @DisplayName("G8.5 find the standard-form print templates and their Word templates")
    void stdTemplates() {
        // getStdEnumPrintTplIds returns the ids of print metas whose bizappid is in the list, in
        // the order they were stored, skipping the one marked other.
        DynamicObject p1 = row("bos_print_meta", "bizappid", "soebs");
        row("bos_print_meta", "bizappid", "other");
        DynamicObject p3 = row("bos_print_meta", "bizappid", "soecadm");
        assertEquals(Arrays.asList(p1.getString("id"), p3.getString("id")),
                new WordFileTemplateDomainService().getStdEnumPrintTplIds(Arrays.asList("soebs", "soecadm")));
        // Of the three Word templates, only the enabled scenario-4 one bound to a given print id
        // is loaded. The disabled one on p3 and the scenario-3 one on p1 are left out.
        DynamicObject tpl = row("soebs_wordfiletemplate", "bizscenario", "4", "bosprinttemplate", p1, "enable", "1");
        row("soebs_wordfiletemplate", "bizscenario", "4", "bosprinttemplate", p3, "enable", "0");
        row("soebs_wordfiletemplate", "bizscenario", "3", "bosprinttemplate", p1, "enable", "1");
        WordFileTmpRepository repository = WordFileTmpRepository.getInstance();
        DynamicObject[] found = repository.loadForStdTpls(Arrays.asList(p1.getLong("id"), p3.getLong("id")));
        assertEquals(1, found.length);
        assertEquals(tpl.getLong("id"), found[0].getLong("id"));
        // queryExist, loadSingle and queryOne all find the same stored template by its id.
        assertTrue(repository.queryExist(new kd.bos.orm.query.QFilter("id", "=", tpl.getLong("id"))));
        assertEquals("4", repository.loadSingle(tpl.getLong("id")).getString("bizscenario"));
        assertNotNull(repository.queryOne(tpl.getLong("id")));
    }

    /** soebs_temmanage with 8 copywriting rows and a use scene with variables name → 姓名, position → 职务. */
    static DynamicObject dispatchTemplate(String... copywriting) {
        // The scene maps the field names name and position to the display names 姓名 and 职务, which
        // the copywriting placeholders use.
        DynamicObject scene = row("soebs_msgusescene", "name", "通知");
        row("soebs_msgscenefield", "usescene", scene, "fieldname", "name", "name", "姓名", "number", "1");
        row("soebs_msgscenefield", "usescene", scene, "fieldname", "position", "name", "职务", "number", "2");
        // The cast makes each string its own varargs element.
        DynamicObject tem = withEntry("soebs_temmanage", "entryentity", "copywriting", (Object[]) copywriting);
        tem.set("usescene", scene);
        tem.set("enable", "1");
        return new HRBaseServiceHelper("soebs_temmanage").saveOne(tem);
    }

    static Map<String, String> person(String type, String posType, String name, String position) {
        Map<String, String> map = new HashMap<>();
        map.put("appremtype", type);
        map.put("postype", posType);
        map.put("name", name);
        map.put("position", position);
        return map;
    }

    @Test
    @DisplayName("G8.6 build the dispatch Word parameters; a last text ending in a variable is still filled")
    void dispatchWord() {
        // Rows 2 and 3 give the host unit and the first sentence; rows 4 to 7 are per-person
        // texts. Appointment type 2 with postype 1010 picks row 5 and type 2 with 1020 picks row
        // 7. The last person's text ends in 。: row 7 ends in a placeholder, so 。 is appended after
        // the filled value.
        DynamicObject tem = dispatchTemplate("", "", "组织部", "经研究决定：", "任命{姓名}为{职务}；", "免去{姓名}的{职务}职务；",
                "任命{姓名}为{职务}；", "{姓名}任{职务}");
        Map<String, Object> custom = new HashMap<>();
        custom.put("partemmanage", tem.getLong("id"));
        custom.put("appreminfo", Arrays.asList(person("2", "1010", "张三", "经理"), person("2", "1020", "李四", "主任")));
        List<WordDownParam> params = new DispatchWordService().generateWordNeedMap(custom);
        // The first three parameters are the host unit, the first sentence and the body list.
        assertEquals(Arrays.asList("主办单位", "正文第一句话", "正文"), Arrays.asList(params.get(0).getKey(), params.get(1).getKey(), params.get(2).getKey()));
        assertEquals("组织部", params.get(0).getValue());
        assertEquals("经研究决定：", params.get(1).getValue());
        assertEquals(Arrays.asList("免去张三的经理职务；", "李四任主任。"), params.get(2).getValue());
        // Only the body list is checked for size 16 and 仿宋 here.
        assertEquals(16, params.get(2).getFontSize());
        assertEquals("仿宋", params.get(2).getFontFamily());
        custom.put("appreminfo", Collections.singletonList(person("1", "1020", "王五", "科长")));
        // With one person of type 1 and postype 1020, that person is also the last, so the
        // trailing ； of the 任命 text becomes 。.
        assertEquals(Collections.singletonList("任命王五为科长。"), new DispatchWordService().generateWordNeedMap(custom).get(2).getValue());
        // a template without copywriting rows, or a missing one, gives nothing
        custom.put("partemmanage", dispatchTemplate().getLong("id"));
        // A template saved with no copywriting rows gives null, and so does the id 424242, which
        // was never stored.
        assertNull(new DispatchWordService().generateWordNeedMap(custom));
        custom.put("partemmanage", 424242L);
        assertNull(new DispatchWordService().generateWordNeedMap(custom));
    }

    /**
     * Index i pairs each attachment id with finterid and resource number 1020 + 10 * i, for
     * example i = 2 gives 1040.
     */
    static final long[] PRESET_ATTACHMENTS = {1909585428617495552L, 1909580307607115776L, 1909469016565510144L,
            1909515252458876928L, 1908894569093792768L, 2021185628670008320L, 2031106554660421632L,
            2021186368268409856L, 2021187063499463680L, 2021204807846469632L};

    @Test
    @DisplayName("G8.10 upgrade the preset Word-template attachments from the resources")
    void presetUpgrade() throws Exception {
        WortFileTemplateAttachmentUpdateService service = new WortFileTemplateAttachmentUpdateService();
        // This first call runs before any attachment row exists, so the test also needs it to
        // finish without error when there is nothing to upgrade.
        service.sysPresetAttachmentUpdate();
        for (int i = 0; i < PRESET_ATTACHMENTS.length; i++) {
            // Each preset row starts with a path in the old layout.
            row("bos_attachment", "id", PRESET_ATTACHMENTS[i], "finterid", String.valueOf(1020 + 10 * i),
                    "fbilltype", "soebs_wordfiletemplate", "ffileid", "/tenant_devbjhr_dev/1163947567701032960/202310/soebs/x.docx");
        }
        // This row is not in the preset list; the final check finds its path unchanged.
        row("bos_attachment", "id", 1909585428617495553L, "finterid", "1020", "ffileid", "/tenant_devbjhr_dev/1163947567701032960/old");
        // Before the second run, preset index 1 is given another path, which the loop below
        // expects to find untouched.
        DynamicObject done = rows("bos_attachment", new kd.bos.orm.query.QFilter("id", "=", PRESET_ATTACHMENTS[1])).get(0);
        done.set("ffileid", "t/a/202401/soebs/1030.docx");
        new HRBaseServiceHelper("bos_attachment").saveOne(done);
        service.sysPresetAttachmentUpdate();

        RequestContext ctx = RequestContext.get();
        // The expected path holds the month of the test run in yyyyMM form.
        String month = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMM"));
        for (int i = 0; i < PRESET_ATTACHMENTS.length; i++) {
            DynamicObject att = rows("bos_attachment", new kd.bos.orm.query.QFilter("id", "=", PRESET_ATTACHMENTS[i])).get(0);
            String path = att.getString("ffileid");
            assertEquals("soebs_wordfiletemplate", att.getString("fbilltype"));
            if (i == 1) {
                assertEquals("t/a/202401/soebs/1030.docx", path);
                continue;
            }
            String resource = "soebs/soebs_wordfiletemplate/" + (1020 + 10 * i) + ".docx";
            assertTrue(path.startsWith(String.join("/", ctx.getTenantId(), ctx.getAccountId(), month,
                    "soebs/soebs_wordfiletemplate", resource)), path);
            // The stored bytes must equal the resource file and open as a docx with at least one
            // paragraph.
            try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(path)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                for (int b; (b = in.read()) >= 0; ) {
                    bytes.write(b);
                }
                assertArrayEquals(resource(1020 + 10 * i), bytes.toByteArray());
                assertFalse(new XWPFDocument(new java.io.ByteArrayInputStream(bytes.toByteArray())).getParagraphs().isEmpty());
            }
        }
        assertTrue(rows("bos_attachment", new kd.bos.orm.query.QFilter("id", "=", 1909585428617495553L)).get(0)
                .getString("ffileid").contains("tenant_devbjhr_dev"));
    }
}
