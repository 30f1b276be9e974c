/*
 * Holds per-field settings: attribute name and description, text alignments, minimum height,
 * paddings, a line-spacing flag, and table, row and column indexes. getTemplateConfig builds a
 * list of these by parsing an XML stream and reading the attributes of each FldCod element.
 * Optional attributes only override defaults when present. The parser never sets the three
 * indexes, so they stay 0 unless a caller sets them.
 */
package kd.sihc.soebs.business.domain.word.bo;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RMBTemplateConfig {
    private static final Log LOG = LogFactory.getLog(RMBTemplateConfig.class);
    private String _Name = "";
    private String _attName = "";
    private String _attDesc = "";
    /**
     * The only constructor overwrites _textAlign and _multitextAlign, so their initial values
     * never reach a caller; only _textVertical keeps its initial "Center" until set.
     */
    private String _textAlign = "Center";
    private String _textVertical = "Center";
    private String _multitextAlign = "Left";
    private double _minHeight;
    /**
     * Set only through setters; entries built by getTemplateConfig leave all three indexes at 0.
     */
    private int _tabeleindex;
    private int _rowIndex;
    private int _colIndex;
    /**
     * Paddings default to 0.0; getTemplateConfig sets one only when its attribute is present and
     * non-empty.
     */
    private double _leftPadding;
    private double _rightPadding;
    private double _topPadding;
    private double _bottomPadding;
    /**
     * A String flag defaulting to "0"; getTemplateConfig stores any non-empty attribute text as
     * is.
     */
    private String _useLineSpace = "0";

    public String get_Name() {
        return _Name;
    }

    public void set_Name(String _Name) {
        this._Name = _Name;
    }

    public String get_attName() {
        return _attName;
    }

    public void set_attName(String _attName) {
        this._attName = _attName;
    }

    public String get_attDesc() {
        return _attDesc;
    }

    public void set_attDesc(String _attDesc) {
        this._attDesc = _attDesc;
    }

    public String get_textAlign() {
        return _textAlign;
    }

    public void set_textAlign(String _textAlign) {
        this._textAlign = _textAlign;
    }

    public String get_textVertical() {
        return _textVertical;
    }

    public void set_textVertical(String _textVertical) {
        this._textVertical = _textVertical;
    }

    public String get_multitextAlign() {
        return _multitextAlign;
    }

    public void set_multitextAlign(String _multitextAlign) {
        this._multitextAlign = _multitextAlign;
    }

    public double get_minHeight() {
        return _minHeight;
    }

    public void set_minHeight(double _minHeight) {
        this._minHeight = _minHeight;
    }

    public int get_tabeleindex() {
        return _tabeleindex;
    }

    public void set_tabeleindex(int _tabeleindex) {
        this._tabeleindex = _tabeleindex;
    }

    public int get_rowIndex() {
        return _rowIndex;
    }

    public void set_rowIndex(int _rowIndex) {
        this._rowIndex = _rowIndex;
    }

    public int get_colIndex() {
        return _colIndex;
    }

    public void set_colIndex(int _colIndex) {
        this._colIndex = _colIndex;
    }

    public double get_leftPadding() {
        return _leftPadding;
    }

    public void set_leftPadding(double _leftPadding) {
        this._leftPadding = _leftPadding;
    }

    public double get_rightPadding() {
        return _rightPadding;
    }

    public void set_rightPadding(double _rightPadding) {
        this._rightPadding = _rightPadding;
    }

    public double get_topPadding() {
        return _topPadding;
    }

    public void set_topPadding(double _topPadding) {
        this._topPadding = _topPadding;
    }

    public double get_bottomPadding() {
        return _bottomPadding;
    }

    public void set_bottomPadding(double _bottomPadding) {
        this._bottomPadding = _bottomPadding;
    }

    public String get_useLineSpace() {
        return _useLineSpace;
    }

    public void set_useLineSpace(String _useLineSpace) {
        this._useLineSpace = _useLineSpace;
    }

    /**
     * Stores the six arguments as given, so an empty string read from an absent XML attribute
     * replaces the alignment default.
     */
    public RMBTemplateConfig(String name,String aname,String adesc,String align,double minheight,String multialign){
        this._Name = name;
        this._attName = aname;
        this._attDesc = adesc;
        this._textAlign = align;
        this._minHeight = minheight;
        this._multitextAlign = multialign;
    }

    /**
     * Parses the whole stream into a DOM and turns each FldCod element, at any depth and in
     * document order, into one entry. Any parse or number error is caught and logged, and the list
     * built so far is returned. A bad element therefore shortens the result rather than failing
     * the call, and an empty list can mean either no FldCod elements or an early failure.
     */
    public static ArrayList<RMBTemplateConfig> getTemplateConfig(InputStream configStream){
        ArrayList<RMBTemplateConfig> arrayList = new ArrayList<RMBTemplateConfig>();
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Secure processing plus disabled external general and parameter entities keep the
            // parser from resolving entity content from outside the stream.
            dbFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(configStream);

            // Merges adjacent text nodes; only attributes are read below, so the values used are
            // unaffected.
            doc.getDocumentElement().normalize();


            NodeList nList = doc.getElementsByTagName("FldCod");

            for (int temp = 0; temp < nList.getLength(); temp++) {

                Node nNode = nList.item(temp);


                if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                    Element eElement = (Element) nNode;

                    // For an absent attribute, getAttribute yields an empty string, so a missing
                    // name, attName or alignment is stored as empty text.
                    String name = eElement.getAttribute("name");
                    String attName = eElement.getAttribute("attName");
                    String attDesc = eElement.getAttribute("attDesc");
                    String textAlign = eElement.getAttribute("TextAlign");
                    // MinHeight is required. An absent or non-numeric value throws
                    // NumberFormatException, which jumps to the catch and ends the loop. For
                    // example, with three FldCod elements where the second lacks MinHeight, the
                    // returned list holds only the first.
                    double minheight = Double.parseDouble(eElement.getAttribute("MinHeight"));
                    String multitextAlign = eElement.getAttribute("MultiTextAlign");

                    RMBTemplateConfig config = new RMBTemplateConfig(name,attName,attDesc,textAlign,minheight,multitextAlign);

                    // Each optional attribute overrides its field only when non-empty. A
                    // non-numeric padding ends parsing the same way MinHeight does.
                    if(eElement.getAttribute("LeftPadding")!=null && !eElement.getAttribute("LeftPadding").isEmpty()){
                        config.set_leftPadding(Double.parseDouble(eElement.getAttribute("LeftPadding")));
                    }

                    if(eElement.getAttribute("RightPadding")!=null && !eElement.getAttribute("RightPadding").isEmpty()){
                        config.set_rightPadding(Double.parseDouble(eElement.getAttribute("RightPadding")));
                    }

                    if(eElement.getAttribute("TopPadding")!=null && !eElement.getAttribute("TopPadding").isEmpty()){
                        config.set_topPadding(Double.parseDouble(eElement.getAttribute("TopPadding")));
                    }

                    if(eElement.getAttribute("BottomPadding")!=null && !eElement.getAttribute("BottomPadding").isEmpty()){
                        config.set_bottomPadding(Double.parseDouble(eElement.getAttribute("BottomPadding")));
                    }

                    //useLineSpace
                    if(eElement.getAttribute("useLineSpace")!=null && !eElement.getAttribute("useLineSpace").isEmpty()){
                        config.set_useLineSpace(eElement.getAttribute("useLineSpace"));
                    }
                    //TextVertical
                    if(eElement.getAttribute("TextVertical")!=null && !eElement.getAttribute("TextVertical").isEmpty()){
                        config.set_textVertical(eElement.getAttribute("TextVertical"));
                    }
                    // Added only after every attribute of the element has parsed, so a failing
                    // element never leaves a partly filled entry in the list.
                    arrayList.add(config);

                }
            }
        } catch (Exception exp) {
            // Errors stop here; callers see only a shorter or empty list.
            LOG.error("RMBTemplateConfig getTemplateConfig error:", exp.getMessage());
        }

        return arrayList;
    }
}
