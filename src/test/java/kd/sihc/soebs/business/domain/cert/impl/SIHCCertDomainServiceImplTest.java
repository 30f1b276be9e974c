/*
 * Tests licence seat handling through the cert application service. Calls that need the licence
 * server are refused with FORBIDDEN, while pids that already hold a detail row of the group pass.
 * The steps behind those checks are run directly by reflection: inserting signed detail rows,
 * comparing a pid list with loaded rows, and checking row signatures. Detail rows are grouped by a
 * groupid made of the app id, an underscore and the object name.
 */
package kd.sihc.soebs.business.domain.cert.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.business.StoreTestBase;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

/**
 * Licence seats. The licence-server stand-in always refuses; what lies behind its checks (detail rows, signatures)
 * is run through the domain service's own helpers.
 */
class SIHCCertDomainServiceImplTest extends StoreTestBase {

    static final String APP = "358CTM781OMD";
    static final String OBJ = "soebs_cadrefile";
    /**
     * This is the groupid the detail rows seeded here must carry to count as seats of this app and
     * object.
     */
    static final String GROUP = APP + "_" + OBJ;
    static final Date OLD = new Date(0L);

    private final SIHCCertApplicationServiceImpl app = new SIHCCertApplicationServiceImpl();

    /** Runs a private static step of SIHCCertDomainServiceImpl (the code behind the licence check). */
    static Object behind(String name, Class<?>[] types, Object... args) throws Exception {
        // Looks the method up by its exact parameter types and invokes it with a null receiver, so
        // only static methods can be run this way; a failure inside arrives wrapped in
        // InvocationTargetException.
        Method method = SIHCCertDomainServiceImpl.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    static DynamicObject[] details(Long... pids) {
        // Returns rows for the pids across every group.
        return rows("soebs_certdetail", new QFilter("pid", "in", Arrays.asList(pids))).toArray(new DynamicObject[0]);
    }

    @Test
    @DisplayName("G13.1 seat count check: refused, pids without a detail row are counted")
    void verifyCertCount() {
        // Pid 11 already holds a seat, while 12 and 13 have no row, so the refusal message counts
        // 2 requested seats.
        row("soebs_certdetail", "pid", 11L, "groupid", GROUP, "shastr", "x", "modifytime", OLD);
        CertResDTO<String> res = app.verifyCertCount(APP, OBJ, Arrays.asList(11L, 12L, 13L));
        assertFalse(res.getSuccess());
        assertEquals("FORBIDDEN", res.getInfoType());
        assertTrue(res.getMessage().contains("申请 2 个名额"), res.getMessage());
        // The overloads without pids and with a plain count of 3 are refused as well.
        assertFalse(app.verifyCertCount(APP, OBJ).getSuccess());
        assertFalse(app.verifyCertCount(APP, OBJ, 3).getSuccess());
        KDBizException e = assertThrows(KDBizException.class,
                () -> app.verifyCertCount(APP, OBJ, Collections.<Long>emptyList()));
        assertEquals("Call parameter is null or empty, please check!", e.getMessage());
    }

    @Test
    @DisplayName("G13.2 occupy seats: held pids pass without the licence, new pids are refused; behind: signed rows")
    void updateUsedCertCount() throws Exception {
        row("soebs_certdetail", "pid", 11L, "groupid", GROUP, "shastr", "x", "modifytime", OLD);
        // Passing 11 twice still succeeds because 11 already holds a row; that row's modifytime is
        // refreshed.
        CertResDTO<String> held = app.updateUsedCertCount(APP, OBJ, Arrays.asList(11L, 11L));
        assertTrue(held.getSuccess());
        assertTrue(details(11L)[0].getDate("modifytime").after(OLD));

        row("soebs_certdetail", "pid", 12L, "groupid", GROUP, "shastr", "y", "modifytime", OLD);
        // 12 is held but 13 is new, so the whole call is refused: no row is written for 13, and
        // 12's modifytime stays at OLD.
        CertResDTO<String> fresh = app.updateUsedCertCount(APP, OBJ, Arrays.asList(12L, 13L));
        assertFalse(fresh.getSuccess());
        assertEquals(0, details(13L).length);
        assertEquals(OLD, details(12L)[0].getDate("modifytime"));
        assertThrows(KDBizException.class, () -> app.updateUsedCertCount(APP, OBJ, null));

        // Inserts rows for 13 and 14 in the group, with signatures that differ between the two
        // pids.
        behind("batchInsertCertDetails", new Class<?>[] {List.class, String.class}, Arrays.asList(13L, 14L), GROUP);
        DynamicObject[] inserted = details(13L, 14L);
        assertEquals(2, inserted.length);
        assertEquals(GROUP, inserted[0].getString("groupid"));
        assertFalse(inserted[0].getString("shastr").equals(inserted[1].getString("shastr")));
    }

    @Test
    @DisplayName("G13.3 verify seat holders: refused up front; behind: pid set and signature checks")
    void verifyCertByPid() throws Exception {
        behind("batchInsertCertDetails", new Class<?>[] {List.class, String.class}, Arrays.asList(21L, 22L), GROUP);
        CertResDTO<String> res = app.verifyCertByPid(APP, OBJ, Arrays.asList(21L, 22L), "转交档案");
        assertFalse(res.getSuccess());
        assertEquals("FORBIDDEN", res.getInfoType());

        Class<?>[] same = {List.class, DynamicObject[].class};
        SIHCCertDomainServiceImpl service = new SIHCCertDomainServiceImpl();
        Method isSame = SIHCCertDomainServiceImpl.class.getDeclaredMethod("validatePIdListIsSame", same);
        isSame.setAccessible(true);
        // Duplicates in the list are ignored, so 21, 22, 22 matches the two rows, while an extra
        // pid 23 or an empty row array fails the comparison.
        assertTrue((Boolean) isSame.invoke(service, Arrays.asList(21L, 22L, 22L), details(21L, 22L)));
        assertFalse((Boolean) isSame.invoke(service, Arrays.asList(21L, 22L, 23L), details(21L, 22L)));
        assertFalse((Boolean) isSame.invoke(service, Arrays.asList(21L), new DynamicObject[0]));

        // rows signed at insertion pass; a tampered one is reported
        DynamicObject[] signed = details(21L, 22L);
        // Rows signed at insertion produce an empty list of bad rows.
        assertEquals(0, ((DynamicObject[]) behind("batchCheckSignStr", new Class<?>[] {DynamicObject[].class},
                (Object) signed)).length);
        // Only the in-memory row is changed; the check reports just that row, pid 22.
        signed[1].set("shastr", "tampered");
        DynamicObject[] bad = (DynamicObject[]) behind("batchCheckSignStr", new Class<?>[] {DynamicObject[].class},
                (Object) signed);
        assertEquals(1, bad.length);
        assertEquals(22L, bad[0].getLong("pid"));
    }

    @Test
    @DisplayName("G13.4 release seats: the pids' detail rows of the group are deleted")
    void releaseCertByPid() {
        row("soebs_certdetail", "pid", 31L, "groupid", GROUP);
        row("soebs_certdetail", "pid", 32L, "groupid", GROUP);
        row("soebs_certdetail", "pid", 31L, "groupid", "other_group");
        // Releasing 31 deletes only its row in GROUP; 31's row in other_group and 32's row remain,
        // two rows in all.
        app.releaseCertByPid(APP, OBJ, Arrays.asList(31L));
        assertEquals(2, details(31L, 32L).length);
        assertEquals("other_group", details(31L)[0].getString("groupid"));
        // An empty object name is rejected with a KDBizException.
        assertThrows(KDBizException.class, () -> app.releaseCertByPid(APP, "", Arrays.asList(31L)));
    }

    @Test
    @DisplayName("G13.5 re-sign seat rows: refused by the licence server, rows left as they are")
    void updateCertDetailShaStr() {
        row("soebs_certdetail", "pid", 41L, "groupid", GROUP, "shastr", "stale", "modifytime", OLD);
        // The refused re-sign leaves shastr and modifytime as they were seeded.
        app.updateCertDetailShaStr(GROUP);
        DynamicObject detail = details(41L)[0];
        assertEquals("stale", detail.getString("shastr"));
        assertEquals(OLD, detail.getDate("modifytime"));
    }
}
