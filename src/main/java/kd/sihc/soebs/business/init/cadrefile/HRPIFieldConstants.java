/*
 * Holds entity field names and property paths, plus a few numeric and code values, as interface
 * constants, which Java makes implicitly public, static and final. Names come in related forms: a
 * bare field ("person"), a dotted path into a referenced object's property ("person.id") and an
 * underscore key ("person_id"). DynamicTransformUtil.setBaseData uses NUMBER both to test whether
 * a base data type has that property and to build the "<key>_number" map key. It builds "<key>_id"
 * the same way, so the underscore constants match keys of that shape.
 */
package kd.sihc.soebs.business.init.cadrefile;

/**
 * <p>
 * 常量（字段）
 * </p>
 *
 *
 */
public interface HRPIFieldConstants {


    String PERSON = "person";

    String EMPLOYEE = "employee";

    String EMPENTREL = "empentrel";

    String CMPEMP = "cmpemp";

    String DEPEMP = "depemp";

    /**
     * Changing this value changes both the property that setBaseData looks up and the suffix of
     * the map keys it writes; for example, mapKey "company" gives "company_number".
     */
    String NUMBER = "number";


    //人员
    String PERSONID = "person.id";
    /**
     * PERSONID and PERSON_ID differ only by '.' versus '_' but name different things: a path to
     * the id property of the referenced person, and a flat key of the shape setBaseData builds for
     * mapKey "person".
     */
    String PERSON_ID = "person_id";
    String PERSONNAME = "person.name";
    String PERSONNUMBER = "person.number";
    /**
     * This one has no separator at all, unlike PERSON_ID; the three spellings are not
     * interchangeable.
     */
    String PERSON_REL_ID = "personid";

    String EMPLOYEEID = "employee.id";
    String EMPLOYEE_ID = "employee_id";
    String PREEMPLYEE = "preemployee";
    String CMPEMPID = "cmpemp.id";
    String CMPEMP_ID = "cmpemp_id";
    String DEPEMPID = "depemp.id";
    String DEPEMP_ID="depemp_id";
    //任职经历
    String BUSINESSSTATUS = "businessstatus";
    String STATUS = "status";
    String ISSINGLE = "issingle";
    String ISPRIMARY = "isprimary";
    String LABORREL_TYPE = "laborreltype";
    String ROLE = "role";
    String ENTERPRISE = "enterprise";
    String LABRELSTATUSPRD = "labrelstatusprd";

    /**
     * Same pairing as the person constants: LABRELSTATUSPRD_ID is the flat key and
     * LABRELSTATUSPRDID is the dotted path.
     */
    String LABRELSTATUSPRD_ID = "labrelstatusprd_id";
    String LABRELSTATUSCLS = "labrelstatuscls";
    String LABRELSTATUSPRDID = "labrelstatusprd.id";
    String LABORREL_TYPE_ID = "laborreltype.id";
    String LABORREL_STATUS = "laborrelstatus";
    String LABORREL_STATUS_ID = "laborrelstatus.id";
    String STARTDATE = "startdate";
    String FIRST_STARTDATE = "firststartdate";
    String SYSENDDATE = "sysenddate";
    String ENDDATE = "enddate";
    String LASTWORKDATE = "lastworkdate";
    String DESCRIPTION = "description";
    String CREATOR_ID = "creator_id";
    String MODIFIER_ID = "modifier_id";
    String ADMINORG = "adminorg";
    String ADMINORGID = "adminorg.id";
    String ADMINORG_ID = "adminorg_id";
    String ADMINORGNAME = "adminorg.name";
    String ADMINORGVID = "adminorgvid";
    String ADMINORGVID_DOT_ID = "adminorgvid.id";
    String ADMINORGVID_ID = "adminorgvid_id";



    String POSITION = "position";

    String POSITIONID = "position.id";

    String POSITION_ID = "position_id";

    String POSITIONNAME = "position.name";

    String POSITIONVID = "positionvid";
    String POSITIONVID_ID = "positionvid_id";
    String POSITIONVID_DOT_ID = "positionvid.id";

    String STDPOSITION = "stdposition";

    String STDPOSITIONID = "stdposition.id";

    String STDPOSITIONNAME = "stdposition.name";

    String STDPOSITIONVID = "stdpositionvid";
    String STDPOSITIONVID_ID = "stdpositionvid_id";
    String STDPOSITIONVID_DOT_ID = "stdpositionvid.id";


    String JOB = "job";
    String JOBID = "job.id";
    String JOBNAME = "job.name";

    String JOBVID = "jobvid";
    String JOBVID_ID = "jobvid_id";
    String JOBVID_DOT_ID = "jobvid.id";
    String ORGTEAM = "orgteam";
    String ORGTEAMID = "orgteam.id";
    String ORGTEAMNAME = "orgteam.name";
    String OTCLASSIFY = "otclassify";
    String OTCLASSIFYID = "otclassify.id";
    String OTCLASSIFYNAME = "otclassify.name";

    //工作角色
    String DUTYWORKROLES = "dutyworkroles";
    String DUTYWORKROLESID = "dutyworkroles.id";
    String DUTYWORKROLESNAME = "dutyworkroles.name";

