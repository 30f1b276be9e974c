// Stand-in for Aspose.Words (hands on to Apache POI XWPF): a table row.
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

public class Row extends CompositeNode {
    private final XWPFTableRow xwpf;

    Row(XWPFTableRow xwpf) {
        this.xwpf = xwpf;
    }

    @Override
    public int getNodeType() {
        return ROW;
    }

    /**
     * A snapshot of fresh Cell wrappers per call; Aspose's collection is live.
     */
    public NodeCollection<Cell> getCells() {
        return new NodeCollection<>(children(), null);
    }

    public RowFormat getRowFormat() {
        return new RowFormat(xwpf);
    }

    @Override
    List<Cell> children() {
        List<Cell> cells = new ArrayList<>();
        for (XWPFTableCell cell : xwpf.getTableCells()) {
            cells.add(new Cell(cell));
        }
        return cells;
    }
}
