/*
 * Serializable holder for a bill's generated file. Its values are set only through the
 * constructors, and there are no setters.
 */
package kd.sihc.soebs.business.domain.word.bo;

import java.io.Serializable;

/**
 * Word 下载结果（downLoadFile 返回的 data）：单据及生成的附件文件路径
 */
public class DownLoadResultBO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long billId;

    private String billNumber;

    private String filePath;

    private String extName;

    /**
     * size is an int, so values above Integer.MAX_VALUE cannot be held.
     */
    private int size;

    public DownLoadResultBO() {
    }

    /**
     * Leaves filePath and extName null and size 0.
     */
    public DownLoadResultBO(Long billId, String billNumber) {
        this.billId = billId;
        this.billNumber = billNumber;
    }

    public DownLoadResultBO(Long billId, String billNumber, String filePath, String extName, int size) {
        // Chains to the two-argument constructor so that the bill id and number are set in one
        // place.
        this(billId, billNumber);
        this.filePath = filePath;
        this.extName = extName;
        this.size = size;
    }

    public Long getBillId() {
        return billId;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getExtName() {
        return extName;
    }

    public int getSize() {
        return size;
    }
}
