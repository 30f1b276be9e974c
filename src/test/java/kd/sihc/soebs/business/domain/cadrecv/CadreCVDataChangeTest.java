/*
 * Checks that CadreCVDataChangeService records manual edits to a cadre CV as a JSON diff against
 * the CV's source data. The test also checks that a rebuilt CV keeps those edits, including a
 * removed entry row. The public field helper adds a visible view field with its source mappings to
 * the latest view configuration, so that edits to that field are tracked. Fixture data and the
 * build step come from CadreCVDataTest.
 */
package kd.sihc.soebs.business.domain.cadrecv;

import static kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataTest.J99;
import static kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataTest.build;
import static kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataTest.seed;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.StoreTestBase;

public class CadreCVDataChangeTest extends StoreTestBase {

    /** Adds a view field (type "0", sources "entity.field") to the last stored latest view configuration. */
    public static void field(String number, String entry, String... sources) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_resumeviewconf");
        DynamicObject[] confs = helper.loadDynamicObjectArray(new kd.bos.orm.query.QFilter[]{new kd.bos.orm.query.QFilter("islast", "=", true)});
        // Takes the last configuration flagged islast. An empty result fails here with an index
        // error.
        DynamicObject conf = confs[confs.length - 1];
        DynamicObject view = conf.getDynamicObjectCollection("viewfield").addNew();
        view.set("viewname", number);
        view.set("isvisible", true);
        DynamicObject field = new HRBaseServiceHelper("soebs_resumefield").generateEmptyDynamicObject();
        field.set("fieldnumber", number);
        field.set("entrynumber", entry);
        field.set("fieldtype", "1");
        field.set("type", "0");
        for (String source : sources) {
            DynamicObject s = field.getDynamicObjectCollection("sourceentry").addNew();
            // A source such as "hrpi_familymemb.name" splits into entity "hrpi_familymemb" and
            // field "name". A source without a dot fails with an index error.
            s.set("sourceentity", source.split("\\.")[0]);
            s.set("sourcefield", source.split("\\.")[1]);
        }
        view.set("field", field);
        helper.saveOne(conf);
    }

    @Test
    @DisplayName("G6.2 record manual CV edits; a deleted entry row stays deleted on refresh")
    void recordEdits() {
        DynamicObject file = seed(J99);
        // cpcinfo has no entry number, so it is a header field fed by two party-member sources.
        // The other two fields belong to the othmementry and eduexpentry entries.
        field("cpcinfo", "", "hrpi_partymember.joinpartytime", "hrpi_partymember.recommender");
        field("omfullname", "othmementry", "hrpi_familymemb.name");
        field("collegedeptmajor", "eduexpentry", "hrpi_pereduexp.major");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_cadrecv");
        DynamicObject cv = helper.loadSingle(build(file).getLong("id"));
        // Invalid JSON is placed in diffjson first. The test later parses the result, so
        // handleDataChange must leave valid JSON there.
        cv.set("diffjson", "{broken");
        cv.set("cpcinfo", "手工入党");
        DynamicObjectCollection members = cv.getDynamicObjectCollection("othmementry");
        // The id is captured before removal, because the removed row can no longer be read from
        // the collection.
        long deletedRow = members.get(0).getLong("id");
        members.remove(0);
        members.addNew().set("omfullname", "手工成员");
        cv.getDynamicObjectCollection("eduexpentry").get(0).set("collegedeptmajor", "手工专业");
        new CadreCVDataChangeService().handleDataChange(cv);

        // The diff is keyed by field or entry number. A header field maps to the source values of
        // its mapped sources. An entry maps to rows whose operate is "0" for added, "1" for
        // deleted and "2" for modified, each carrying its entryid and source boid.
        Map<String, Object> diff = JSON.parseObject(cv.getString("diffjson"));
        Map<String, Object> cpc = (Map<String, Object>) diff.get("cpcinfo");
        // The expected joinpartytime and recommender are the values seeded by CadreCVDataTest.seed
        // for J99.
        assertEquals(978307200000L, ((Number) cpc.get("joinpartytime")).longValue());
        assertEquals("李四", cpc.get("recommender"));
        List<Map<String, Object>> rows = (List<Map<String, Object>>) diff.get("othmementry");
        Map<String, Object> added = rows.stream().filter(r -> "0".equals(r.get("operate"))).findFirst().get();
        Map<String, Object> deleted = rows.stream().filter(r -> "1".equals(r.get("operate"))).findFirst().get();
        // After handleDataChange the new row has a non-zero id, and the "added" diff row points at
        // that id.
        long newRow = members.get(0).getLong("id");
        assertNotEquals(0L, newRow);
        assertEquals(newRow, ((Number) added.get("entryid")).longValue());
        assertEquals(deletedRow, ((Number) deleted.get("entryid")).longValue());
        assertEquals(3000000002L, ((Number) deleted.get("boid")).longValue());
        // A deleted row keeps the source values of each field, here the seeded name.
        assertEquals("张小", JSON.parseObject(JSON.toJSONString(deleted.get("fields"))).getJSONObject("omfullname").get("name"));
        Map<String, Object> modified = ((List<Map<String, Object>>) diff.get("eduexpentry")).get(0);
        assertEquals("2", modified.get("operate"));
        assertEquals(3000000003L, ((Number) modified.get("boid")).longValue());
        assertEquals("法学", JSON.parseObject(JSON.toJSONString(modified.get("fields"))).getJSONObject("collegedeptmajor").get("major"));

        // The CV is saved and then rebuilt. The manual cpcinfo text survives, and othmementry
        // holds only the manual member, so the deleted seeded row is not restored.
        helper.saveOne(cv);
        DynamicObject refreshed = helper.loadSingle(build(file).getLong("id"));
        assertEquals("手工入党", refreshed.getString("cpcinfo"));
        DynamicObjectCollection after = refreshed.getDynamicObjectCollection("othmementry");
        assertEquals(1, after.size());
        assertEquals("手工成员", after.get(0).getString("omfullname"));
    }
}
