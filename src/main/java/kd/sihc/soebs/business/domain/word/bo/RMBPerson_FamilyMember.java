/*
 * Holds one family member's fields as strings that each start as "", and derives display forms
 * from them. A four-character ChengWei or ZhengZhiMianMao is split with a newline after its second
 * character, and a two-character XingMing gets two spaces inserted. isNULL tests whether a record
 * is empty. The setters accept null, but the derived getters and isNULL call methods on the
 * fields, so they throw a NullPointerException if a field they read is null.
 */
package kd.sihc.soebs.business.domain.word.bo;

/**
 * 人员 主要家庭成员 即《干部任免审批表》中的 家庭成员，工作单位及职务
 */
public class RMBPerson_FamilyMember {

    private String _ChengWei = "";
    private String _XingMing = "";
    private String _XingMing_Output = "";

    private String _ChuShengRiQi = "";
    private String _NianLing = "";
    private String _ZhengZhiMianMao = "";
    private String _GongZuoDanWeiJiZhiWu = "";

    public String get_ChengWei() {
        return _ChengWei;
    }

    /**
     * The parameter is spelled _Chengwei; it assigns the _ChengWei field.
     */
    public void set_ChengWei(String _Chengwei) {
        _ChengWei = _Chengwei;
    }

    /**
     * Length counts Java chars, so a four-char value such as "ABCD" becomes "AB\nCD", while any
     * other length, including "", is returned unchanged.
     */
    public String get_ChengWei_Output() {
        String _ChengWei_Output = _ChengWei;
        if (_ChengWei.length() == 4) {
            String ChengWei_L24 = _ChengWei.substring(0, 2);
            String ChengWei_R24 = _ChengWei.substring(2);
            _ChengWei_Output = ChengWei_L24 + "\n" + ChengWei_R24;
        }
        return _ChengWei_Output;
    }

    public String get_XingMing() {
        return _XingMing;
    }

    public void set_XingMing(String _XingMing) {
        this._XingMing = _XingMing;
    }

    public String get_XingMing_Output() {
        return _XingMing_Output;
    }

    public void set_XingMing_Output(String _XingMing_Output) {
        this._XingMing_Output = _XingMing_Output;
    }

    public String get_ChuShengRiQi() {
        return _ChuShengRiQi;
    }

    public void set_ChuShengRiQi(String _ChuShengRiQi) {
        this._ChuShengRiQi = _ChuShengRiQi;
    }

    public String get_NianLing() {
        return _NianLing;
    }

    public void set_NianLing(String _NianLing) {
        this._NianLing = _NianLing;
    }

    public String get_ZhengZhiMianMao() {
        return _ZhengZhiMianMao;
    }

    public void set_ZhengZhiMianMao(String _ZhengZhiMianMao) {
        this._ZhengZhiMianMao = _ZhengZhiMianMao;
    }

    public String get_GongZuoDanWeiJiZhiWu() {
        return _GongZuoDanWeiJiZhiWu;
    }

    public void set_GongZuoDanWeiJiZhiWu(String _GongZuoDanWeiJiZhiWu) {
        this._GongZuoDanWeiJiZhiWu = _GongZuoDanWeiJiZhiWu;
    }

    /**
     * 政治面貌的Output，四个字时从中间换行
     */
    public String get_ZhengZhiMianMao_Output() {
        // For example, "ABCD" becomes "AB\nCD", and a three-char value passes through as is.
        String _ZhengZhiMianMao_Output = _ZhengZhiMianMao;
        if (_ZhengZhiMianMao.length() == 4) {
            String ZhengZhiMianMao_L24 = _ZhengZhiMianMao.substring(0, 2);
            String ZhengZhiMianMao_R24 = _ZhengZhiMianMao.substring(2);
            _ZhengZhiMianMao_Output = ZhengZhiMianMao_L24 + "\n" + ZhengZhiMianMao_R24;
        }
        return _ZhengZhiMianMao_Output;
    }

    /**
     * 检查家庭成员记录的各项是否都为空
     */
    public boolean isNULL() {
        // _NianLing and _XingMing_Output are not checked, so a record with only an age set still
        // counts as empty.
        return _ChengWei.equals("") && _XingMing.equals("") && _ChuShengRiQi.equals("") && _ZhengZhiMianMao.equals("")
                && _GongZuoDanWeiJiZhiWu.equals("");
    }

    /**
     * 获取家庭成员的格式化姓名：两个字的姓名中间插入两个空格
     */
    public String getXingMingFormatted() {
        // For example, "AB" becomes "A  B", while "A" or "ABC" is returned as is. The separately
        // set _XingMing_Output is not used here.
        String _XingMingFormatted = "";
        if (_XingMing.length() == 2) {
            _XingMingFormatted = _XingMing.substring(0, 1) + "  " + _XingMing.substring(1, 2);
        } else {
            _XingMingFormatted = _XingMing;
        }
        return _XingMingFormatted;
    }
}
