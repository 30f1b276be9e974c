// Stand-in for the hspm (HR file) app SDK: classification of hrpi entities in the person model.
package kd.sdk.hr.hspm.common.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kd.sdk.hr.hspm.common.enums.PersonModelClassificationEnum;

/**
 * Person-attached: hrpi_per* (not hrpi_person itself) and the listed person records; employee-attached:
 * hrpi_emp* and the listed employment records; anything else: null.
 */
public final class PersonModelUtil {

    private static final Set<String> PERSON_ATTACHED = new HashSet<>(Arrays.asList(
            "hrpi_familymemb", "hrpi_partymember", "hrpi_preworkexp", "hrpi_languageskills"));
    private static final Set<String> EMPLOYEE_ATTACHED = new HashSet<>(Arrays.asList(
            "hrpi_depemp", "hrpi_appointremoverel", "hrpi_baselocation", "hrpi_rotationinfo",
            "hrpi_taketemposinfo", "hrpi_managingscope"));

    private PersonModelUtil() {
    }

    public static PersonModelClassificationEnum getClassification(String entity) {
        if (entity == null || "hrpi_person".equals(entity)) {
            return null;
        }
        if (entity.startsWith("hrpi_per") || PERSON_ATTACHED.contains(entity)) {
            return PersonModelClassificationEnum.PERATTACHED;
        }
        if (entity.startsWith("hrpi_emp") || EMPLOYEE_ATTACHED.contains(entity)) {
            return PersonModelClassificationEnum.EMPATTACHED;
        }
        return null;
    }
}
