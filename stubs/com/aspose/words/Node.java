// Stand-in for Aspose.Words (hands on to Apache POI XWPF): a node of a document tree.
package com.aspose.words;

public abstract class Node {
    static final int DOCUMENT = 1;
    static final int TABLE = 5;
    static final int ROW = 6;
    static final int CELL = 7;
    static final int PARAGRAPH = 8;
    static final int RUN = 21;

    public abstract int getNodeType();
}
