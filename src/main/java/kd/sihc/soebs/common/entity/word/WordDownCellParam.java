/*
 * Describes one cell-targeted replacement in a Word template: the placeholder and cell position
 * are fixed at construction, while the value kind and the value are set afterwards. Nothing ties
 * value to type, so a reader must cast value according to type.
 */
package kd.sihc.soebs.common.entity.word;

/**
 * Word 按单元格定位替换的参数:表格序号、行、列及替换值
 */
public class WordDownCellParam {

    /** 占位符 */
    private final String key;

    /** 表格序号 */
    private final int page;

    private final int row;

    private final int col;

    /** 类型:1 文本,2 图片,3 列表 */
    private String type;

    /** 替换值 */
    private Object value;

    public WordDownCellParam(String key, int page, int row, int col) {
        this.key = key;
        this.page = page;
        this.row = row;
        this.col = col;
    }

    public String getKey() {
        return key;
    }

    public int getPage() {
        return page;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
