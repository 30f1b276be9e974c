// Stand-in for the hspm (HR file) app SDK: an info-classify form of the HR file.
package kd.sdk.hr.hspm.common.dto;

import java.util.Collections;
import java.util.Set;

public class InfoClassifyEntityKeyDTO {

    /** The info-classify forms the stand-in knows. */
    private static final Set<String> FORMS = Collections.singleton("hspm_pereduexpinfo");

    private final String formKey;

    private InfoClassifyEntityKeyDTO(String formKey) {
        this.formKey = formKey;
    }

    /** The known info-classify form with that key, else null. */
    public static InfoClassifyEntityKeyDTO getEntityKeyEnumByFormKey(String formKey) {
        return FORMS.contains(formKey) ? new InfoClassifyEntityKeyDTO(formKey) : null;
    }

    public String getFormKey() {
        return formKey;
    }
}
