/*
 * A single shared instance reads education rows, enabled certificate types and per-type
 * certificate rows, and converts flat form data into rows ready to save. Conversion copies only
 * the fields the form actually carries. Education fields are matched by name, and certificate
 * fields by the name plus an underscore and the certificate type id. Save paths build new rows,
 * while update paths start from the stored row when one exists. Both hand back collections for the
 * caller to persist, and nothing here saves.
 */
package kd.sihc.soebs.business.domain.repository.infoclassify;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 教育经历信息分类（hspm_pereduexpinfo）与 hrpi_pereduexp、按证书类型的 hrpi_pereduexpcert 之间的读取与转换。
 * 本模块自选：证书类型基础资料 hbss_certtype（id, number, name, enable），
 * 证书字段 certnumber、issuedate，表单上以 "字段_证书类型id" 存放（如 certnumber_1010），operatetype_证书类型id 为 "0" 表示删除。
 */
public class PereduexpinfoRepository {

    /**
     * Built eagerly and paired with a private constructor, so getInstance always returns this
     * object.
     */
    private static final PereduexpinfoRepository INSTANCE = new PereduexpinfoRepository();

    private static final HRBaseServiceHelper PEREDUEXP_HELPER = HRBaseServiceHelper.create("hrpi_pereduexp");

    private static final HRBaseServiceHelper PEREDUEXPCERT_HELPER = HRBaseServiceHelper.create("hrpi_pereduexpcert");

    private static final HRBaseServiceHelper CERTTYPE_HELPER = HRBaseServiceHelper.create("hbss_certtype");

    private static final String[] PEREDUEXP_FIELDS = {"person", "education", "degree", "graduateschool", "schoolrecord",
        "collegedepartment", "major", "secondmajor", "edunature", "schoolsystem", "ishighestdegree",
        "iscadrehighestdegree", "admissiondate", "gradutiondate"};

    private static final String[] CERT_FIELDS = {"certnumber", "issuedate"};

    private PereduexpinfoRepository() {
    }

    public static PereduexpinfoRepository getInstance() {
        return INSTANCE;
    }

    /**
     * @param selectFields 查询字段，"" 表示整行
     */
    public DynamicObject getPereduexp(Long id, String selectFields) {
        // selectOne chooses between a full load and a field query, depending on whether
        // selectFields is empty.
        return selectOne(PEREDUEXP_HELPER, selectFields, new QFilter[]{new QFilter("id", QCP.equals, id)});
    }

