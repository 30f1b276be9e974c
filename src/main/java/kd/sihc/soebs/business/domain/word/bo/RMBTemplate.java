/*
 * Plain holder for one template's file location, font and page-position settings, plus a list of
 * RMBTemplateConfig entries, one per field. The accessors only store and return values. The one
 * piece of logic is getConfigByAttName, which searches that list, so set_config must be called
 * before it.
 */
package kd.sihc.soebs.business.domain.word.bo;

import java.util.ArrayList;

public class RMBTemplate {
    private String _Name = "";
    private String _FileName = "";
    private String _FilePath = "";
    /**
     * Held as a String, not a boolean; nothing here parses or checks its value.
     */
    private String _isDefault = "";
    private String _class = "";
    /**
     * No initializer, so it reads 0.0 until set_fontsize is called.
     */
    private double _fontsize;

    private String _fontName = "";
    private ArrayList<RMBTemplateConfig> _config;

    /**
     * These eight position values stay null until set, unlike the other String fields, which start
     * as empty strings. They are kept as text and never converted to numbers here.
     */
    private String _normal_FirstPageTop,_normal_FirstPageLeft,_normal_SecondPageTop,_normal_SecondPageLeft;
    private String _user_FirstPageTop,_user_FirstPageLeft,_user_SecondPageTop,_user_SecondPageLeft;

    public String get_Name() {
        return _Name;
    }

    public void set_Name(String _Name) {
        this._Name = _Name;
    }

    public String get_FileName() {
        return _FileName;
    }

    public void set_FileName(String _FileName) {
        this._FileName = _FileName;
    }

    public String get_FilePath() {
        return _FilePath;
    }

    public void set_FilePath(String _FilePath) {
        this._FilePath = _FilePath;
    }

    public String get_isDefault() {
        return _isDefault;
    }

    public void set_isDefault(String _isDefault) {
        this._isDefault = _isDefault;
    }

    public String get_class() {
        return _class;
    }

    public void set_class(String _class) {
        this._class = _class;
    }

    public double get_fontsize(){return  _fontsize;}

    public void set_fontsize(double _fontsize){this._fontsize = _fontsize;}

    public String get_fontName() {
        return _fontName;
    }

    public void set_fontName(String _fontName) {
        this._fontName = _fontName;
    }

    /**
     * Returns the stored list instance itself with a raw type, so callers can change the entries
     * that getConfigByAttName searches.
     */
    public ArrayList get_config() {
        return _config;
    }

    /**
     * Stores the given list without copying; getConfigByAttName later treats each element as an
     * RMBTemplateConfig.
     */
    public void set_config(ArrayList _config) {
        this._config = _config;
    }

    public String get_normal_FirstPageTop() {
        return _normal_FirstPageTop;
    }

    public void set_normal_FirstPageTop(String _normal_FirstPageTop) {
        this._normal_FirstPageTop = _normal_FirstPageTop;
    }

    public String get_normal_FirstPageLeft() {
        return _normal_FirstPageLeft;
    }

    public void set_normal_FirstPageLeft(String _normal_FirstPageLeft) {
        this._normal_FirstPageLeft = _normal_FirstPageLeft;
    }

    public String get_normal_SecondPageTop() {
        return _normal_SecondPageTop;
    }

    public void set_normal_SecondPageTop(String _normal_SecondPageTop) {
        this._normal_SecondPageTop = _normal_SecondPageTop;
    }

    public String get_normal_SecondPageLeft() {
        return _normal_SecondPageLeft;
    }

    public void set_normal_SecondPageLeft(String _normal_SecondPageLeft) {
        this._normal_SecondPageLeft = _normal_SecondPageLeft;
    }

    public String get_user_FirstPageTop() {
        return _user_FirstPageTop;
    }

    public void set_user_FirstPageTop(String _user_FirstPageTop) {
        this._user_FirstPageTop = _user_FirstPageTop;
    }

    public String get_user_FirstPageLeft() {
        return _user_FirstPageLeft;
    }

    public void set_user_FirstPageLeft(String _user_FirstPageLeft) {
        this._user_FirstPageLeft = _user_FirstPageLeft;
    }

    public String get_user_SecondPageTop() {
        return _user_SecondPageTop;
    }

    public void set_user_SecondPageTop(String _user_SecondPageTop) {
        this._user_SecondPageTop = _user_SecondPageTop;
    }

    public String get_user_SecondPageLeft() {
        return _user_SecondPageLeft;
    }

    public void set_user_SecondPageLeft(String _user_SecondPageLeft) {
        this._user_SecondPageLeft = _user_SecondPageLeft;
    }

    /**
     * Scans _config in list order and returns the entry whose attribute name equals name exactly
     * (case-sensitive), or null when none does; a null name matches nothing. _config must be set
     * first, because iterating a null list throws NullPointerException.
     */
    public RMBTemplateConfig getConfigByAttName(String name){
        RMBTemplateConfig result = null;
        for(RMBTemplateConfig config: _config){

            if(config.get_attName().equals(name)){
                result = config;
                // Stopping here keeps the first match: with entries named a, b, a, the lookup for
                // a returns the first one.
                break;
            }
        }
        return result;
    }
}
