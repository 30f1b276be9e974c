// Stand-in for Aspose.Words (hands on to Apache POI XWPF): a table.
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

public class Table extends CompositeNode {
    private final XWPFTable xwpf;

    Table(XWPFTable xwpf) {
        this.xwpf = xwpf;
    }

    @Override
    public int getNodeType() {
        return TABLE;
    }

    /**
     * A snapshot of fresh Row wrappers per call; Aspose's collection is live.
     */
    public NodeCollection<Row> getRows() {
        return new NodeCollection<>(children(), null);
    }

    @Override
    List<Row> children() {
        List<Row> rows = new ArrayList<>();
        for (XWPFTableRow row : xwpf.getRows()) {
            rows.add(new Row(row));
        }
        return rows;
    }
}
