/*
 * Checks the display helpers and the modify lock of BakCadreComUtils. Each test builds a FormView
 * with its own flex containers and reads back what the helpers added to them, hid in them, or
 * reported on them.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.mvc.form.FormView;
import kd.sihc.soebs.business.StoreTestBase;

class BakCadreComUtilsTest extends StoreTestBase {

    /**
     * Builds a FormView that holds one empty Container per key, so the null-value helpers have a
     * flex to add their label into or to hide.
     */
    private static FormView view(String... flexKeys) {
        FormView view = new FormView(new FormShowParameter(), null);
        for (String key : flexKeys) {
            view.addControl(new Container(key));
        }
        return view;
    }

    @Test
    @DisplayName("G16.17 research types and report checks as text, \"-\" labels for empty values or a hidden flex")
    void display() {
        // The flags select labels in argument order, and the selected labels are joined with a
        // full-width comma. When no flag is set, the result is "-".
        assertEquals("调研会议，个人档案审核", BakCadreComUtils.transResearchType(true, false, true));
        assertEquals("-", BakCadreComUtils.transResearchType(false, false, false));
        assertEquals("推荐情况，后备干部申请表", BakCadreComUtils.transReportInsp(false, true, true, false));
        assertEquals("-", BakCadreComUtils.transReportInsp(false, false, false, false));

        FormView view = view("f1", "f2", "f3", "f4", "f5");
        // The first four values are the empty forms the helper must treat as missing: null, an
        // empty string, an empty multi-basedata collection and an empty OrmLocaleValue. The fifth
        // is a real name, so it must be left alone.
        Object[] values = {null, "", new MulBasedataDynamicObjectCollection(), new OrmLocaleValue(""), "张三"};
        for (int i = 0; i < values.length; i++) {
            BakCadreComUtils.handleNullValue1(view, "f" + (i + 1), values[i]);
        }
        // Each empty value adds exactly one "-" text control, and that control's parentId is its
        // own flex. Here f1 to f4 each get one, and f5 gets none.
        for (int i = 1; i <= 4; i++) {
            List<Map<String, Object>> added = view.<Container>getControl("f" + i).getAddedControls();
            assertEquals(1, added.size());
            assertEquals("-", added.get(0).get("text"));
            assertEquals("f" + i, added.get(0).get("parentId"));
        }
        assertTrue(view.<Container>getControl("f5").getAddedControls().isEmpty());
        // handleNullValue2 reacts to a null value by hiding the flex rather than adding a label.
        BakCadreComUtils.handleNullValue2(view, "f5", null);
        assertFalse(view.getVisibles().get("f5"));
    }

    @Test
    @DisplayName("G16.17 a second page cannot take the modify lock until the first releases it")
    void modifyLock() {
        FormView first = view();
        FormView second = view();
        // The lock is keyed by id and entity. A second view asking for "100" on the same entity is
        // refused and gets one tip notification, while id "101" is free. Once the first view
        // releases its lock, the second view can take "100".
        assertTrue(BakCadreComUtils.handleRoleModifyLock("100", "soebs_bakcadrefile", first));
        assertFalse(BakCadreComUtils.handleRoleModifyLock("100", "soebs_bakcadrefile", second));
        assertEquals(1, second.getTipNotifications().size());
        assertTrue(BakCadreComUtils.handleRoleModifyLock("101", "soebs_bakcadrefile", second));
        assertTrue(BakCadreComUtils.releaseLock(first));
        assertTrue(BakCadreComUtils.handleRoleModifyLock("100", "soebs_bakcadrefile", second));
        // Releases the lock still held by the second view, so it does not carry into other tests.
        BakCadreComUtils.releaseLock(second);
    }
}