    public DynamicObject[] queryPereduexpcertByPereduexpId(Long pereduexpId) {
        return PEREDUEXPCERT_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("pereduexp", QCP.equals, pereduexpId)});
    }

    /**
     * 可用的证书类型id
     */
    public List<Long> queryCerttype() {
        // Returns only enabled types, ordered by number, and this list decides which per-type form
        // fields are examined when saving.
        return Arrays.stream(CERTTYPE_HELPER.query("id", new QFilter[]{new QFilter("enable", QCP.equals, "1")}, "number"))
                .map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    public DynamicObject[] queryAllCerttype() {
        // Unlike queryCerttype, this includes disabled types; only the row with id 0 is left out.
        return CERTTYPE_HELPER.query("id,number,name,enable", new QFilter[]{new QFilter("id", QCP.not_equals, 0L)}, "number");
    }

    public DynamicObject getPereduexpcertByPereduexpIdAndCerttypeId(Long pereduexpId, long certtypeId, String selectFields) {
        return selectOne(PEREDUEXPCERT_HELPER, selectFields, new QFilter[]{
            new QFilter("pereduexp", QCP.equals, pereduexpId), new QFilter("certtype", QCP.equals, certtypeId)});
    }

    /**
     * 人员的干部最高学历
     */
    public DynamicObject[] queryMainPereduexpByPersonId(long personId) {
        // Filters on the flag alone, so more than one row comes back if several are marked.
        return PEREDUEXP_HELPER.loadDynamicObjectArray(new QFilter[]{
            new QFilter("person", QCP.equals, personId), new QFilter("iscadrehighestdegree", QCP.equals, "1")});
    }

    public DynamicObject[] queryHrpiPereduexpByPersonId(long personId) {
        return PEREDUEXP_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("person", QCP.equals, personId)});
    }

    /**
     * 删除前的证书行，用于变动记录
     */
    public DynamicObject[] queryHrpiPereduexpcertForPerChg(List<Long> certIds) {
        return PEREDUEXPCERT_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", QCP.in, certIds)});
    }

    public int queryExistsByPersonId(long personId) {
        // Returns the row count rather than a flag; 0 means the person has no education rows.
        return PEREDUEXP_HELPER.query("id", new QFilter[]{new QFilter("person", QCP.equals, personId)}).length;
    }

    /**
     * 由表单数据生成某证书类型的证书行（未保存）
     */
    public DynamicObject coverPereduexpinfoToPereduexpcert(DynamicObject pereduexpinfo, Long certtypeId) {
        DynamicObject cert = PEREDUEXPCERT_HELPER.generateEmptyDynamicObject();
        // The links are set through placeholder rows that carry only an id; for example, certtype
        // id 7 becomes an empty certtype row with id 7. person is passed through unchanged.
        cert.set("pereduexp", reference(PEREDUEXP_HELPER, pereduexpinfo.getLong("id")));
        cert.set("certtype", reference(CERTTYPE_HELPER, certtypeId));
        cert.set("person", pereduexpinfo.get("person"));
        return copyCertFields(pereduexpinfo, certtypeId, cert);
    }

    /**
     * 新增：教育经历行沿用表单上预先生成的 id
     */
    public DynamicObjectCollection getInvokeSaveByPereduexp(DynamicObject pereduexpinfo) {
        DynamicObject pereduexp = PEREDUEXP_HELPER.generateEmptyDynamicObject();
        // Keeping the form's id lets certificate rows built from the same form point at this row
        // before it is saved.
        pereduexp.set("id", pereduexpinfo.getLong("id"));
        return collectionOf(copyPereduexpFields(pereduexpinfo, pereduexp));
    }

    public DynamicObjectCollection getInvokeUpdateByPereduexp(Long pkId, DynamicObject pereduexpinfo) {
        DynamicObject pereduexp = PEREDUEXP_HELPER.loadSingle(pkId);
        // When no row is stored for pkId, an empty row with that id is filled instead, so the
        // result has the same shape either way.
        if (pereduexp == null) {
            pereduexp = PEREDUEXP_HELPER.generateEmptyDynamicObject();
            pereduexp.set("id", pkId);
        }
        return collectionOf(copyPereduexpFields(pereduexpinfo, pereduexp));
    }

    /**
     * 追加其他需一并更新的教育经历（取消或设置最高学历）
     */
    public DynamicObjectCollection getBatchInvokeUpdateByPereduexp(List<DynamicObject> others, DynamicObjectCollection pereduexps) {
        // Changes and returns the passed collection, appending others after the rows already in
        // it.
        pereduexps.addAll(others);
        return pereduexps;
    }

    /**
     * 新增：表单上填写了证书字段且未标记删除的各证书类型
     */
    public DynamicObjectCollection getInvokeSaveByPereduexpcert(DynamicObject pereduexpinfo) {
        DynamicObjectCollection certs = new DynamicObjectCollection();
        for (Long certtypeId : queryCerttype()) {
            // A type is skipped when its operatetype flag is "0" or when both of its certificate
            // fields are absent or blank. For example, type 7 with certnumber_7 set to "" and no
            // issuedate_7 gives no row.
            if (!"0".equals(pereduexpinfo.getString("operatetype_" + certtypeId)) && hasCertData(pereduexpinfo, certtypeId)) {
                getInvokeSaveByPereduexpCert(pereduexpinfo, certtypeId, certs);
            }
        }
        return certs;
    }

    public void getInvokeSaveByPereduexpCert(DynamicObject pereduexpinfo, Long certtypeId, DynamicObjectCollection certs) {
        certs.add(coverPereduexpinfoToPereduexpcert(pereduexpinfo, certtypeId));
    }

    public void getInvokeUpdateByPereduexpCert(DynamicObject certDbRow, DynamicObject pereduexpinfo, Long certtypeId,
            DynamicObjectCollection certs) {
        // Overwrites only the certificate fields on the loaded row, so its pereduexp, certtype and
        // person links stay as stored.
        certs.add(copyCertFields(pereduexpinfo, certtypeId, certDbRow));
    }

    private static DynamicObject selectOne(HRBaseServiceHelper helper, String selectFields, QFilter[] filters) {
        // HRStringUtils.isEmpty decides between loading the full row and querying only the named
        // fields.
        return HRStringUtils.isEmpty(selectFields) ? helper.loadDynamicObject(filters) : helper.queryOne(selectFields, filters);
    }

    private static DynamicObject reference(HRBaseServiceHelper helper, long id) {
        DynamicObject reference = helper.generateEmptyDynamicObject();
        reference.set("id", id);
        return reference;
    }

    private static DynamicObject copyPereduexpFields(DynamicObject from, DynamicObject to) {
        for (String field : PEREDUEXP_FIELDS) {
            // Fields the form does not carry are skipped rather than set to null, which leaves the
            // target's current values in place.
            if (from.containsProperty(field)) {
                to.set(field, from.get(field));
            }
        }
        return to;
    }

    private static DynamicObject copyCertFields(DynamicObject pereduexpinfo, long certtypeId, DynamicObject cert) {
        for (String field : CERT_FIELDS) {
            // A form field name is the entity field name plus "_" and the type id; for example,
            // issuedate for type 7 is read from issuedate_7.
            String formField = field + "_" + certtypeId;
            if (pereduexpinfo.containsProperty(formField)) {
                cert.set(field, pereduexpinfo.get(formField));
            }
        }
        return cert;
    }

    private static boolean hasCertData(DynamicObject pereduexpinfo, long certtypeId) {
        // Returns true as soon as one present field has a non-null value whose text is not empty.
        // A field missing from the form counts as no data.
        return Arrays.stream(CERT_FIELDS).map(field -> field + "_" + certtypeId).filter(pereduexpinfo::containsProperty)
                .map(pereduexpinfo::get).anyMatch(value -> value != null && !value.toString().isEmpty());
    }

    private static DynamicObjectCollection collectionOf(DynamicObject row) {
        // Wraps one row in a new collection, so single-row results have the same collection type
        // as the batch method.
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.add(row);
        return rows;
    }
}
