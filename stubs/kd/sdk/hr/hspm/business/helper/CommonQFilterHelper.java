// Stand-in for the hspm (HR file) app SDK: common HR-file filters.
package kd.sdk.hr.hspm.business.helper;

import kd.bos.orm.query.QFilter;

public final class CommonQFilterHelper {

    /** Id of the preset main HR-file type (hspm_erfiletype); the stand-in's own choice. */
    public static final long MAIN_FILE_TYPE_ID = 1010L;

    private CommonQFilterHelper() {
    }

    /** The file-type property refers to the main HR-file type. */
    public static QFilter getErfiletypeMainErfiletypeassign(String fileTypeProperty) {
        return new QFilter(fileTypeProperty, "=", MAIN_FILE_TYPE_ID);
    }
}
