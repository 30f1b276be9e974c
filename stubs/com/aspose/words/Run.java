// Stand-in for Aspose.Words (hands on to Apache POI XWPF): a run of text.
package com.aspose.words;

import org.apache.poi.xwpf.usermodel.IRunBody;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;

public class Run extends Node {
    private XWPFRun xwpf;

    /** A run not yet in the document; appendChild on a paragraph places it. */
    public Run(Document doc) {
        this(new XWPFRun(CTR.Factory.newInstance(), (IRunBody) new XWPFParagraph(CTP.Factory.newInstance(), doc.getXwpf())));
    }

    Run(XWPFRun xwpf) {
        this.xwpf = xwpf;
    }

    XWPFRun getXwpf() {
        return xwpf;
    }

    void attach(XWPFRun placed) {
        placed.getCTR().set(xwpf.getCTR());
        xwpf = placed;
    }

    @Override
    public int getNodeType() {
        return RUN;
    }

    public String getText() {
        return xwpf.text();
    }

    /** Replaces the run's text. */
    public void setText(String text) {
        if (xwpf.getCTR().sizeOfTArray() > 0) {
            // Only the first text element changes; Aspose replaces the run's whole text.
            xwpf.setText(text, 0);
        } else {
            xwpf.setText(text);
        }
    }

    public Font getFont() {
        return new Font(this);
    }
}
