/*
 * Drives the service that takes backup cadre files out of service through exit applications, using
 * the store that StoreTestBase provides. Before each test, seed builds one employee's file, an
 * open period for it, a pending to-do row and an exit type. The bill helper saves an exit
 * application with one entry per file, and the tests hand that bill to the service in four ways:
 * an immediate exit, a future-dated exit finished by the scheduled run, an exit by raw file ids,
 * and the save, submit and delete hooks together with form launching. Assertions read back the
 * current version of each entity through helpers shared with BakCadreFileServiceTest.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import static kd.sihc.soebs.business.domain.bakcadre.BakCadreFileServiceTest.FILE;
import static kd.sihc.soebs.business.domain.bakcadre.BakCadreFileServiceTest.createFile;
import static kd.sihc.soebs.business.domain.bakcadre.BakCadreFileServiceTest.current;
import static kd.sihc.soebs.business.domain.bakcadre.BakCadreFileServiceTest.employee;
import static kd.sihc.soebs.business.domain.bakcadre.BakCadreFileServiceTest.openPeriod;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.StoreTestBase;

class RemoveBakCadreFileServiceTest extends StoreTestBase {

    /**
     * Entity of the to-do rows. seed stores one with operatestatus "1", and every exit path is
     * expected to move it to "2".
     */
    private static final String TODO = "soebs_bakcadretodolist";
    /**
     * One day (86400000 ms) before the class loads. Because it is already in the past, the
     * scheduled query in futureDatedExit finds the file due without any waiting.
     */
    private static final Date EXIT = new Date(System.currentTimeMillis() - 86400000L);
    /**
     * Reset by seed before every test. person is the key that current() uses to find the latest
     * version of each entity.
     */
    private DynamicObject person;
    private DynamicObject file;
    private DynamicObject exitType;

    @BeforeEach
    void seed() {
        // Employee 9001 owns the file, and its person object links the file, the period and the
        // to-do.
        DynamicObject emp = employee(9001L);
        person = emp.getDynamicObject("person");
        // The bare admin org row becomes the file's organisation. openPeriod then needs the stored
        // id of the new file.
        file = createFile(emp, row("haos_adminorghr"));
        openPeriod(person, file.getLong("id"));
        row(TODO, "person", person, "operatestatus", "1");
        exitType = row("soecs_bcexittype", "name", "X");
    }

    /** An exit bill with one entry row per given file. */
    private DynamicObject bill(String status, DynamicObject... files) {
        // Every entry gets the same exit date, situation, exit type and reason, so the only
        // difference between entries is the file they point at.
        DynamicObject bill = new HRBaseServiceHelper("soebs_removebakapply").generateEmptyDynamicObject();
        bill.set("billno", "B1");
        bill.set("billstatus", status);
        for (DynamicObject f : files) {
            DynamicObject entry = bill.getDynamicObjectCollection("entryentity").addNew();
            entry.set("bakcadre", f);
            entry.set("bakexitdate", EXIT);
            entry.set("appsituation", "good");
            entry.set("exittype", exitType);
            entry.set("reason", "why");
        }
        // The object returned by saveOne carries the generated id. The tests use that id to key
        // attachment rows and to compare with removebakappid.
        return new HRBaseServiceHelper("soebs_removebakapply").saveOne(bill);
    }

    private static List<DynamicObject> entries(DynamicObject bill) {
        return bill.getDynamicObjectCollection("entryentity");
    }

    @Test
    @DisplayName("G4.4 exit by an exit application: exit version, period, record with bill attachments, to-dos")
    void removeByApplication() {
        // Loads the version named by the file's sourcevid and adds it as a second entry. The
        // single snapshot expected later shows that these two entries produce one exit.
        DynamicObject version = rows(FILE, new QFilter("id", "=", file.getLong("sourcevid"))).get(0);
        DynamicObject bill = bill("C", file, version);
        // Attachment registered under the bill's type and id on panel "attachmentpanel". The test
        // expects a copy keyed to the new record, under entity soecs_bacrecord and panel
        // "attachmentpanelap_std".
        row("bos_attachment", "fbilltype", "soebs_removebakapply", "finterid", bill.getString("id"),
                "fattachmentpanel", "attachmentpanel", "fnumber", "u1");
        RemoveBakCadreFileService.removeBakCadre(bill, entries(bill));
        DynamicObject exited = current(FILE, person);
        assertEquals("-1", exited.getString("businessstatus"));
        assertEquals(EXIT, exited.getDate("bakexitdate"));
        assertEquals("B1", exited.getString("removebakapply"));
        assertEquals(bill.getLong("id"), exited.getLong("removebakappid"));
        // The period's end date takes the exit date, and the entry's appsituation lands in the
        // first traininfo row as trainresult.
        DynamicObject period = current(BakCadreFileServiceTest.PERIOD, person);
        assertEquals(EXIT, period.getDate("ideenddate"));
        assertEquals("good", period.getDynamicObjectCollection("traininfo").get(0).getString("trainresult"));
        DynamicObject record = current(BakCadreFileServiceTest.RECORD, person);
        assertEquals("1", record.getString("recordtype"));
        assertEquals("why", record.getString("recordnote"));
        DynamicObject copied = rows("bos_attachment", new QFilter("fbilltype", "=", "soecs_bacrecord")).get(0);
        assertEquals(record.getString("id"), copied.getString("finterid"));
        assertEquals("attachmentpanelap_std", copied.getString("fattachmentpanel"));
        DynamicObject snap = rows("soebs_bakcadrefilesnap").get(0);
        assertEquals(EXIT, snap.getDate("invaliddate"));
        assertEquals(1, rows("soebs_bakcadrefilesnap").size());
        // The to-do is finished and picks up the bill number and the exit type id.
        DynamicObject todo = rows(TODO).get(0);
        assertEquals("2", todo.getString("operatestatus"));
        assertEquals("B1", todo.getString("removebakapply"));
        assertEquals(exitType.getLong("id"), todo.getLong("quittype_id"));
    }

    @Test
    @DisplayName("G4.5 future-dated exit: file marked and to-dos finished now, the scheduled run exits it")
    void futureDatedExit() {
        // User 1 gets a time zone. bakexittime is expected to be EXIT minus the gap between that
        // zone's offset and the JVM default zone's offset at EXIT. For example, with a UTC default
        // the shift is 32400000 ms, so bakexittime is nine hours before EXIT.
        row("bos_user", "id", 1L, "timezone", "Asia/Tokyo");
        DynamicObject bill = bill("C", file);
        // This step only marks the file. businessstatus becomes "1", not "-1", while the to-do is
        // already finished here.
        RemoveBakCadreFileService.futureDateHandle(entries(bill), bill);
        DynamicObject marked = current(FILE, person);
        assertEquals("1", marked.getString("businessstatus"));
        assertEquals("B1", marked.getString("removebakapply"));
        assertEquals(EXIT, marked.getDate("bakexitdate"));
        long shift = TimeZone.getTimeZone("Asia/Tokyo").getOffset(EXIT.getTime())
                - TimeZone.getDefault().getOffset(EXIT.getTime());
        assertEquals(EXIT.getTime() - shift, marked.getDate("bakexittime").getTime());
        assertEquals("2", rows(TODO).get(0).getString("operatestatus"));
        // The scheduled query is expected to return exactly this one marked file. Passing it to
        // the list overload of removeBakCadre completes the exit and clears isbakcadre.
        DynamicObject[] due = new kd.sihc.soebs.business.queryservice.BakCardRefileQueryService().queryFeatureEffect();
        assertEquals(1, due.length);
        RemoveBakCadreFileService.removeBakCadre(Arrays.asList(due));
        DynamicObject exited = current(FILE, person);
        assertEquals("-1", exited.getString("businessstatus"));
        assertEquals("0", exited.getString("isbakcadre"));
        assertEquals(EXIT, current(BakCadreFileServiceTest.PERIOD, person).getDate("ideenddate"));
        assertEquals("1", current(BakCadreFileServiceTest.RECORD, person).getString("recordtype"));
    }

    @Test
    @DisplayName("G4.5 future-dated exit by file ids: exit date and bill id on the file, to-dos finished")
    void futureDatedExitByIds() {
        // This overload takes the exit date, bill id 77, exit type and situation directly instead
        // of a bill. Here bakexittime is expected to equal EXIT with no zone shift.
        RemoveBakCadreFileService.futureDateHandle(Collections.singletonList(file.getLong("id")), EXIT, 77L,
                exitType, "good");
        DynamicObject marked = current(FILE, person);
        assertEquals(77L, marked.getLong("removebakappid"));
        assertEquals(EXIT, marked.getDate("bakexittime"));
        DynamicObject todo = rows(TODO).get(0);
        assertEquals("2", todo.getString("operatestatus"));
        assertEquals("good", todo.getString("appointinfo"));
    }

    @Test
    @DisplayName("G4.6 bill hooks: link and unlink files and pending to-dos, in-way files, open the bill")
    void billHooks() {
        List<Long> ids = Collections.singletonList(file.getLong("id"));
        // Links the file and its to-do to bill 77, "B7".
        RemoveBakCadreFileService.updateBakCadreWhenSaveOrSubmit(ids, 77L, "B7");
        assertEquals(77L, current(FILE, person).getLong("removebakappid"));
        assertEquals("B7", rows(TODO).get(0).getString("removebakapply"));
        // Clearing with a different bill id (78) must leave the link to bill 77 in place. Only the
        // matching id 77 on the next call clears the file and the to-do.
        RemoveBakCadreFileService.emptyBakCadreWhenSaveOrSubmit(78L);
        assertEquals(77L, current(FILE, person).getLong("removebakappid"));
        RemoveBakCadreFileService.emptyBakCadreWhenSaveOrSubmit(77L);
        assertNull(current(FILE, person).get("removebakapply"));
        assertNull(rows(TODO).get(0).get("removebakappid"));
        // Relinks the file so that the delete hook, which takes a list of bill ids, has a link to
        // clear.
        RemoveBakCadreFileService.updateBakCadreWhenSaveOrSubmit(ids, 77L, "B7");
        RemoveBakCadreFileService.updateBakCadreWhenDelete(Collections.singletonList(77L));
        assertNull(current(FILE, person).get("removebakappid"));
        assertNull(rows(TODO).get(0).get("removebakapply"));
        // A saved bill in status "A" does not make the file in-way. A second bill in status "B"
        // does, so batchValidateInWay then returns the same ids.
        bill("A", file);
        assertTrue(RemoveBakCadreFileService.batchValidateInWay(ids).isEmpty());
        bill("B", file);
        assertEquals(ids, RemoveBakCadreFileService.batchValidateInWay(ids));
        FormShowParameter listParam = new FormShowParameter();
        // The view has no data entity. Only the forms it is asked to show are read back, in call
        // order: the application first, then the layout pop-up.
        FormView list = new FormView(listParam, null);
        new RemoveBakCadreFileService().showRemoveBakApp(list, Collections.singletonList(ids.get(0)), "list");
        new RemoveBakCadreFileService().showRemoveBakPop(list, Collections.singletonList(ids.get(0)), "list");
        assertEquals("soebs_removebakapply", list.getShownForms().get(0).getFormId());
        assertEquals("soebs_removebakapp_layout", list.getShownForms().get(1).getFormId());
        // The file ids reach the application form as custom parameter "ids".
        assertEquals(Collections.singletonList(ids.get(0)), list.getShownForms().get(0).getCustomParam("ids"));
    }
}
