/*
 * Checks the cadre file sync, which back-fills education and contact references on cadre files.
 * After the sync without arguments, the file with business status 1 holds the person's
 * highest-degree education row and current contact row, while the file with status -1 stays empty.
 * Syncing that file's row explicitly fills it as well.
 */
package kd.sihc.soebs.business.domain.cadrefile.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.business.StoreTestBase;

class CadreFileSyncDomainServiceTest extends StoreTestBase {

    static DynamicObject file(DynamicObject person, String businessStatus) {
        // Files start with eduexp and percontact empty, so any value seen after a sync was written
        // by it.
        return row("soebs_cadrefile", "person", person, "businessstatus", businessStatus, "iscurrentversion", "1",
                "eduexp", null, "percontact", null);
    }

    static DynamicObject reload(DynamicObject file) {
        return rows("soebs_cadrefile", new QFilter("id", "=", file.getLong("id"))).get(0);
    }

    @Test
    @DisplayName("G3.12 back-fill education and contact: highest degree and current contact set on effective files")
    void sync() {
        DynamicObject person = row("hrpi_person", "name", "a");
        DynamicObject other = row("hrpi_person", "name", "b");
        DynamicObject effective = file(person, "1");
        DynamicObject quit = file(other, "-1");
        row("hrpi_pereduexp", "person", person, "ishighestdegree", "0");
        DynamicObject highest = row("hrpi_pereduexp", "person", person, "ishighestdegree", "1");
        DynamicObject otherHighest = row("hrpi_pereduexp", "person", other, "ishighestdegree", "1");
        row("hrpi_percontact", "person", person, "iscurrentversion", "0");
        DynamicObject contact = row("hrpi_percontact", "person", person, "iscurrentversion", "1");

        new CadreFileSyncDomainService().sync();
        // The row flagged ishighestdegree 1 wins over the one flagged 0.
        assertEquals(highest.getLong("id"), reload(effective).getLong("eduexp"));
        // Only the contact row with iscurrentversion 1 is linked.
        assertEquals(contact.getLong("id"), reload(effective).getLong("percontact"));
        assertNull(reload(quit).get("eduexp"));
        // The sync creates no extra file rows; it only updates the two that exist.
        assertEquals(2, rows("soebs_cadrefile").size());

        // Passing the row explicitly gets it processed despite its businessstatus of -1.
        new CadreFileSyncDomainService().sync(new DynamicObject[] {reload(quit)});
        assertEquals(otherHighest.getLong("id"), reload(quit).getLong("eduexp"));
    }
}
