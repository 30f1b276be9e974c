// Stand-in for Aspose.Words (hands on to Apache POI XWPF): a .docx document.
package com.aspose.words;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class Document extends CompositeNode {
    private final XWPFDocument xwpf;

    /**
     * Reads only .docx here; Aspose also loads .doc and other formats.
     */
    public Document(InputStream stream) throws IOException {
        this.xwpf = new XWPFDocument(stream);
    }

    XWPFDocument getXwpf() {
        return xwpf;
    }

    @Override
    public int getNodeType() {
        return DOCUMENT;
    }

    @Override
    List<Node> children() {
        return bodyNodes(xwpf.getBodyElements());
    }
}
