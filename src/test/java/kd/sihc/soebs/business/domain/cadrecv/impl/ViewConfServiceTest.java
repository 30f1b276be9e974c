/*
 * Checks the CV view configuration service against rows seeded in the test store. The version
 * configuration row selects which view configuration counts as current: the latest one of that
 * version. A lookup by id returns the stored record with its field list and source mappings, or
 * null when the id is unknown.
 */
package kd.sihc.soebs.business.domain.cadrecv.impl;

import static kd.sihc.soebs.business.domain.cadrecv.CadreCVDataChangeTest.field;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.sihc.soebs.business.StoreTestBase;
import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfFieldVal;
import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfResDTO;

class ViewConfServiceTest extends StoreTestBase {

    @Test
    @DisplayName("G6.7 read the latest CV view configuration of the configured version, or by id")
    void viewConf() {
        // The version configuration sets radiogroupfield to 1, and the view configuration rows
        // seeded below are judged against that value.
        row("soebs_resumeversionconfig", "number", "1010", "radiogroupfield", "1");
        ViewConfServiceImpl service = new ViewConfServiceImpl();
        // With no view configuration rows stored yet, the lookup returns null instead of throwing.
        assertNull(service.getViewConf());
        // Of the three rows seeded here, only the third is both latest and version 1, so C99
        // (wrong version) and C15old (not latest) must lose to C15.
        row("soebs_resumeviewconf", "islast", true, "version", "0", "class", "C99");
        row("soebs_resumeviewconf", "islast", false, "version", "1", "class", "C15old");
        long id = row("soebs_resumeviewconf", "islast", true, "version", "1", "class", "C15", "number", "V15").getLong("id");
        assertEquals("C15", service.getViewConf().getHandleClass());
        // Seeds one field definition through the shared helper; the by-id result is expected to
        // split its dotted source into entity hrpi_partymember and field joinpartytime.
        field("cpcinfo", "", "hrpi_partymember.joinpartytime");
        ViewConfResDTO dto = service.getViewConfById(id);
        assertEquals("V15", dto.getNumber());
        assertEquals("1", dto.getVersion());
        assertTrue(dto.isLast());
        ViewConfFieldVal f = dto.getViewConfFieldValList().get(0);
        assertEquals("cpcinfo", f.getFieldNumber());
        assertTrue(f.isVisable());
        assertEquals("hrpi_partymember", f.getViewConfSourceValList().get(0).getSourceEntity());
        assertEquals("joinpartytime", f.getViewConfSourceValList().get(0).getSourceField());
        // An id with no stored row gives null.
        assertNull(service.getViewConfById(424242L));
    }
}
