/*
 * Checks both forms of PermValidateUtils.validateHandle on an existing cadre file. Called with an
 * app id, it returns a result whose isSuccess is true. Called with a FormView, it returns true and
 * records no operation result, but when 999L is added it returns false and the first result lists
 * one successful id.
 */
package kd.sihc.soebs.business.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.sihc.soebs.business.StoreTestBase;

class PermValidateUtilsTest extends StoreTestBase {

    @Test
    @DisplayName("G14.2 validate an operation's permission; the view shows a failure")
    void validate() {
        Object id = row("soebs_cadrefile", "name", "x").getPkValue();
        assertTrue(PermValidateUtils.validateHandle("soebs", "audit", "soebs_cadrefile", new Object[] {id}).isSuccess());
        FormShowParameter parameter = new FormShowParameter();
        parameter.setAppId("soebs");
        FormView view = new FormView(parameter, null);
        assertTrue(PermValidateUtils.validateHandle(view, "audit", "soebs_cadrefile", new Object[] {id}));
        assertTrue(view.getOperationResults().isEmpty());
        assertFalse(PermValidateUtils.validateHandle(view, "audit", "soebs_cadrefile", new Object[] {id, 999L}));
        assertEquals(1, view.getOperationResults().get(0).getSuccessPkIds().size());
    }
}
