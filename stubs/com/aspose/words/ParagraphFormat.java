// Stand-in for Aspose.Words (hands on to Apache POI XWPF): formatting of a paragraph (lengths in points).
package com.aspose.words;

import java.math.BigInteger;

import org.apache.poi.xwpf.usermodel.LineSpacingRule;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTInd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSpacing;

public class ParagraphFormat {
    private final Paragraph paragraph;

    ParagraphFormat(Paragraph paragraph) {
        this.paragraph = paragraph;
    }

    private XWPFParagraph xwpf() {
        return paragraph.getXwpf();
    }

    /** alignment: a POI ParagraphAlignment value. */
    public void setAlignment(int alignment) {
        // The int is read as a POI ParagraphAlignment number, unlike Aspose.Words, whose
        // ParagraphAlignment constants are numbered differently.
        xwpf().setAlignment(ParagraphAlignment.valueOf(alignment));
    }

    /** rule: a POI LineSpacingRule value. */
    public void setLineSpacingRule(int rule) {
        // The int is read as a POI LineSpacingRule number, unlike Aspose.Words, whose
        // LineSpacingRule constants are numbered differently.
        xwpf().setSpacingLineRule(LineSpacingRule.valueOf(rule));
    }

    /** Points; under the AUTO rule 12 points are one line. */
    public void setLineSpacing(double points) {
        LineSpacingRule rule = xwpf().getSpacingLineRule();
        xwpf().setSpacingBetween(rule == LineSpacingRule.AUTO ? points / 12 : points, rule);
    }

    public void setSpaceAfterAuto(boolean auto) {
        spacing().setAfterAutospacing(auto);
    }

    public void setSpaceBeforeAuto(boolean auto) {
        spacing().setBeforeAutospacing(auto);
    }

    public void setSpaceBefore(double points) {
        xwpf().setSpacingBefore(twips(points));
    }

    public void setLeftIndent(double points) {
        xwpf().setIndentationLeft(twips(points));
    }

    public void setRightIndent(double points) {
        xwpf().setIndentationRight(twips(points));
    }

    /** Negative values are a hanging indent. */
    public void setFirstLineIndent(double points) {
        CTPPr ppr = xwpf().getCTPPr();
        CTInd ind = ppr.isSetInd() ? ppr.getInd() : ppr.addNewInd();
        if (ind.isSetFirstLine()) {
            ind.unsetFirstLine();
        }
        if (ind.isSetHanging()) {
            ind.unsetHanging();
        }
        if (points < 0) {
            ind.setHanging(BigInteger.valueOf(twips(-points)));
        } else {
            ind.setFirstLine(BigInteger.valueOf(twips(points)));
        }
    }

    public double getFirstLineIndent() {
        CTPPr ppr = xwpf().getCTPPr();
        if (!ppr.isSetInd()) {
            return 0;
        }
        CTInd ind = ppr.getInd();
        if (ind.isSetHanging()) {
            return -Double.parseDouble(ind.getHanging().toString()) / 20;
        }
        return ind.isSetFirstLine() ? Double.parseDouble(ind.getFirstLine().toString()) / 20 : 0;
    }

    private CTSpacing spacing() {
        CTPPr ppr = xwpf().getCTPPr();
        return ppr.isSetSpacing() ? ppr.getSpacing() : ppr.addNewSpacing();
    }

    private static int twips(double points) {
        return (int) Math.round(points * 20);
    }
}
