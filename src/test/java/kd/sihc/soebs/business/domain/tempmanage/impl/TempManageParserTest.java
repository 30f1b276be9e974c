/*
 * Tests the parseMessage implementations that fill {label} placeholders in rich text. The dispatch
 * variant builds one paragraph per person from copywriting rows, and the publicity variant builds
 * a person summary and an acceptance block. Both store their generated block in the labels map
 * under appandreminfo or comperinfo, which the tests then read. The document variant takes those
 * blocks from labels. In these tests an empty or null text gives null, a bare table is wrapped in
 * a paragraph, and values with $ or \ are inserted as they are.
 */
package kd.sihc.soebs.business.domain.tempmanage.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.sihc.soebs.business.StoreTestBase;

class TempManageParserTest extends StoreTestBase {

    /**
     * The rows belong to a new soebs_temmanage object that is never saved; parseMessage takes the
     * collection directly.
     */
    static DynamicObjectCollection entries(String... copywriting) {
        DynamicObjectCollection rows = new HRBaseServiceHelper("soebs_temmanage").generateEmptyDynamicObject()
                .getDynamicObjectCollection("entryentity");
        for (String text : copywriting) {
            rows.addNew().set("copywriting", text);
        }
        return rows;
    }

    /**
     * Maps field keys to display names. backgroundimage holds an image path, which {背景图片} turns
     * into HRImageUrlUtil.getImageFullUrl of that path.
     */
    static Map<String, String> labels() {
        Map<String, String> labels = new HashMap<>();
        labels.put("name", "姓名");
        labels.put("position", "职务");
        labels.put("backgroundimage", "img/bg.png");
        return labels;
    }

