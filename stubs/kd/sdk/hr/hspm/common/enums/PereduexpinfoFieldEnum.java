// Stand-in for the hspm (HR file) app SDK: entities behind the education-experience info group.
package kd.sdk.hr.hspm.common.enums;

public enum PereduexpinfoFieldEnum {
    HRPI_PEREDUEXP("hrpi_pereduexp"),
    HRPI_PEREDUEXPCERT("hrpi_pereduexpcert");

    private final String formKey;

    PereduexpinfoFieldEnum(String formKey) {
        this.formKey = formKey;
    }

    public String getFormKey() {
        return formKey;
    }
}
