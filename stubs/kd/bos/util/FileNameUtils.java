// Stand-in for the Kingdee Cosmic platform: file-service path of an attachment.
package kd.bos.util;

public final class FileNameUtils {
    private FileNameUtils() {
    }

    /** "tenantId/accountId/appId/billNumber/billId/fileName". */
    public static String getAttachmentFileName(String tenantId, String accountId, String appId, String billNumber,
            Object billId, String fileName) {
        return String.join("/", tenantId, accountId, appId, billNumber, String.valueOf(billId), fileName);
    }
}