    /**
     * Takes keys and values in turn; an odd count makes kv[i + 1] run past the end.
     */
    static Map<String, String> info(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    @DisplayName("G8.7 render an appointment notice with one paragraph per person")
    void notice() {
        // Type 1 with postype 1010 picks row 4, giving 任命张三为经理；. Type 2 with postype 1020 picks
        // row 7, whose trailing ， becomes 。 because it is the last person.
        DynamicObjectCollection rows = entries("", "", "组织部", "经研究决定：", "任命{姓名}为{职务}；", "免去{姓名}的{职务}职务；",
                "聘任{姓名}为{职务}；", "{姓名}任{职务}，");
        Map<String, Object> biz = new HashMap<>();
        biz.put("appreminfo", Arrays.asList(info("appremtype", "1", "postype", "1010", "name", "张三", "position", "经理"),
                info("appremtype", "2", "postype", "1020", "name", "李四", "position", "主任")));
        // This name fills the {姓名} that stands outside the person list, so it becomes 全体.
        biz.put("name", "全体");
        Map<String, String> labels = labels();
        // {主办单位} and {正文第一句话} come from copywriting rows 2 and 3, {任免信息} from the person block,
        // and the bare table is wrapped in <p>.
        String html = new DispatchManageImpl().parseMessage("<img src=\"{背景图片}\"/><p>{主办单位}</p><p>{正文第一句话}</p>{任免信息}"
                + "<table></table>{姓名}", biz, labels, rows);
        String persons = "<p>任命张三为经理；</p><p>李四任主任。</p>";
        assertEquals(persons, labels.get("appandreminfo"));
        assertEquals("<img src=\"" + HRImageUrlUtil.getImageFullUrl("img/bg.png") + "\"/><p>组织部</p><p>经研究决定：</p>" + persons
                + "<p><table></table></p>全体", html);
        Map<String, String> empty = labels();
        // The text is empty, so the result is null, yet appandreminfo is still filled in the
        // labels map.
        assertNull(new DispatchManageImpl().parseMessage("", biz, empty, rows));
        assertEquals(persons, empty.get("appandreminfo"));
        // values holding a dollar sign or a backslash are put in as they are
        biz.put("appreminfo", Collections.singletonList(info("appremtype", "1", "postype", "1010", "name", "张$1",
                "position", "经理")));
        biz.put("name", "C:\\全体");
        html = new DispatchManageImpl().parseMessage("{任免信息}{姓名}", biz, labels(), rows);
        assertEquals("<p>任命张$1为经理。</p>C:\\全体", html);
    }

    @Test
    @DisplayName("G8.8 render a publicity text with the person table and acceptance info")
    void publicity() {
        Map<String, Object> biz = new HashMap<>();
        // The summary sentence joins the person's nine fields in a fixed order, with 出生, 学历 and
        // 参加工作 after their values.
        biz.put("accperinfo", Collections.singletonList(info("name", "张三", "gender", "男", "birth", "1980.01",
                "folk", "汉族", "political", "中共党员", "education", "大学", "workdate", "2002.07", "curpos", "研发部副经理",
                "topos", "研发部经理")));
        biz.put("accinfo", Collections.singletonList(info("accdept", "组织部", "accperson", "王五")));
        biz.put("position", "经理");
        Map<String, String> labels = labels();
        // Only department and person have values. The phone and e-mail lines keep their {受理电话} and
        // {受理邮箱} placeholders as literal text.
        labels.putAll(info("accdept", "受理部门", "accperson", "受理人", "gender", "性别", "birth", "出生年月", "folk", "民族",
                "political", "政治面貌", "education", "最高学历", "workdate", "参加工作日期", "curpos", "现任岗位", "topos", "拟任岗位"));
        // The publicity variant needs no copywriting rows, so null is passed.
        String html = new PublicityManageImpl().parseMessage("{公示人员信息}<p>{受理信息}</p>{职务}", biz, labels, null);
        assertEquals("<p>张三，男，1980.01出生，汉族，中共党员，大学学历，2002.07参加工作，现任研发部副经理，拟任研发部经理。</p>",
                labels.get("comperinfo"));
        assertEquals("受理部门：组织部<br/>受理人：王五<br/>受理电话：{受理电话}<br/>受理邮箱：{受理邮箱}<br/>", labels.get("accinfoflag"));
        assertEquals(labels.get("comperinfo") + "<p>" + labels.get("accinfoflag") + "</p>经理", html);
        // The values with $ and \ check literal insertion in all three blocks.
        biz.put("accperinfo", Collections.singletonList(info("name", "张$1")));
        biz.put("accinfo", Collections.singletonList(info("accperson", "王\\五")));
        biz.put("position", "$经理");
        html = new PublicityManageImpl().parseMessage("{公示人员信息}{受理信息}{职务}", biz, labels, null);
        assertTrue(html.startsWith("<p>张$1，") && html.contains("受理人：王\\五<br/>") && html.endsWith("$经理"), html);
        // no persons: the own text is empty; no rich text: null
        biz.put("accperinfo", Collections.emptyList());
        // An empty person list sets comperinfo to "", and the null text still makes the result
        // null.
        assertNull(new PublicityManageImpl().parseMessage(null, biz, labels, null));
        assertEquals("", labels.get("comperinfo"));
    }

    @Test
    @DisplayName("G8.9 render an official document")
    void document() {
        // The document variant takes appandreminfo and dispbatchnumber from labels; biz is an
        // empty map.
        Map<String, String> labels = labels();
        labels.put("appandreminfo", "<p>任命张三</p>");
        labels.put("dispbatchnumber", "发〔2024〕1号");
        // {dispbatchnumber} is filled by its key itself, and the table is again wrapped in <p>.
        String html = new DocumentManageImpl().parseMessage("<img src=\"{背景图片}\"/>{dispbatchnumber}{任免信息}<table></table>",
                new HashMap<>(), labels, null);
        assertEquals("<img src=\"" + HRImageUrlUtil.getImageFullUrl("img/bg.png") + "\"/>发〔2024〕1号<p>任命张三</p><p><table></table></p>", html);
        assertNull(new DocumentManageImpl().parseMessage("", new HashMap<>(), labels, null));
        // The batch number holds both $1 and a backslash and must come out unchanged.
        labels.put("dispbatchnumber", "发$1\\号");
        assertEquals("发$1\\号", new DocumentManageImpl().parseMessage("{dispbatchnumber}", new HashMap<>(), labels, null));
    }
}
