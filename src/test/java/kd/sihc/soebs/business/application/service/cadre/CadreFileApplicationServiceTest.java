/*
 * Tests CadreFileApplicationService against stored rows: quitting cadre files, rule-based sorting,
 * building and reading snapshots, and data-permission matching. Each test seeds rows, calls one
 * service method, then reads the stored rows back through one or rows and compares fields. hisBo
 * writes versioned fixtures through the history model controller, so version and current rows
 * exist as the service expects. numbered supplies entity-object references for the snapshot
 * configuration rows. bo builds the per-file snapshot parameters that createCadreFileSnap looks up
 * by file id.
 */
package kd.sihc.soebs.business.application.service.cadre;

import static kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImplTest.FILE;
import static kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImplTest.current;
import static kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImplTest.file;
import static kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImplTest.org;
import static kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImplTest.versions;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.sihc.soebs.business.StoreTestBase;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileSnapBO;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImplTest;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;

/** Cadre-file application service: quit (G3.4), sort (G3.5), snapshots (G3.6, G3.7), data permission (G3.10). */
class CadreFileApplicationServiceTest extends StoreTestBase {

    /**
     * Entity number of the cadre file snapshot, which several tests query directly.
     */
    static final String SNAP = "soebs_cadrefilesnap";

    /**
     * JUnit 5 creates a new test instance for each test method by default, so every test gets its
     * own service object.
     */
    private final CadreFileApplicationService service = new CadreFileApplicationService();

    @BeforeEach
    void presetSortRule() {
        // Runs before every test, so any service call that sorts finds a rule configured on
        // person.name.
        CadreFileDomainServiceImplTest.sortRule("person.name");
    }

    /**
     * Fetches the rows that match all filters and fails the test, with the entity number as the
     * message, unless exactly one exists. With no filters it asserts that the whole entity holds a
     * single row.
     */
    static DynamicObject one(String entity, QFilter... filters) {
        List<DynamicObject> found = rows(entity, filters);
        assertEquals(1, found.size(), entity);
        return found.get(0);
    }

    /** A no-time-line history BO (current + version row) of the entity; returns the version row. */
    static DynamicObject hisBo(String entity, Object... keyValues) {
        // Starting from an empty object built from entity metadata gives every field not set below
        // its default value.
        DynamicObject obj = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        // keyValues alternates field name and value. An odd length throws
        // ArrayIndexOutOfBoundsException at keyValues[i + 1], and a non-String key throws
        // ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        HisVersionParamBo bo = new HisVersionParamBo();
        bo.setEntityNumber(entity);
        // The no-time-line save type versions rows that have no effective-date range.
        bo.setOperateType(EnumHisOperateType.NO_TIME_SAVE_VERSION.getType());
        bo.setHisDyns(new DynamicObject[] {obj});
        // Only the first new object is returned. The callers read its id and boid as the version
        // row.
        return HisModelController.getInstance().noLineTimeHisVersionChange(bo).getData().getNewDynamicObjects()[0];
    }

    /**
     * Entity-object row with the given number, used as the source or page reference in head-field,
     * page-registration and roster configuration rows.
     */
    static DynamicObject numbered(String number) {
        return row("bos_entityobject", "number", number);
    }

    /**
     * The map has one entry, keyed by the file's id, because the service looks up each file's
     * parameters by that id.
     */
    static Map<Long, CadreFileSnapBO> bo(DynamicObject file, String source, Long newOrg) {
        CadreFileSnapBO bo = new CadreFileSnapBO();
        bo.setCreateSource(source);
        bo.setNewManagerOrgId(newOrg);
        Map<Long, CadreFileSnapBO> map = new HashMap<>();
        map.put(file.getLong("id"), bo);
        return map;
    }

