/*
 * Checks whether a phone, personal email or credential number entered for one person already
 * belongs to another person who is currently employed. Each check queries current, status-"1"
 * contact or credential records matching the value and collects the owning person ids. If the
 * subject is not excluded, getOnBoardEmployee looks for on-board employees among those persons,
 * and the first hit returns false with a message from getExTip; otherwise the result is true with
 * "success". The detail flag chooses between a message naming the other employee's number and name
 * and a generic one.
 */
package kd.sihc.soebs.business.util;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 关于重复校验的工具
 */
public class UniquenessCheckUtil {

    /**
     * Contact records hold phone and peremail, credential records hold number and credentialstype,
     * and employee records link a person to an employment status.
     */
    private static final HRBaseServiceHelper PERCONTACT_HELPER = new HRBaseServiceHelper("hrpi_percontact");
    private static final HRBaseServiceHelper PERCRE_HELPER = new HRBaseServiceHelper("hrpi_percre");
    protected static final HRBaseServiceHelper EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");

    /**
     * Type codes passed to getExTip to choose the message.
     */
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_CARDNO = 2;
    public static final int TYPE_PEREMAIL = 3;

    /**
     * 手机号码校验
     *
     * @param personId 人员主键
     * @param phone    手机号码
     * @param detail   提示中是否显示重复人员的工号和姓名
     */
    public static Tuple<Boolean, String> checkPhone(long personId, String phone, boolean detail) {

        // A person id of zero or less, or an empty phone, skips the check and passes.
        if (personId > 0 && HRStringUtils.isNotEmpty(phone)) {

            QFilter qFilter = new QFilter("iscurrentversion", QCP.equals, "1").and("datastatus", QCP.equals, "1");
            QFilter phoneFilter = new QFilter("phone", QCP.equals, phone);

            DynamicObject[] percontactDys = PERCONTACT_HELPER.query("person,phone",
                    new QFilter[]{qFilter, phoneFilter});

            if (ArrayUtils.isNotEmpty(percontactDys)) {
                Set<Long> personIds = Stream.of(percontactDys).map(val -> val.getLong("person.id")).collect(Collectors.toSet());
                // If the checked person owns a matching record the check passes at once, whether
                // or not other persons share the phone.
                if (!personIds.contains(personId)) {
                    // Otherwise the check fails only when an owning person is an on-board
                    // employee; the message names whichever row the query returns first.
                    DynamicObject[] employeeArray = getOnBoardEmployee(personIds);
                    if (ArrayUtils.isNotEmpty(employeeArray)) {
                        DynamicObject person = employeeArray[0].getDynamicObject("person");
                        return Tuple.create(false, getExTip(person, TYPE_PHONE, detail));
                    }
                }
            }
        }
        return Tuple.create(true, "success");
    }

    /**
     * 个人电子邮箱校验
     *
     * @param personId 人员主键
     * @param perEmail 个人电子邮箱
     * @param detail   提示中是否显示重复人员的工号和姓名
     */
    public static Tuple<Boolean, String> checkPerEmail(long personId, String perEmail, boolean detail) {

        // Same flow as checkPhone, applied to the personal email.
        if (personId > 0 && HRStringUtils.isNotEmpty(perEmail)) {

            QFilter qFilter = new QFilter("iscurrentversion", QCP.equals, "1").and("datastatus", QCP.equals, "1");
            QFilter perEmailFilter = new QFilter("peremail", QCP.equals, perEmail);

            DynamicObject[] percontactDys = PERCONTACT_HELPER.query("person,peremail",
                    new QFilter[]{qFilter, perEmailFilter});

            if (percontactDys != null && percontactDys.length > 0) {
                Set<Long> personIds = Stream.of(percontactDys).map(val -> val.getLong("person.id")).collect(Collectors.toSet());
                if (!personIds.contains(personId)) {
                    DynamicObject[] employeeArray = getOnBoardEmployee(personIds);
                    if (ArrayUtils.isNotEmpty(employeeArray)) {
                        DynamicObject person = employeeArray[0].getDynamicObject("person");
                        return Tuple.create(false, getExTip(person, TYPE_PEREMAIL, detail));
                    }
                }
            }
        }
        return Tuple.create(true, "success");
    }

