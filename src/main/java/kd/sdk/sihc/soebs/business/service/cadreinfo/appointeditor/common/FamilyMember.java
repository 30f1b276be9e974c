/*
 * Plain bean for one family-member row on the appointment-removal form. Each of the five text
 * properties starts as the empty string, so a member never filled in reads "" rather than null.
 */
package kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common;

/**
 * 干部任免审批表(LRMX)家庭成员,导出为 Person 下 JiaTingChengYuan 的 Item 节点。
 */
public class FamilyMember {
    /** 称谓 */
    private String chengWei = "";
    /** 姓名 */
    private String xingMing = "";
    /** 出生日期(yyyyMM) */
    private String chuShengRiQi = "";
    /** 政治面貌 */
    private String zhengZhiMianMao = "";
    /** 工作单位及职务 */
    private String gongZuoDanWeiJiZhiWu = "";

    public String getChengWei() {
        return chengWei;
    }

    /**
     * Null is stored as given; the "" default only covers properties that were never set.
     */
    public void setChengWei(String chengWei) {
        this.chengWei = chengWei;
    }

    public String getXingMing() {
        return xingMing;
    }

    public void setXingMing(String xingMing) {
        this.xingMing = xingMing;
    }

    public String getChuShengRiQi() {
        return chuShengRiQi;
    }

    /**
     * No format check is made, so a value that is not yyyyMM is stored and returned unchanged.
     */
    public void setChuShengRiQi(String chuShengRiQi) {
        this.chuShengRiQi = chuShengRiQi;
    }

    public String getZhengZhiMianMao() {
        return zhengZhiMianMao;
    }

    public void setZhengZhiMianMao(String zhengZhiMianMao) {
        this.zhengZhiMianMao = zhengZhiMianMao;
    }

    public String getGongZuoDanWeiJiZhiWu() {
        return gongZuoDanWeiJiZhiWu;
    }

    public void setGongZuoDanWeiJiZhiWu(String gongZuoDanWeiJiZhiWu) {
        this.gongZuoDanWeiJiZhiWu = gongZuoDanWeiJiZhiWu;
    }
}
