// Stand-in for Aspose.Words (hands on to Apache POI XWPF): formatting of a table row.
package com.aspose.words;

import org.apache.poi.xwpf.usermodel.XWPFTableRow;

public class RowFormat {
    private final XWPFTableRow xwpf;

    RowFormat(XWPFTableRow xwpf) {
        this.xwpf = xwpf;
    }

    /** Row height in points (the .docx holds twips). */
    public double getHeight() {
        return xwpf.getHeight() / 20.0;
    }
}
