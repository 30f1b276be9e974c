/*
 * Tests helpers for person data: uniqueness checks of phone, e-mail and ID number against on-board
 * employees, the processing entries still listed for employees, the config flag that switches
 * them, and copying a DynamicObject into a FormDataModel. Rows are seeded with the inherited row
 * helper. Each check compares results and message texts with fixed expected strings.
 */
package kd.sihc.soebs.business.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormDataModel;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.StoreTestBase;

class UtilJobsTest extends StoreTestBase {

    /**
     * Makes a person plus a current employee with labour-relation period 1010 and business status
     * 1, which counts as on board in the checks below; a bare person such as P003 does not.
     */
    private static DynamicObject onBoard(String number, String name) {
        DynamicObject person = row("hrpi_person", "number", number, "name", name);
        row("hrpi_employee", "person", person, "laborrelstatus", row("hbss_laborrelstatus", "labrelstatusprd", 1010L),
                "businessstatus", "1", "iscurrentversion", "1");
        return person;
    }

    @Test
    @DisplayName("G16.11 phone, e-mail and ID number held by another on-board person are refused")
    void uniqueness() {
        DynamicObject me = onBoard("P001", "张三");
        DynamicObject other = onBoard("P002", "李四");
        DynamicObject left = row("hrpi_person", "number", "P003", "name", "王五");
        row("hrpi_percontact", "person", other, "phone", "138", "peremail", "li@x.cn", "iscurrentversion", "1",
                "datastatus", "1");
        // Phone 139 belongs to P003, who has no employee row, so it is not a clash.
        row("hrpi_percontact", "person", left, "phone", "139", "iscurrentversion", "1", "datastatus", "1");
        row("hrpi_percontact", "person", me, "phone", "137", "iscurrentversion", "1", "datastatus", "1");
        long myId = me.getLong("id");
        Tuple<Boolean, String> phone = UniquenessCheckUtil.checkPhone(myId, "138", true);
        assertFalse(phone.item1);
        // With true the message names the clashing employee's number and name; with false, the
        // next line expects a general text.
        assertEquals("手机号码与员工（工号：P002，姓名：李四）重复，请修改。", phone.item2);
        assertEquals("“手机号码”与在职员工数据重复，请修改。", UniquenessCheckUtil.checkPhone(myId, "138", false).item2);
        // A person's own phone is not a clash.
        assertTrue(UniquenessCheckUtil.checkPhone(myId, "137", true).item1);
        assertTrue(UniquenessCheckUtil.checkPhone(myId, "139", true).item1);
        // Person id 0 passes here even though 138 is taken by P002.
        assertTrue(UniquenessCheckUtil.checkPhone(0L, "138", true).item1);
        // An empty e-mail passes with the message success.
        assertEquals("success", UniquenessCheckUtil.checkPerEmail(myId, "", true).item2);
        assertFalse(UniquenessCheckUtil.checkPerEmail(myId, "li@x.cn", false).item1);

        long idCard = row("hbss_credentialstype", "name", "身份证").getLong("id");
        long mine = row("hrpi_percre", "number", "110", "credentialstype", idCard, "person", me, "datastatus", "1",
                "iscurrentversion", "1").getLong("id");
        row("hrpi_percre", "number", "120", "credentialstype", idCard, "person", other, "datastatus", "1",
                "iscurrentversion", "1");
        // Card checks take the credential record id rather than the person id, plus the credential
        // type; the record's own number passes.
        assertTrue(UniquenessCheckUtil.checkCardNo(mine, idCard, "110", true).item1);
        Tuple<Boolean, String> card = UniquenessCheckUtil.checkCardNo(mine, idCard, "120", true);
        assertFalse(card.item1);
        assertEquals("证件号码与员工（工号：P002，姓名：李四）重复，请修改。", card.item2);
        // Under another credential type (999), the number 120 does not clash.
        assertTrue(UniquenessCheckUtil.checkCardNo(mine, 999L, "120", true).item1);
        // A null record id excludes no record, so 120 clashes with P002's.
        assertFalse(UniquenessCheckUtil.checkCardNo(null, idCard, "120", true).item1);
    }

