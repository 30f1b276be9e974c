/*
 * Checks that licence initialisation refreshes cert-detail rows for this group only for persons
 * whose current cadre file has business status "1". A person with status "-1" keeps the old stamp,
 * and a person who becomes effective only after the first run gets no row. Each run of licenseInit
 * reads the rows seeded through the StoreTestBase row helper, and the test reads the results back
 * with rows.
 */
package kd.sihc.soebs.business.application.service.cert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.business.StoreTestBase;

class SihcLicenseInitApplicationServiceTest extends StoreTestBase {

    static final String GROUP = "358CTM781OMD_soebs_cadrefile";
    /**
     * The epoch start, so any modifytime that licenseInit stamps compares as after it.
     */
    static final Date OLD = new Date(0L);

    /**
     * Seeds a person with the given personindexid and a current, datastatus "1" cadre file
     * pointing to it; the cert-detail rows below match on that same number as pid.
     */
    static void file(long personIndexId, String businessStatus) {
        DynamicObject person = row("hrpi_person", "personindexid", personIndexId);
        row("soebs_cadrefile", "person", person, "businessstatus", businessStatus, "datastatus", "1",
                "iscurrentversion", "1");
    }

    @Test
    @DisplayName("G13.6 licence init: effective files' pids occupy seats of the soebs app (held ones pass, new refused)")
    void licenseInit() {
        file(501L, "1");
        file(502L, "-1");
        row("soebs_certdetail", "pid", 501L, "groupid", GROUP, "modifytime", OLD);
        row("soebs_certdetail", "pid", 502L, "groupid", GROUP, "modifytime", OLD);
        new SihcLicenseInitApplicationService().licenseInit();
        assertTrue(rows("soebs_certdetail", new QFilter("pid", "=", 501L)).get(0).getDate("modifytime").after(OLD));
        // 502's file has status "-1", so its row keeps the epoch modifytime.
        assertEquals(OLD, rows("soebs_certdetail", new QFilter("pid", "=", 502L)).get(0).getDate("modifytime"));

        // 503 is effective but has no cert-detail row yet, and the second run still creates none
        // for it.
        file(503L, "1");
        new SihcLicenseInitApplicationService().licenseInit();
        assertEquals(0, rows("soebs_certdetail", new QFilter("pid", "=", 503L)).size());
    }
}
