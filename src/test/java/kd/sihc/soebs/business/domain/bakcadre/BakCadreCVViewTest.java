/*
 * Checks how a backup-cadre list row opens a CV. A serving cadre opens the cadre résumé preview,
 * backed by a CV row created for the cadre file. A non-cadre opens the employee CV print template,
 * once one is enabled and a primary-post file exists. A missing, non-effective or exited backup
 * file gives tips instead. One list view is reused across calls, so tips and shown forms
 * accumulate and are checked by index.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import static kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataTest.J99;
import static kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataTest.seed;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.StoreTestBase;

class BakCadreCVViewTest extends StoreTestBase {

    static ListView list() {
        return new ListView(new FormShowParameter(), "soebs_bakcadrefile");
    }

    /**
     * A current, datastatus "1" backup file; status and exit date decide whether it still counts
     * as serving.
     */
    static DynamicObject bakFile(DynamicObject employee, DynamicObject person, String status, Date exit) {
        return row("soebs_bakcadrefile", "employee", employee, "person", person, "iscurrentversion", "1", "datastatus", "1",
                "businessstatus", status, "bakexitdate", exit);
    }

    @Test
    @DisplayName("G6.8 open the CV of a serving cadre from the backup-cadre list")
    void servingCadre() {
        // Reuses the CV-data seed, then makes the cadre file current and effective, linked to the
        // employee, before saving it.
        DynamicObject file = seed(J99);
        DynamicObject employee = row("hrpi_employee", "name", "E1");
        file.set("employee", employee);
        file.set("iscurrentversion", "1");
        file.set("datastatus", "1");
        file.set("businessstatus", "1");
        new HRBaseServiceHelper("soebs_cadrefile").saveOne(file);
        // This empcadre row marks the employee as a serving cadre, which selects the résumé
        // preview path.
        row("hrpi_empcadre", "employee", employee, "iscurrentversion", "1", "datastatus", "1", "businessstatus", "1");
        ListView view = list();
        BakCadreFileService.viewCadRecvHandler(view, bakFile(employee, file.getDynamicObject("person"), "1", null).getLong("id"));
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("soebs_cadresumepreview", shown.getFormId());
        assertEquals("查看履历-张三", shown.getCaption());
        DynamicObject cv = rows("soebs_cadrecv").get(0);
        // A CV row is created for the cadre file, and its id is passed to the form as pkid.
        assertEquals(file.getLong("id"), cv.getLong("cadrefileid"));
        assertEquals(cv.getLong("id"), (long) (Long) shown.getCustomParam("pkid"));
    }

    @Test
    @DisplayName("G6.8 a non-cadre opens the employee CV print template; stale, exited or unprinted files give tips")
    void otherCases() {
        DynamicObject employee = row("hrpi_employee", "name", "E2");
        DynamicObject person = row("hrpi_person", "name", "李四");
        long id = bakFile(employee, person, "1", null).getLong("id");
        ListView view = list();
        BakCadreFileService.viewCadRecvHandler(view, id);
        // With no enabled employee CV print template the first tip is about the template.
        assertEquals("没有启用的员工履历打印模板，请调整。", view.getTipNotifications().get(0));
        row("bos_print_meta", "formid", "hspm_erfilequery", "enable", "1", "number", "ER1");
        BakCadreFileService.viewCadRecvHandler(view, id);
        // With a template but no file on the person's primary post, the second tip follows.
        assertEquals("未获取到人员主任职的档案信息。", view.getTipNotifications().get(1));
        // An employee file whose post relation is primary lets the print-template form open,
        // carrying that file's id.
        DynamicObject ermanFile = row("hspm_ermanfile", "employee", employee, "empposrel", row("hrpi_empposorgrel", "isprimary", "1"),
                "iscurrentversion", "1", "datastatus", "1", "businessstatus", "1");
        BakCadreFileService.viewCadRecvHandler(view, id);
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("soebs_viewemprecvtpl", shown.getFormId());
        assertEquals("查看履历-李四", shown.getCaption());
        assertEquals(ermanFile.getLong("id"), (long) (Long) shown.getCustomParam("hspm_ermanfile"));

        // An id with no backup file gives the data-changed tip.
        BakCadreFileService.viewCadRecvHandler(view, 424242L);
        assertEquals("数据已发生变化，请刷新后重试。", view.getTipNotifications().get(2));
        BakCadreFileService.viewCadRecvHandler(view, bakFile(employee, person, "0", null).getLong("id"));
        BakCadreFileService.viewCadRecvHandler(view, bakFile(employee, person, "1", new Date(0)).getLong("id"));
        // Status "0" and a past exit date each give the same not-serving tip, and neither opens a
        // form.
        assertEquals("已不是您当前管理的在任干部。", view.getTipNotifications().get(3));
        assertEquals("已不是您当前管理的在任干部。", view.getTipNotifications().get(4));
        assertEquals(1, view.getShownForms().size());
    }
}
