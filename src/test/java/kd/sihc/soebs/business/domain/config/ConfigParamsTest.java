/*
 * Checks that the configuration readers return values taken from seeded rows. The first test
 * covers the "1010" rows of the template, backup and resume-version configs, the platform
 * application parameters keyed by app and org, and the system config switch. The second test
 * builds a backup config with one rule group per org. It expects the org ids collected in group
 * order and only enabled cadre categories counted. Each read happens after the row it depends on
 * is seeded, so seeding must come first.
 */
package kd.sihc.soebs.business.domain.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.StoreTestBase;
import kd.sihc.soebs.business.queryservice.CadreInfoConfQueryService;
import kd.sihc.soebs.business.util.AppParamUtil;
import kd.sihc.soebs.business.util.SihcConfigUtil;
import kd.sihc.soebs.common.enums.AppParamEnum;

class ConfigParamsTest extends StoreTestBase {

    @Test
    @DisplayName("G16.7 configuration parameters are read from the 1010 rows and the platform parameters")
    void readParameters() {
        row("soebs_sihcconfig", "number", "1010", "ispubtmpl", true, "fullapp", "1", "partapp", "");
        assertTrue(AppConfigService.getInstance().getIsPubTmpl());
        // With fullapp "1" and partapp "", the left side is true and the right side is null, so an
        // empty partapp reads as absent rather than false.
        Pair<Boolean, Boolean> reserve = AppConfigService.getInstance().isReserve();
        assertTrue(reserve.getLeft());
        assertNull(reserve.getRight());

        row("soebs_bakconfig", "number", "1010", "enable", "1", "movepool", true, "process", false,
                "rembakapproval", true);
        BakParamConfigService bak = new BakParamConfigService();
        assertTrue(bak.getMovePoolStatus());
        assertFalse(bak.getPartyCommitteeMeetingProcessStatus());
        assertTrue(bak.getRembakApprovalStatus());

        row("soebs_resumeversionconfig", "id", 1875413080259702784L, "number", "1010", "radiogroupfield", "2",
                "trackempinfo", true);
        assertEquals("2", ResumeVersionParamConfigService.getInstance().getBakCadreConfig());
        assertTrue(new CadreInfoConfQueryService().isTrackEmpInfo());

        // The parameter row is stored for org 100 only.
        row("bos_appparameter", "appid", "358CTM781OMD", "orgid", 100L, "bakexpire", 6);
        assertEquals(6, AppParamUtil.getAppParam(AppParamEnum.SOEBS, 100L, "bakexpire"));
        // The enum constant and the plain app string "soebs" are expected to resolve to the same
        // parameter row.
        assertEquals(6, AppParamUtil.getAppParam("soebs", 100L, "bakexpire"));
        // Lookup is keyed by org, so org 200 has no row and gets null rather than a default.
        assertNull(AppParamUtil.getAppParam("soebs", 200L, "bakexpire"));

        // No system config row exists yet, so a missing row must read as disabled.
        assertFalse(SihcConfigUtil.enableSihc());
        row("soecs_systemconfig", "enablesihc", true, "ifendstatus", false);
        assertTrue(SihcConfigUtil.enableSihc());
        assertFalse(SihcConfigUtil.getIfEndStatus());
    }

    @Test
    @DisplayName("G16.7 backup config: orgs of all rule groups and the enabled cadre categories")
    void bakConfigOrgs() {
        DynamicObject org1 = row("haos_adminorghr", "name", "一部");
        DynamicObject org2 = row("haos_adminorghr", "name", "二部");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_bakconfig");
        DynamicObject config = helper.generateEmptyDynamicObject();
        config.set("number", "1010");
        // Each org gets its own group with a single rule sub-entry and one org scope, so the
        // expected [org1, org2] checks that ids are gathered across groups in entry order.
        for (DynamicObject org : new DynamicObject[]{org1, org2}) {
            DynamicObject sub = config.getDynamicObjectCollection("groupentity").addNew()
                    .getDynamicObjectCollection("rulecadsubentity").addNew();
            sub.getDynamicObjectCollection("orgscopes").addNew().set("fbasedataid", org);
        }
        helper.saveOne(config);
        BakParamConfigService bak = new BakParamConfigService();
        assertEquals(Arrays.asList(org1.getLong("id"), org2.getLong("id")), bak.getAllOrgsFromRules());
        row("hbss_cadrecategory", "enable", "1");
        row("hbss_cadrecategory", "enable", "0");
        // One category has enable "1" and one has "0"; only the enabled one counts, giving length
        // 1.
        assertEquals(1, bak.getAllCadrecategory().length);
    }
}