    /**
     * A negative count gives a date in the future, for example monthsAgo(-1) is one month ahead.
     */
    private static Date monthsAgo(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -months);
        return calendar.getTime();
    }

    @Test
    @DisplayName("G16.12 processing entries of employees still within their impact period, with their texts")
    void processingInfo() {
        DynamicObject emp = row("hrpi_employee", "number", "E1");
        DynamicObject warning = row("soecs_processingtype", "name", "警告");
        // Each row has 6 months' impact: the one from 12 months back has run out, and only one of
        // the three is expected among the results.
        Object[][] org = {{monthsAgo(2), 6}, {monthsAgo(12), 6}, {monthsAgo(-1), 6}};
        for (Object[] o : org) {
            row("soecs_orgprocessing", "employee", emp, "processingdate", o[0], "impactperiod", o[1],
                    "processingtype", warning, "processingresult", row("soecs_processingresult", "name", "记过"),
                    "handleopi", "批评教育", "iscurrentversion", "1", "datastatus", "1");
        }
        // No processing result is set, so this entry's processingresult below is null.
        row("soecs_reminqadm", "employee", emp, "processingdate", monthsAgo(1), "impactperiod", 3,
                "processingtype", row("soecs_processingtype", "name", "诫勉"), "iscurrentversion", "1", "datastatus", "1");
        Map<Long, List<Map<String, Object>>> info = CadreFileProcessUtil.getCadreFileProcessInfo(
                Arrays.asList(emp.getLong("id"), 77L));
        // Employee 77 has no entries and gets no key at all rather than an empty list.
        assertEquals(Collections.singleton(emp.getLong("id")), info.keySet());
        List<Map<String, Object>> entries = info.get(emp.getLong("id"));
        assertEquals(2, entries.size());
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        Date processed = (Date) entries.get(0).get("processingdate");
        // The detail follows a fixed pattern: date, type, result, opinion, impact months, then end
        // date.
        assertEquals(format.format(processed) + "，给予“警告”处分，记过，批评教育，影响期6个月，解除日期为"
                + format.format(entries.get(0).get("enddate")) + "。", entries.get(0).get("processingdetail"));
        assertEquals("诫勉", entries.get(1).get("processingtype"));
        assertNull(entries.get(1).get("processingresult"));
        // An empty id list gives null, not an empty map.
        assertNull(CadreFileProcessUtil.getCadreFileProcessInfo(Collections.emptyList()));
        // With no config row the flag is true; a soebs_resumeversionconfig row with number 1010
        // set to false turns it off.
        assertTrue(CadreFileProcessUtil.getCadreFileProcessFlagConfig());
        row("soebs_resumeversionconfig", "number", "1010", "cadrefileprocessflag", false);
        assertFalse(CadreFileProcessUtil.getCadreFileProcessFlagConfig());
    }

    @Test
    @DisplayName("G16.13 an object's fields and entry rows are copied into the form model, ignored fields left out")
    void copyToModel() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_cadrefile");
        DynamicObject src = helper.generateEmptyDynamicObject();
        src.set("name", "张三");
        src.set("remark", "备注");
        src.set("creator", 9L);
        src.getDynamicObjectCollection("eduentry").addNew().set("school", "北大");
        src.getDynamicObjectCollection("eduentry").addNew().set("school", "清华");
        FormDataModel model = new FormDataModel(helper.generateEmptyDynamicObject());
        // The target gets two entry rows before the copy, the same count as the source, and row 1
        // is expected to receive 清华.
        model.batchCreateNewEntryRow("eduentry", 2);
        // Names after the model are fields to skip: remark stays null, while creator is copied.
        DynamicObjectAndDataModelUtils.copyDyToModel(src, model, "remark");
        assertEquals("张三", model.getValue("name"));
        assertEquals(9L, model.getDataEntity().getLong("creator"));
        assertNull(model.getValue("remark"));
        assertEquals("清华", model.getEntryEntity("eduentry").get(1).getString("school"));
        FormDataModel standard = new FormDataModel(helper.generateEmptyDynamicObject());
        standard.batchCreateNewEntryRow("eduentry", 2);
        // Without skip names remark is copied, yet creator stays null, so this plain call leaves
        // creator out by itself.
        DynamicObjectAndDataModelUtils.copyDyToModel(src, standard);
        assertEquals("备注", standard.getValue("remark"));
        assertNull(standard.getValue("creator"));
    }
}
