// Stand-in for Aspose.Words (hands on to Apache POI XWPF): a table cell.
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;

public class Cell extends CompositeNode {
    private final XWPFTableCell xwpf;

    Cell(XWPFTableCell xwpf) {
        this.xwpf = xwpf;
    }

    @Override
    public int getNodeType() {
        return CELL;
    }

    public Row getParentRow() {
        return new Row(xwpf.getTableRow());
    }

    public CellFormat getCellFormat() {
        return new CellFormat(xwpf);
    }

    /** The cell's paragraphs; add appends a paragraph to the cell. */
    public NodeCollection<Paragraph> getParagraphs() {
        List<Paragraph> paragraphs = new ArrayList<>();
        for (XWPFParagraph paragraph : xwpf.getParagraphs()) {
            paragraphs.add(new Paragraph(paragraph));
        }
        return new NodeCollection<>(paragraphs, paragraph -> paragraph.attach(xwpf.addParagraph()));
    }

    @Override
    List<Node> children() {
        return bodyNodes(xwpf.getBodyElements());
    }
}
