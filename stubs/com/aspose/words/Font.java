// Stand-in for Aspose.Words (hands on to Apache POI XWPF): font of a run.
package com.aspose.words;

public class Font {
    /** Word's built-in default font, used by runs that name none. */
    private static final String DEFAULT_NAME = "Times New Roman";

    private final Run run;

    Font(Run run) {
        this.run = run;
    }

    public void setSize(double size) {
        run.getXwpf().setFontSize(size);
    }

    public void setName(String name) {
        run.getXwpf().setFontFamily(name);
    }

    public String getName() {
        String name = run.getXwpf().getFontFamily();
        return name == null ? DEFAULT_NAME : name;
    }
}
