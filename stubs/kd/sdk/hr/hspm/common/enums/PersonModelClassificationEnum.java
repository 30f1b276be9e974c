// Stand-in for the hspm (HR file) app SDK: how an hrpi entity hangs off the person model.
package kd.sdk.hr.hspm.common.enums;

public enum PersonModelClassificationEnum {
    PERATTACHED,
    EMPATTACHED
}
