/*
 * Tests insert and update of education records through IPereduexpinfoService. Each person keeps
 * exactly one record marked as cadre highest degree. Certificate rows are driven by form fields
 * suffixed with a certificate type id, such as certnumber_<id> and operatetype_<id>. Each
 * operation queues one change notice. Before each test the queue is cleared and a person and two
 * certificate types are seeded, only the first enabled.
 */
package kd.sihc.soebs.business.domain.service.impl.infoclassify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hspm.business.helper.HpfsChgexternalrecordQueueHelper;
import kd.sdk.hr.hspm.common.dto.HpfsChgexternalrecordQueueDto;
import kd.sdk.hr.hspm.common.result.HrpiServiceOperateResult;
import kd.sihc.soebs.business.StoreTestBase;
import kd.sihc.soebs.business.domain.service.infoclassify.IPereduexpinfoService;

class PereduexpinfoServiceTest extends StoreTestBase {

    private static final String EDU = "hrpi_pereduexp";
    private static final String CERT = "hrpi_pereduexpcert";
    private final IPereduexpinfoService service = IPereduexpinfoService.getInstance();
    private DynamicObject person;
    /**
     * Id of the enabled type "01"; it builds the per-type form field names and change keys.
     */
    private long diploma;

    @BeforeEach
    void seed() {
        // Clearing keeps queue sizes limited to the current test's operations.
        HpfsChgexternalrecordQueueHelper.sent().clear();
        person = row("hrpi_person", "name", "张三");
        diploma = row("hbss_certtype", "number", "01", "enable", "1").getLong("id");
        row("hbss_certtype", "number", "02", "enable", "0");
    }

    /**
     * createtime decides which remaining record is latest when the highest-degree mark has to
     * move.
     */
    private DynamicObject edu(String highest, long createtime) {
        return row(EDU, "person", person, "education", "本科", "iscadrehighestdegree", highest,
                "createtime", new Date(createtime));
    }

    /**
     * Reloads the row from the store, so the persisted mark is read rather than the in-memory
     * value.
     */
    private String highest(DynamicObject edu) {
        return rows(EDU, new QFilter("id", "=", edu.getLong("id"))).get(0).getString("iscadrehighestdegree");
    }

    @Test
    @DisplayName("G16.8 inserting the cadre's highest degree saves it with its certificate and clears the old one")
    void insertHighest() {
        DynamicObject old = edu("1", 1L);
        DynamicObject form = new HRBaseServiceHelper("hspm_pereduexpinfo").generateEmptyDynamicObject();
        form.set("person", person);
        form.set("education", "研究生");
        form.set("iscadrehighestdegree", "1");
        // The value of certnumber_<diploma> is expected to become a certificate row of that type
        // for the new record.
        form.set("certnumber_" + diploma, "CERT-9");
        HrpiServiceOperateResult result = service.insertPereduexpinfo(form);
        assertTrue(result.isSuccess());
        // Insert writes the new id back into the form object.
        long id = form.getLong("id");
        assertEquals(id, result.getDataMapForIds().get(0));
        assertEquals("1", highest(rows(EDU, new QFilter("id", "=", id)).get(0)));
        // Marking the new record clears the mark on the previously marked one.
        assertEquals("0", highest(old));
        List<DynamicObject> certs = rows(CERT, new QFilter("pereduexp", "=", id));
        assertEquals(1, certs.size());
        assertEquals("CERT-9", certs.get(0).getString("certnumber"));
        assertEquals(diploma, certs.get(0).getLong("certtype.id"));
        assertEquals(1, HpfsChgexternalrecordQueueHelper.sent().size());
        assertEquals(person.getLong("id"), HpfsChgexternalrecordQueueHelper.sent().get(0).getPersonId());
    }

    @Test
    @DisplayName("G16.8 the first record of a person becomes the highest degree")
    void firstRecordIsHighest() {
        DynamicObject form = new HRBaseServiceHelper("hspm_pereduexpinfo").generateEmptyDynamicObject();
        form.set("person", person);
        // The person has no records yet, so the mark is expected to be set to "1" despite the "0"
        // given. No certnumber field is set, so no certificate rows appear.
        form.set("iscadrehighestdegree", "0");
        assertTrue(service.insertPereduexpinfo(form).isSuccess());
        assertEquals("1", highest(form));
        assertTrue(rows(CERT).isEmpty());
    }

    @Test
    @DisplayName("G16.8 update: unmarking gives the mark to the latest other record; a certificate marked \"0\" is deleted")
    void updateMovesMarkAndDeletesCert() {
        DynamicObject older = edu("0", 1000L);
        DynamicObject newer = edu("0", 2000L);
        // Only current (3000) holds the mark. newer (2000) is the latest of the others.
        DynamicObject current = edu("1", 3000L);
        long certId = row(CERT, "pereduexp", current.getLong("id"), "certtype", diploma, "person", person,
                "certnumber", "OLD").getLong("id");
        DynamicObject form = new HRBaseServiceHelper("hspm_pereduexpinfo").generateEmptyDynamicObject();
        form.set("person", person);
        form.set("education", "硕士");
        form.set("iscadrehighestdegree", "0");
        // operatetype "0" asks to delete the diploma certificate. The changed map flags both the
        // education entity and the certificate entity keyed as CERT_<id>.
        form.set("operatetype_" + diploma, "0");
        Map<String, Boolean> changed = new HashMap<>();
        changed.put(EDU, true);
        changed.put(CERT + "_" + diploma, true);
        HrpiServiceOperateResult result = service.updatePereduexpinfo(current.getLong("id"), form, changed);
        assertTrue(result.isSuccess());
        assertEquals("0", highest(current));
        assertEquals("硕士", rows(EDU, new QFilter("id", "=", current.getLong("id"))).get(0).getString("education"));
        // Unmarking current passes the mark to the most recently created other record, newer, and
        // leaves older at "0".
        assertEquals("1", highest(newer));
        assertEquals("0", highest(older));
        assertTrue(rows(CERT, new QFilter("id", "=", certId)).isEmpty());
        List<HpfsChgexternalrecordQueueDto> sent = HpfsChgexternalrecordQueueHelper.sent();
        assertEquals(1, sent.size());
        // The update queues a single notice that carries three records.
        assertEquals(3, sent.get(0).getRecords().size());
    }
}
