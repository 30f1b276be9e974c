// Stand-in for Aspose.Words (hands on to Apache POI XWPF): formatting of a table cell.
package com.aspose.words;

import org.apache.poi.xwpf.usermodel.XWPFTableCell;

public class CellFormat {
    private final XWPFTableCell xwpf;

    CellFormat(XWPFTableCell xwpf) {
        this.xwpf = xwpf;
    }

    /** Cell width in points (the .docx holds twips). */
    public double getWidth() {
        return xwpf.getWidth() / 20.0;
    }
}
