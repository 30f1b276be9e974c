/*
 * Tests a form plugin base class by replaying its operation events directly. A subclass supplies
 * the entity, the "audit" operation and the selected ids for a permission check, and names "save"
 * as the operation to run afterwards. open attaches the plugin to a FormView that holds one data
 * row. click fires the host's before and after events for one fixed button. The tests then read
 * from the view which operations were invoked and which results were shown, while varying the app
 * id, the selected ids and the ignorePerm custom parameter.
 */
package kd.sihc.soebs.business.form;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.DefaultEntityOperate;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.mvc.form.FormView;
import kd.sihc.soebs.business.StoreTestBase;
import kd.sihc.soebs.business.form.events.BeforeCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.PreAfterDoOperationEventArgs;

class SoeAbstractFormPluginTest extends StoreTestBase {
    /**
     * Key of the button that click simulates; both event args get it, so the before and after
     * events describe the same operation.
     */
    static final String BUTTON = "donothing_audit";

    /** A host's form plugin: checks "audit" on the selected files, then runs "save". */
    static class Plugin extends SoeAbstractFormPlugin {
        /**
         * Selection that beforeCheckAuthor reports; open fills it from its varargs, so an empty
         * array means nothing is selected.
         */
        Object[] ids;
        /**
         * Keeps the result passed to doRemoveFailRow so a test can read which ids passed the
         * check; it stays null if the hook is never called.
         */
        OperationResult failRows;

        @Override
        public void beforeCheckAuthor(BeforeCheckAuthorEventArgs args) {
            args.setEntityNumber("soebs_cadrefile");
            args.setOperationKey("audit");
            args.setIds(ids);
        }

        @Override
        public void preAfterDoOperation(PreAfterDoOperationEventArgs args) {
            // Replaces the operation run after the check with "save", which is what the tests
            // expect among the view's invoked operations.
            args.setOperationKey("save");
        }

        @Override
        public void doRemoveFailRow(OperationResult result, AfterDoOperationEventArgs args) {
            failRows = result;
        }
    }

    static Plugin open(String appId, DynamicObject data, Object... ids) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setAppId(appId);
        Plugin plugin = new Plugin();
        // The ids are set on the plugin here and are what beforeCheckAuthor later hands to the
        // check.
        plugin.ids = ids;
        plugin.setView(new FormView(parameter, data));
        return plugin;
    }

    /** The host runs the button's operation between the two events, unless cancelled. */
    static boolean click(Plugin plugin) {
        // Each click builds a fresh operation and event pair, so a cancel from an earlier click
        // cannot carry over.
        DefaultEntityOperate operate = new DefaultEntityOperate(BUTTON);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        plugin.beforeDoOperation(before);
        // As in the host, the after event fires only when the before event was not cancelled, and
        // it always reports success for the button's own operation.
        if (!before.isCancel()) {
            OperationResult done = new OperationResult();
            done.setSuccess(true);
            plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, BUTTON, done));
        }
        // True means the plugin cancelled the click, which the tests read as a failed check.
        return before.isCancel();
    }

    static FormView view(Plugin plugin) {
        // The cast holds because open always attaches a FormView.
        return (FormView) plugin.getView();
    }

    @Test
    @DisplayName("G14.1 check permission through the app, then run the business operation")
    void checkThenRun() {
        DynamicObject file = row("soebs_cadrefile", "name", "old");
        // The name is changed after the row is stored, so finding "new" in the store afterwards
        // shows that the plugin's save wrote the view's data.
        file.set("name", "new");
        Plugin plugin = open("soebs", file, file.getPkValue());
        assertFalse(click(plugin));
        assertEquals("[save]", view(plugin).getInvokedOperations().toString());
        assertEquals("new", rows("soebs_cadrefile").get(0).getString("name"));
    }

    @Test
    @DisplayName("G14.1 a partly failed check runs the business operation after removing the failed rows")
    void checkPartlyFails() {
        DynamicObject file = row("soebs_cadrefile", "name", "x");
        // 999L matches no stored row, so the check passes for the file's key only. doRemoveFailRow
        // then receives a result that lists just that key as successful.
        Plugin plugin = open("soebs", file, file.getPkValue(), 999L);
        assertFalse(click(plugin));
        assertEquals("[" + file.getPkValue() + "]", plugin.failRows.getSuccessPkIds().toString());
        assertEquals("[save]", view(plugin).getInvokedOperations().toString());
    }

    @Test
    @DisplayName("G14.1 a failed check cancels the operation and shows the result")
    void checkFails() {
        // With a null app id and only an unknown id, the click is cancelled, one failed result is
        // shown and no operation is invoked.
        Plugin plugin = open(null, row("soebs_cadrefile", "name", "x"), 999L);
        assertTrue(click(plugin));
        assertFalse(view(plugin).getOperationResults().get(0).isSuccess());
        assertTrue(view(plugin).getInvokedOperations().isEmpty());
    }

    @Test
    @DisplayName("G14.1 check skipped: ignorePerm runs the business operation, no selection runs nothing")
    void checkSkipped() {
        Plugin plugin = open(null, row("soebs_cadrefile", "name", "x"), 999L);
        // ignorePerm "1" on the show parameter skips the check, so save runs even for the unknown
        // id.
        plugin.getView().getFormShowParameter().setCustomParam("ignorePerm", "1");
        assertFalse(click(plugin));
        assertEquals("[save]", view(plugin).getInvokedOperations().toString());
        // No ids at all: the click is not cancelled, yet nothing is invoked.
        plugin = open(null, row("soebs_cadrefile", "name", "y"));
        assertFalse(click(plugin));
        assertTrue(view(plugin).getInvokedOperations().isEmpty());
    }
}