    String CREDENTIALSTYPE = "credentialstype";
    String CREDENTIALSTYPEID = "credentialstype.id";
    String ADDRESSTYPE = "addresstype";
    String ADDRESSTYPEID = "addresstype.id";
    String MAINPEOINCHARGE = "mainpeoincharge";
    String FULLPINYIN = "fullpinyin";
    String NAMEEN = "nameen";
    String BIRTHDAY = "birthday";
    String HEADSCULPTURE = "headsculpture";
    String PICTUREFIELD = "picturefield";
    String GENDER = "gender";

    String GENDERID = "gender.id";
    String POSTYPE = "postype";
    String POSTYPEID = "postype.id";
    String POSTYPENUMBER = "postype.number";
    String POSTYPENAME = "postype.name";
    String POSSTATUS = "posstatus";
    String PHONE = "phone";
    String CARD_NO = "cardno";
    String CARD_TYPE = "cardtype";
    String EMAIL = "email";
    String PEREMAIL = "peremail";
    String WORKPHONE = "workphone";
    String EMPLOYEE_MID = "employee.mid";
    String APOSITIONTYPE = "apositiontype";
    String EMPNUMBER = "empnumber";
    String OLDEMPNUMBER = "oldempnumber";
    String MID = "mid";
    String PERSONINDEXID="personindexid";

    String PERSON_PERSONINDEXID = "person.personindexid";
    String USER = "user";
    String USER_ID = "user_id";
    String TRY_TIME = "trytime";
    String SYNC_TYPE = "synctype";
    String PARAM = "param";
    String RANGE= "range";
    String BATCH_COUNT = "batchcount";
    /**
     * An int, unlike the String and Long constants around it, so it can be compared numerically
     * without unboxing.
     */
    int MAX_LENGTH = 2000;
    String BUS_FILTER = "busfilter";
    String SYS_FILTER = "sysfilter";
    String ID_CARD = "idcard";
    String IS_FORBIDDEN = "isforbidden";
    String CHECK_HR = "checkhr";
    String CHECK_BOS = "checkbos";
    String REPEAT_KEY = "repeatkey";
    String REPEAT_NAME = "repeatname";
    String REPEAT_NUMBER ="repeatnumber";
    String RESULT = "result";
    String ORG = "org";
    String ORGID = "org.id";
    /**
     * ORG_ID is "orgid" with no separator, while ORGID is the dotted path "org.id"; the names
     * differ only by an underscore, so choose by value, not by name.
     */
    String ORG_ID = "orgid";
    String LABOR_REL_RECORD = "laborrelrecord";
    String LABOR_REL_RECORDID = "laborrelrecord.id";

    /**
     * Declared as boxed Long, so compare with equals. 1010 and 1020 lie outside the -128..127
     * range that Long.valueOf caches, so two separately boxed 1010 values are different objects
     * and == on them is false.
     */
    Long PSOTYPR_MAIN_VALUE = 1010l;
    Long PSOTYPR_VALUE = 1020l;

    String LAW_ENTITY = "lawentity";
    /**
     * The flat form here is "lawentityid", while LAW_ENTITY_PK holds the dotted path
     * "lawentity.id".
     */
    String LAW_ENTITY_ID = "lawentityid";
    String LAW_ENTITY_PK = "lawentity.id";
    String ASSIGN_NO = "assignno";
    String SERIAL_NO = "serialno";
    String ISMANAGED = "ismanaged";
    String ISSYSTEM = "issystem";

    String POST_CATE_GORY = "postcategory";
    String POST_CATE_GORYID = "postcategory.id";
    String BSED = "bsed";

    String INITSTATUS = "initstatus";
    String SERVICE_AGE_SCHEME = "serviceagescheme";
    String ADJUST_LENGTH = "adjustlength";
    String SERVICELENGTH = "servicelength";
    String BOID = "boid";
    /**
     * These put a table name before the field, as in "hrpi_empentrel.enddate", so the same field
     * name (sysenddate, enddate) can be told apart between the two tables.
     */
    String HRPI_EMPPOSORGREL_SYSENDDATE = "hrpi_empposorgrel.sysenddate";
    String HRPI_EMPPOSORGREL_LASTWORKDATE = "hrpi_empposorgrel.lastworkdate";
    String HRPI_EMPENTREL_SYSENDDATE = "hrpi_empentrel.sysenddate";
    String HRPI_EMPENTREL_ENDDATE = "hrpi_empentrel.enddate";
    //国籍
    String HRPI_NATIONALITY = "nationality";

    String ISLATESTRECORD = "islatestrecord";
    String EMPLOYEE_EMPNUMBER = "employee.empnumber";

    String INHERIT_NUMBER = "inheritnumber";
    /**
     * 行政岗位：0
     */
    String POSITIONTYPE_STANDARD_POSITION = "0";

    /**
     * 任职岗位：1
     */
    String POSITIONTYPE_POSITION = "1";

    /**
     * 职务：2
     */
    String POSITIONTYPE_JOB = "2";

    /**
     * 排序字段
     */
    String SORT = "sort";

    //公司
    String COMPANY = "company";
    /**
     * Underscore key form, matching the "company_id" key that setBaseData writes for mapKey
     * "company".
     */
    String COMPANRY_ID = "company_id";
}