    @Test
    @DisplayName("G3.4 quit cadre files: empcadre closed, to-dos closed, snapshot, file quit, seats released, MQ")
    void quitCadreFile() {
        DynamicObject file = file(401L, org());
        DynamicObject person = file.getDynamicObject("person");
        // An active employee-cadre row with no end date. Quitting is expected to close it and take
        // the end date from the quit info.
        hisBo("hrpi_empcadre", "person", person, "employee", file.get("employee"), "businessstatus", "1", "enddate", null);
        // Two open to-dos of types "3" and "1". After the quit they are expected to end with
        // different statuses, "2" and "4".
        DynamicObject quitTodo = row("soebs_cadretodolist", "person", person, "todotype", "3", "operatestatus", "1");
        DynamicObject newTodo = row("soebs_cadretodolist", "person", person, "todotype", "1", "operatestatus", "1");
        // Certificate row whose pid is the file number 401. The test expects it to be deleted.
        row("soebs_certdetail", "pid", 401L, "groupid", "358CTM781OMD_soebs_cadrefile");
        // 20100 days times 86,400,000 ms per day after the epoch. The service receives it as epoch
        // millis through getTime, and the stored end date must equal this same Date.
        Date end = new Date(86400000L * 20100);
        Map<String, Object> info = new HashMap<>();
        info.put("enddate", end.getTime());
        info.put("quitreason", "retired");
        info.put("quittype", 9L);
        Map<Long, Map<String, Object>> quitInfo = new HashMap<>();
        // Quit info is keyed by file id, matching the files passed in.
        quitInfo.put(file.getLong("id"), info);

        service.quitCadreFile(new DynamicObject[] {file}, quitInfo);

        DynamicObject quit = current(file.getLong("id"));
        assertEquals("-1", quit.getString("businessstatus"));
        assertNotNull(quit.getDate("invaliddate"));
        // one also proves that only a single current version of the employee-cadre row remains
        // after the quit.
        DynamicObject cadre = one("hrpi_empcadre", new QFilter("iscurrentversion", "=", "1"));
        assertEquals("2", cadre.getString("businessstatus"));
        assertEquals(end, cadre.getDate("enddate"));
        assertEquals("2", one("soebs_cadretodolist", new QFilter("id", "=", quitTodo.getLong("id"))).getString("operatestatus"));
        assertEquals("4", one("soebs_cadretodolist", new QFilter("id", "=", newTodo.getLong("id"))).getString("operatestatus"));
        // Exactly one snapshot is expected, with create source "2", and it carries the quit reason
        // and type from the info map.
        DynamicObject snap = one(SNAP);
        assertEquals("2", snap.getString("createsource"));
        assertEquals("retired", snap.getString("quitreason"));
        assertEquals(9L, snap.getLong("quittype"));
        assertTrue(rows("soebs_certdetail").isEmpty());
        // One message on this topic is expected, and it must name both the operation and the
        // person's id.
        List<String> sent = published("kd.sihc.soebs.soebs_mq_msgs");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).contains("quitCadreFile") && sent.get(0).contains(String.valueOf(person.getLong("id"))));
    }

    @Test
    @DisplayName("G3.4 quit without an end date: relations end at the empcadre end date, the file still quits")
    void quitWithoutEndDate() {
        DynamicObject file = file(402L, org());
        DynamicObject person = file.getDynamicObject("person");
        Date appointed = new Date(86400000L * 19000);
        Date left = new Date(86400000L * 19500);
        // This employee-cadre row already ends on left. Because the quit info below has no
        // enddate, the open appointment relation is expected to be dismissed on left.
        hisBo("hrpi_empcadre", "person", person, "employee", file.get("employee"), "businessstatus", "2", "enddate", left);
        hisBo("hrpi_appointremoverel", "person", person, "employee", file.get("employee"), "businessstatus", "1",
                "appointdate", appointed, "dismissdate", null);

        // The info holds only a quit reason, so no end date is passed.
        service.quitCadreFile(new DynamicObject[] {file}, Collections.singletonMap(file.getLong("id"),
                Collections.<String, Object>singletonMap("quitreason", "moved")));

        assertEquals(left, one("hrpi_appointremoverel", new QFilter("iscurrentversion", "=", "1")).getDate("dismissdate"));
        assertEquals("-1", current(file.getLong("id")).getString("businessstatus"));
    }

    @Test
    @DisplayName("G3.5 sort files and snapshots by the rule: new file versions only for changed rows, snapshots in place")
    void sortByRuleConfig() {
        DynamicObject org = org();
        // Both files start with rule sort number 1 under the same org. After sorting, the ranks
        // are expected to be a = 1 and b = 2.
        DynamicObject b = file(502L, org, "rulesortnum", 1);
        DynamicObject a = file(501L, org, "rulesortnum", 1);
        // Snapshots are flagged as latest with zero sort numbers. Sorting is expected to update
        // them in place: the row count stays 2, and their rule numbers match their files.
        DynamicObject snapB = row(SNAP, "person", b.getDynamicObject("person"), "manageorg", org, "latestver", "1",
                "rulesortnum", 0, "usersortnum", 0);
        DynamicObject snapA = row(SNAP, "person", a.getDynamicObject("person"), "manageorg", org, "latestver", "1",
                "rulesortnum", 0, "usersortnum", 0);

        service.sortByRuleConfig();
        assertEquals(1, current(a.getLong("id")).getInt("rulesortnum"));
        assertEquals(2, current(b.getLong("id")).getInt("rulesortnum"));
        assertEquals(1, current(b.getLong("id")).getInt("usersortnum"));
        assertEquals(1, one(SNAP, new QFilter("id", "=", snapA.getLong("id"))).getInt("rulesortnum"));
        assertEquals(2, one(SNAP, new QFilter("id", "=", snapB.getLong("id"))).getInt("rulesortnum"));
        assertEquals(2, rows(SNAP).size());

        // Running the sort again with an unchanged order must not add file versions.
        int versions = versions(a.getLong("id")).size();
        service.sortCadreFile();
        assertEquals(versions, versions(a.getLong("id")).size());
        // A user sort number change is expected to add exactly one version and store the new
        // number 5.
        service.updateUserSortNum(Collections.singletonMap(a.getLong("id"), 5));
        assertEquals(5, current(a.getLong("id")).getInt("usersortnum"));
        assertEquals(versions + 1, versions(a.getLong("id")).size());
        // Only checks that an empty list is accepted without an exception.
        service.sortCadreSnapFile(Collections.<DynamicObject>emptyList());
    }

    @Test
    @DisplayName("G3.6 snapshot a file: history file and person versions, model rows with attachments, roster rows")
    void createCadreFileSnap() {
        // The file belongs to org1, and the snapshot parameters name org2 as the new manage org.
        // The snapshot must keep org1 as manageorg and store org2 in newmanageorg.
        DynamicObject org1 = org();
        DynamicObject org2 = org();
        DynamicObject file = file(601L, org1);
        DynamicObject fileVersion = versions(file.getLong("id")).get(0);
        DynamicObject person = file.getDynamicObject("person");
        // Enabled head fields whose sources are the file entity and the person entity. They are
        // expected to give one history row for each.
        row("soebs_headfield", "enable", "1", "source", numbered(FILE));
        row("soebs_headfield", "enable", "1", "source", numbered("hrpi_person"));
        // Registers the education entity as an enabled info-group page, so its rows are captured.
        row("soebs_infogrouppagereg", "group", 1777568566262990848L, "enable", "1", "pageinfo", numbered("hrpi_pereduexp"));
        DynamicObject edu = hisBo("hrpi_pereduexp", "person", person, "education", "master");
        // The attachment is tied to the education row through its boid in finterid. Its id must
        // appear in the history row's attachmentids.
        DynamicObject att = row("bos_attachment", "fbilltype", "hrpi_pereduexp", "finterid", edu.getString("boid"),
                "fattachmentpanel", "attachmentpanelap_std");
        // Roster config mapping education rows to the roster entity. One roster row pointing at
        // the new snapshot is expected.
        row("soebs_rosterentitycnf", "confentity", numbered("hrpi_pereduexp"),
                "confmappingentity", numbered("soebs_rostereduexp"), "queryfields", null);
        // An earlier latest snapshot of the same file version. Creating a new one is expected to
        // set its latestver to "0".
        DynamicObject older = row(SNAP, "cadrefile", fileVersion, "manageorg", org2, "latestver", "1");

        service.createCadreFileSnap(Collections.singletonList(file), bo(file, "1", org2.getLong("id")));

        DynamicObject snap = one(SNAP, new QFilter("createsource", "=", "1"));
        assertEquals(fileVersion.getLong("id"), snap.getLong("cadrefile.id"));
        // The snapshot's person is the person's sourcevid, not the person row's own id.
        assertEquals(person.getLong("sourcevid"), snap.getLong("person.id"));
        assertEquals(org1.getLong("id"), snap.getLong("manageorg.id"));
        assertEquals(org2.getLong("id"), snap.getLong("newmanageorg"));
        assertEquals("2", snap.getString("cadrestatus"));
        Map<String, DynamicObject> his = new HashMap<>();
        // Indexed by entitykey, so the size check below counts distinct entity keys. A duplicate
        // key would overwrite an earlier entry.
        for (DynamicObject row : rows("soebs_cadrefilesnaphis", new QFilter("filefid", "=", snap.getLong("id")))) {
            his.put(row.getString("entitykey"), row);
        }
        assertEquals(3, his.size());
        assertEquals(fileVersion.getLong("id"), his.get(FILE).getLong("entityfid"));
        assertEquals(person.getLong("sourcevid"), his.get("hrpi_person").getLong("entityfid"));
        assertEquals(edu.getLong("id"), his.get("hrpi_pereduexp").getLong("entityfid"));
        assertEquals(att.getString("id"), his.get("hrpi_pereduexp").getString("attachmentids"));
        DynamicObject roster = one("soebs_rostereduexp");
        assertEquals(snap.getLong("id"), roster.getLong("cadrefilesnap"));
        assertEquals(edu.getLong("id"), roster.getLong("extentity"));
        assertEquals("0", one(SNAP, new QFilter("id", "=", older.getLong("id"))).getString("latestver"));
    }

    @Test
    @DisplayName("G3.7 read a snapshot's data: history rows by entity plus the snapshot itself; none → only the snapshot")
    void getFileSnapData() {
        // Two history rows of snapshot 77 under one entity and one row of snapshot 78. Only 77's
        // rows, plus the snapshot key itself, should come back.
        row("soebs_cadrefilesnaphis", "filefid", 77L, "entitykey", "hrpi_pereduexp", "entityfid", 5L, "entityfboid", 4L,
                "attachmentids", "9", "attachmentregids", null);
        row("soebs_cadrefilesnaphis", "filefid", 77L, "entitykey", "hrpi_pereduexp", "entityfid", 6L, "entityfboid", 3L);
        row("soebs_cadrefilesnaphis", "filefid", 78L, "entitykey", "hrpi_perfamily", "entityfid", 7L);
        Map<String, List<CadreFileSnapDataBo>> data = service.getFileSnapData(77L);
        assertEquals(2, data.size());
        assertEquals(2, data.get("hrpi_pereduexp").size());
        // Expects the row seeded first, the one with attachmentids "9", at index 0.
        assertEquals("9", data.get("hrpi_pereduexp").get(0).getAttachmentIds());
        // The snapshot key entry carries the requested id as its entity fid, even though no
        // snapshot row was seeded.
        assertEquals(77L, data.get(SNAP).get(0).getEntityFid());
        // With no history rows for id 79, the result holds only the snapshot key.
        assertEquals(Collections.singleton(SNAP), service.getFileSnapData(79L).keySet());
    }

    @Test
    @DisplayName("G3.10 data permission: the current user's rule matches the files; manage org change allowed")
    void matchDataRule() {
        DynamicObject file = file(701L, org());
        // The id -1 matches no file and is expected to be left out of the result map, not mapped
        // to false.
        Map<Object, Boolean> match = service.matchDataRule(Arrays.asList(file.getLong("id"), -1L));
        assertEquals(Collections.singletonMap((Object) file.getLong("id"), true), match);
        // A freshly created file is expected to report no manage-org change.
        assertFalse(new CadreFileQueryService().isChangeManageOrg(file.getLong("id")));
    }
}
