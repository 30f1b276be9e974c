// Stand-in for Aspose.Words (hands on to Apache POI XWPF): a paragraph.
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;

public class Paragraph extends CompositeNode {
    private XWPFParagraph xwpf;

    /** A paragraph not yet in the document; adding it to a cell's paragraphs places it. */
    public Paragraph(Document doc) {
        this(new XWPFParagraph(CTP.Factory.newInstance(), doc.getXwpf()));
    }

    Paragraph(XWPFParagraph xwpf) {
        this.xwpf = xwpf;
    }

    XWPFParagraph getXwpf() {
        return xwpf;
    }

    void attach(XWPFParagraph placed) {
        placed.getCTP().set(xwpf.getCTP());
        xwpf = placed;
    }

    @Override
    public int getNodeType() {
        return PARAGRAPH;
    }

    public ParagraphFormat getParagraphFormat() {
        return new ParagraphFormat(this);
    }

    public Run appendChild(Run run) {
        run.attach(xwpf.createRun());
        return run;
    }

    public NodeCollection<Run> getRuns() {
        return new NodeCollection<>(children(), null);
    }

    @Override
    List<Run> children() {
        List<Run> runs = new ArrayList<>();
        for (XWPFRun run : xwpf.getRuns()) {
            runs.add(new Run(run));
        }
        return runs;
    }
}
