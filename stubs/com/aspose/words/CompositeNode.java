// Stand-in for Aspose.Words (hands on to Apache POI XWPF): a node with child nodes.
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;

public abstract class CompositeNode extends Node {
    abstract List<? extends Node> children();

    /** Child nodes of the given NodeType value (5 table, 6 row, 7 cell, 8 paragraph, 21 run); deep = all descendants. */
    public NodeCollection<Node> getChildNodes(int nodeType, boolean deep) {
        List<Node> found = new ArrayList<>();
        collect(nodeType, deep, found);
        return new NodeCollection<>(found, null);
    }

    /** The index-th such node, or null. */
    public Node getChild(int nodeType, int index, boolean deep) {
        NodeCollection<Node> nodes = getChildNodes(nodeType, deep);
        return index < nodes.getCount() ? nodes.get(index) : null;
    }

    private void collect(int nodeType, boolean deep, List<Node> found) {
        for (Node child : children()) {
            if (child.getNodeType() == nodeType) {
                found.add(child);
            }
            if (deep && child instanceof CompositeNode) {
                ((CompositeNode) child).collect(nodeType, true, found);
            }
        }
    }

    static List<Node> bodyNodes(List<IBodyElement> elements) {
        List<Node> nodes = new ArrayList<>();
        for (IBodyElement element : elements) {
            if (element instanceof XWPFParagraph) {
                nodes.add(new Paragraph((XWPFParagraph) element));
            } else if (element instanceof XWPFTable) {
                nodes.add(new Table((XWPFTable) element));
            }
        }
        return nodes;
    }
}
