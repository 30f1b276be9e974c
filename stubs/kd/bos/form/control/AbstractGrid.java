// Stand-in for the Kingdee Cosmic platform: a grid control; records the cell styles it was given.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.CellStyle;

public class AbstractGrid extends Control {
    private final List<CellStyle> cellStyles = new ArrayList<>();

    public AbstractGrid(String key) {
        super(key);
    }

    public void setCellStyle(List<CellStyle> styles) {
        cellStyles.addAll(styles);
    }

    public List<CellStyle> getCellStyles() {
        return cellStyles;
    }
}
