// Stand-in for Aspose.Words (hands on to Apache POI XWPF): a live list of nodes.
package com.aspose.words;

import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

public class NodeCollection<T extends Node> implements Iterable<T> {
    private final List<T> nodes;
    private final Consumer<T> inserter;

    NodeCollection(List<T> nodes, Consumer<T> inserter) {
        this.nodes = nodes;
        this.inserter = inserter;
    }

    public int getCount() {
        return nodes.size();
    }

    public T get(int index) {
        return nodes.get(index);
    }

    /** Appends the node to the parent this collection was taken from. */
    public void add(T node) {
        if (inserter == null) {
            throw new UnsupportedOperationException("nodes cannot be added here");
        }
        inserter.accept(node);
        nodes.add(node);
    }

    @Override
    public Iterator<T> iterator() {
        return nodes.iterator();
    }
}
