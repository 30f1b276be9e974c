/*
 * Covers the message white-list service: mapping persons to person index ids and to their current
 * cadre files, writing and clearing the cadre-file link, writing operation logs, and HR lookups
 * that keep only current, valid rows. Rows are seeded through row and read back through rows in
 * insertion order. Logs go to InMemoryLogService, which is cleared first so log indexes start at
 * zero.
 */
package kd.sihc.soebs.business.domain.msgwhitelist;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.log.api.InMemoryLogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.business.StoreTestBase;

class MsgWhiteListDomainServiceTest extends StoreTestBase {

    private final MsgWhiteListDomainService service = new MsgWhiteListDomainService();

    @Test
    @DisplayName("G15.5 keep the white list's cadre files")
    void cadreFiles() {
        DynamicObject person = row("hrpi_person", "name", "张三", "personindexid", 9L);
        DynamicObject other = row("hrpi_person", "name", "李四", "personindexid", 8L);
        DynamicObject emp = row("hrpi_employee", "person", person);
        // The first white-list row starts with cadrefile 0 and the second with 5, so both the
        // update and the clearing are visible.
        row("soebs_msgwhitelist", "person", person, "employee", emp, "personindexid", 9L, "cadrefile", 0L);
        row("soebs_msgwhitelist", "person", other, "personindexid", 8L, "cadrefile", 5L);
        DynamicObject file = row("soebs_cadrefile", "person", person, "businessstatus", "1", "iscurrentversion", "1");
        row("soebs_cadrefile", "person", other, "businessstatus", "2", "iscurrentversion", "1");
        // Only the requested person is mapped, to index id 9.
        assertEquals(Collections.singletonMap(person.getLong("id"), 9L),
                service.getPersonIndexId(Collections.singletonList(person.getLong("id"))));
        // Both persons are passed, but the other person's file has businessstatus "2", so only the
        // person's file with status "1" is expected.
        assertEquals(Collections.singletonMap(person.getLong("id"), file.getLong("id")),
                service.getCadreFileId(service.getPersonIndexId(Arrays.asList(person.getLong("id"), other.getLong("id")))));
        service.updateCadreFile(Collections.singletonMap(person.getLong("id"), file.getLong("id")));
        // Takes person index ids: 8 belongs to the second row, whose link 5 is expected to read
        // back as 0.
        service.updateCadreFileNull(Collections.singletonList(8L));
        List<DynamicObject> list = rows("soebs_msgwhitelist");
        assertEquals(file.getLong("id"), list.get(0).getLong("cadrefile"));
        assertEquals(0L, list.get(1).getLong("cadrefile"));
        // Both white-list rows are returned.
        assertEquals(2, service.getMsgWhiteListInfo().length);
        // Lookup is by employee id and returns the white-list row of the linked person.
        assertEquals(person.getLong("id"), service.getMsgWhiteListInfos(Collections.singletonList(emp.getLong("id")))[0]
                .getLong("person.id"));
    }

    @Test
    @DisplayName("G15.5 operation logs name the operation done")
    void logs() {
        InMemoryLogService.logs().clear();
        MultiLangEnumBridge desc = new MultiLangEnumBridge("共%s人，%s成功%s人，失败%s人", "k", "sihc-soebs-business");
        service.addLogInfo("7", desc);
        // Arguments are total 3, operation name, and success 2. The description args add failures
        // as 3 − 2 = 1, asserted below.
        service.addPartSucLogInfo("7", desc, 3, "删除", 2);
        OpLogAppInfo added = InMemoryLogService.logs().get(0);
        // addLogInfo records the operation name 新增.
        assertEquals("新增", added.getOpName());
        assertEquals("7", added.getBizObjID());
        assertEquals("358CTM781OMD", added.getBizAppID());
        OpLogAppInfo removed = InMemoryLogService.logs().get(1);
        assertEquals("删除", removed.getOpName());
        assertArrayEquals(new String[] {"3", "删除", "2", "1"}, removed.getOpDescArgs());
    }

    @Test
    @DisplayName("G15.5 HR lookups of current valid rows")
    void lookups() {
        DynamicObject emp = row("hrpi_employee", "name", "E");
        // Only the row with isprimary "1" is expected to count.
        row("hrpi_empposorgrel", "employee", emp, "isprimary", "1", "iscurrentversion", "1", "datastatus", "1",
                "businessstatus", "1");
        row("hrpi_empposorgrel", "employee", emp, "isprimary", "0", "iscurrentversion", "1", "datastatus", "1",
                "businessstatus", "1");
        row("hrpi_depemp", "employee", emp, "adminorg", 3L, "iscurrentversion", "1", "datastatus", "1", "businessstatus", "1");
        // This second department row is not the current version, so the lookup returns one row.
        row("hrpi_depemp", "employee", emp, "adminorg", 3L, "iscurrentversion", "0", "datastatus", "1", "businessstatus", "1");
        row("hrpi_empcadre", "iscadre", "1");
        assertEquals(1, service.getEmpposorgrelByEmployeeIds(Collections.singletonList(emp.getLong("id"))).length);
        assertEquals(1, service.getEmpMatchDep(new QFilter("adminorg", "=", 3L)).length);
        // getEmpCadre takes a filter array, built here with QFilter.toArray.
        assertEquals(1, service.getEmpCadre(new QFilter("iscadre", "=", "1").toArray()).length);
    }
}