    /**
     * 在职员工数据查询
     *
     * @param personIds 查询数据主键
     */
    public static DynamicObject[] getOnBoardEmployee(Set<Long> personIds) {
        // Matches employees whose person is in the set, whose labour-relation status category is
        // code 1010, whose business status is "1" and whose version is current; only the person
        // field is read.
        QFilter qFilter = new QFilter("laborrelstatus.labrelstatusprd", QCP.equals, 1010L);
        QFilter personFilter = new QFilter("person.id", QCP.in, personIds);
        QFilter businessStatus = new QFilter("businessstatus", QCP.equals, "1");
        QFilter curVersion = new QFilter("iscurrentversion", QCP.equals, "1");
        return EMPLOYEE_HELPER.query("person", new QFilter[]{personFilter, qFilter, businessStatus, curVersion});
    }

    /**
     * 证件号码校验 根据（证件类型 + 证件号码）
     *
     * @param percreId 证件主键
     * @param typeId   证件类型
     * @param cardNo   证件号码
     * @param detail   提示中是否显示重复人员的工号和姓名
     */
    public static Tuple<Boolean, String> checkCardNo(Long percreId, Long typeId, String cardNo, boolean detail) {
        // Unlike the phone and email checks there is no guard on the inputs; the number,
        // data-status and current-version filters always apply.
        QFilter filter = new QFilter("number", QCP.equals, cardNo).and("datastatus", QCP.equals, "1")
                .and("iscurrentversion", QCP.equals, "1");
        // A null or non-positive type id leaves the credential type open, so the number is matched
        // across all types.
        if (typeId != null && typeId > 0) {
            filter.and("credentialstype", QCP.equals, typeId);
        }
        DynamicObject[] percreDys = PERCRE_HELPER.query("number,person", new QFilter[]{filter});
        if (ArrayUtils.isNotEmpty(percreDys)) {
            // Exclusion here is by credential record id, not person id: if the credential being
            // checked is among the matches, the check passes. A null percreId never equals a
            // record id, so every match then counts.
            Optional<DynamicObject> opt = Stream.of(percreDys).filter(val -> Long.valueOf(val.getLong("id")).equals(percreId)).findAny();
            if (!opt.isPresent()) {
                // This set can include the checked person's own id, so another credential of that
                // person with the same number, if the person is on board, also fails the check.
                Set<Long> personIds = Stream.of(percreDys).map(val -> val.getLong("person.id")).collect(Collectors.toSet());
                DynamicObject[] employeeArray = getOnBoardEmployee(personIds);
                if (ArrayUtils.isNotEmpty(employeeArray)) {
                    DynamicObject person = employeeArray[0].getDynamicObject("person");
                    return Tuple.create(false, getExTip(person, TYPE_CARDNO, detail));
                }
            }
        }
        return Tuple.create(true, "success");
    }


    /**
     * 提示语
     *
     * @param person 存在重复的人员
     * @param type   类型
     * @param detail 提示中是否显示重复人员的工号和姓名
     */
    private static String getExTip(DynamicObject person, int type, boolean detail) {
        // Number and name come from the person referenced by the employee row; they are read for
        // every type but used only when detail is true.
        String repeatNumber = person.getString("number");
        String repeatName = person.getString("name");
        switch (type) {
            case TYPE_PHONE:
                return detail ? MessageFormat.format(ResManager.loadKDString("手机号码与员工（工号：{0}，姓名：{1}）重复，请修改。", "UniquenessCheckUtil_0",
                        "sihc-soebs-business", new Object[0]), repeatNumber, repeatName) : ResManager.loadKDString("“手机号码”与在职员工数据重复，请修改。", "UniquenessCheckUtil_111",
                        "sihc-soebs-business", new Object[0]);
            case TYPE_CARDNO:
                return detail ? MessageFormat.format(ResManager.loadKDString("证件号码与员工（工号：{0}，姓名：{1}）重复，请修改。", "UniquenessCheckUtil_2",
                        "sihc-soebs-business", new Object[0]), repeatNumber, repeatName) : ResManager.loadKDString("“证件号码”与在职员工数据重复，请修改。", "UniquenessCheckUtil_311",
                        "sihc-soebs-business", new Object[0]);
            case TYPE_PEREMAIL:
                return detail ? MessageFormat.format(ResManager.loadKDString("个人电子邮箱与员工（工号：{0}，姓名：{1}）重复，请修改。", "UniquenessCheckUtil_4",
                        "sihc-soebs-business", new Object[0]), repeatNumber, repeatName) : ResManager.loadKDString("“个人电子邮箱”与在职人员数据重复，请修改。", "UniquenessCheckUtil_511",
                        "sihc-soebs-business", new Object[0]);
        }
        // A type other than the three constants yields null.
        return null;
    }


}
