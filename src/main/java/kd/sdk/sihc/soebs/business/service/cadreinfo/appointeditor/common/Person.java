/*
 * Bean for one person on the appointment-removal form, filled through setters and read through
 * no-argument getters. Text properties start as "", personId starts at 0L and the family-member
 * list starts null. The eight education getters, together with getJianLi and
 * getJiangChengQingKuang, pass the field through StringUtils.defaultString, so a null stored by a
 * setter reads back as "". Every other getter returns exactly what was set. chengBaoDanWei,
 * jiSuanNianLingShiJian, tianBiaoShiJian and tianBiaoRen are final and have no setters, so they
 * stay "".
 */
package kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 干部任免审批表(LRMX)人员对象。
 * 导出 LRMX 时按本类声明的 get 方法反射生成节点,故 get 方法均无参;文本属性默认 ""。
 */
public class Person {
    /** 姓名 */
    private String xingMing = "";
    /** 工号 */
    private String gongHao = "";
    /** 性别 */
    private String xingBie = "";
    /** 出生年月(yyyyMM 或 yyyy) */
    private String chuShengNianYue = "";
    /** 民族 */
    private String minZu = "";
    /** 籍贯 */
    private String jiGuan = "";
    /** 出生地 */
    private String chuShengDi = "";
    /** 入党时间(yyyyMM) */
    private String ruDangShiJian = "";
    /** 参加工作时间(yyyyMM) */
    private String canJiaGongZuoShiJian = "";
    /** 健康状况 */
    private String jianKangZhuangKuang = "";
    /** 专业技术职务 */
    private String zhuanYeJiShuZhiWu = "";
    /** 熟悉专业有何专长 */
    private String shuXiZhuanYeYouHeZhuanChang = "";
    /** 全日制教育学历 */
    private String quanRiZhiJiaoYu_XueLi = "";
    /** 全日制教育学位 */
    private String quanRiZhiJiaoYu_XueWei = "";
    /** 全日制教育学历毕业院校系 */
    private String quanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi = "";
    /** 全日制教育学位毕业院校系 */
    private String quanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi = "";
    /** 在职教育学历 */
    private String zaiZhiJiaoYu_XueLi = "";
    /** 在职教育学位 */
    private String zaiZhiJiaoYu_XueWei = "";
    /** 在职教育学历毕业院校系 */
    private String zaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi = "";
    /** 在职教育学位毕业院校系 */
    private String zaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi = "";
    /** 现任职务 */
    private String xianRenZhiWu = "";
    /** 拟任职务 */
    private String niRenZhiWu = "";
    /** 拟免职务 */
    private String niMianZhiWu = "";
    /** 简历 */
    private String jianLi = "";
    /** 奖惩情况 */
    private String jiangChengQingKuang = "";
    /** 年度考核结果 */
    private String nianDuKaoHeJieGuo = "";
    /** 任免理由 */
    private String renMianLiYou = "";
    /** 呈报单位 */
    private final String chengBaoDanWei = "";
    /** 计算年龄时间(yyyyMMdd,空为当天) */
    private final String jiSuanNianLingShiJian = "";
    /** 填表时间 */
    private final String tianBiaoShiJian = "";
    /** 填表人 */
    private final String tianBiaoRen = "";
    /** 身份证号 */
    private String shenFenZheng = "";
    /** 照片(base64) */
    private String zhaoPian = "";
    /** 数据来源:0 系统数据,1 业务数据 */
    private String resource = "";
    /** 人员id */
    private Long personId = 0L;
    /** 业务单据id */
    private Long billId;
    /** 家庭成员 */
    private List<FamilyMember> jiaTingChengYuan;

    /**
     * Returns the field as stored: "" until it is set, and null after setXingMing(null), unlike
     * the defaultString getters further down.
     */
    public String getXingMing() {
        return xingMing;
    }

    public void setXingMing(String xingMing) {
        this.xingMing = xingMing;
    }

    public String getGongHao() {
        return gongHao;
    }

    public void setGongHao(String gongHao) {
        this.gongHao = gongHao;
    }

    public String getXingBie() {
        return xingBie;
    }

    public void setXingBie(String xingBie) {
        this.xingBie = xingBie;
    }

    /**
     * No format check is made: yyyyMM, yyyy or any other text is returned exactly as set.
     */
    public String getChuShengNianYue() {
        return chuShengNianYue;
    }

    public void setChuShengNianYue(String chuShengNianYue) {
        this.chuShengNianYue = chuShengNianYue;
    }

    public String getMinZu() {
        return minZu;
    }

    public void setMinZu(String minZu) {
        this.minZu = minZu;
    }

    public String getJiGuan() {
        return jiGuan;
    }

    public void setJiGuan(String jiGuan) {
        this.jiGuan = jiGuan;
    }

    public String getChuShengDi() {
        return chuShengDi;
    }

    public void setChuShengDi(String chuShengDi) {
        this.chuShengDi = chuShengDi;
    }

    /**
     * Kept as text rather than a date, so nothing is parsed or validated on set or get.
     */
    public String getRuDangShiJian() {
        return ruDangShiJian;
    }

    public void setRuDangShiJian(String ruDangShiJian) {
        this.ruDangShiJian = ruDangShiJian;
    }

    public String getCanJiaGongZuoShiJian() {
        return canJiaGongZuoShiJian;
    }

    public void setCanJiaGongZuoShiJian(String canJiaGongZuoShiJian) {
        this.canJiaGongZuoShiJian = canJiaGongZuoShiJian;
    }

    public String getJianKangZhuangKuang() {
        return jianKangZhuangKuang;
    }

    public void setJianKangZhuangKuang(String jianKangZhuangKuang) {
        this.jianKangZhuangKuang = jianKangZhuangKuang;
    }

    public String getZhuanYeJiShuZhiWu() {
        return zhuanYeJiShuZhiWu;
    }

    public void setZhuanYeJiShuZhiWu(String zhuanYeJiShuZhiWu) {
        this.zhuanYeJiShuZhiWu = zhuanYeJiShuZhiWu;
    }

    public String getShuXiZhuanYeYouHeZhuanChang() {
        return shuXiZhuanYeYouHeZhuanChang;
    }

    public void setShuXiZhuanYeYouHeZhuanChang(String shuXiZhuanYeYouHeZhuanChang) {
        this.shuXiZhuanYeYouHeZhuanChang = shuXiZhuanYeYouHeZhuanChang;
    }

    /**
     * defaultString maps a stored null to "": after setQuanRiZhiJiaoYu_XueLi(null) this getter
     * gives "", while a non-null value such as " " is returned unchanged.
     */
    public String getQuanRiZhiJiaoYu_XueLi() {
        return StringUtils.defaultString(quanRiZhiJiaoYu_XueLi);
    }

    /**
     * Null is accepted and kept in the field; only the getter turns it into "".
     */
    public void setQuanRiZhiJiaoYu_XueLi(String quanRiZhiJiaoYu_XueLi) {
        this.quanRiZhiJiaoYu_XueLi = quanRiZhiJiaoYu_XueLi;
    }

    public String getQuanRiZhiJiaoYu_XueWei() {
        return StringUtils.defaultString(quanRiZhiJiaoYu_XueWei);
    }

    public void setQuanRiZhiJiaoYu_XueWei(String quanRiZhiJiaoYu_XueWei) {
        this.quanRiZhiJiaoYu_XueWei = quanRiZhiJiaoYu_XueWei;
    }

    public String getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi() {
        return StringUtils.defaultString(quanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi);
    }

    public void setQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(String quanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi) {
        this.quanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi = quanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;
    }

    public String getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi() {
        return StringUtils.defaultString(quanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi);
    }

    public void setQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(String quanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi) {
        this.quanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi = quanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;
    }

    /**
     * Applies the same null-to-"" step as the full-time education getters; all four in-service
     * getters behave alike.
     */
    public String getZaiZhiJiaoYu_XueLi() {
        return StringUtils.defaultString(zaiZhiJiaoYu_XueLi);
    }

    public void setZaiZhiJiaoYu_XueLi(String zaiZhiJiaoYu_XueLi) {
        this.zaiZhiJiaoYu_XueLi = zaiZhiJiaoYu_XueLi;
    }

    public String getZaiZhiJiaoYu_XueWei() {
        return StringUtils.defaultString(zaiZhiJiaoYu_XueWei);
    }

    public void setZaiZhiJiaoYu_XueWei(String zaiZhiJiaoYu_XueWei) {
        this.zaiZhiJiaoYu_XueWei = zaiZhiJiaoYu_XueWei;
    }

    public String getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi() {
        return StringUtils.defaultString(zaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi);
    }

    public void setZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(String zaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi) {
        this.zaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi = zaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;
    }

    public String getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi() {
        return StringUtils.defaultString(zaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi);
    }

    public void setZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(String zaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi) {
        this.zaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi = zaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;
    }

    /**
     * Has no null guard, unlike getJianLi: a null stored here comes back as null.
     */
    public String getXianRenZhiWu() {
        return xianRenZhiWu;
    }

    public void setXianRenZhiWu(String xianRenZhiWu) {
        this.xianRenZhiWu = xianRenZhiWu;
    }

    public String getNiRenZhiWu() {
        return niRenZhiWu;
    }

    public void setNiRenZhiWu(String niRenZhiWu) {
        this.niRenZhiWu = niRenZhiWu;
    }

    public String getNiMianZhiWu() {
        return niMianZhiWu;
    }

    public void setNiMianZhiWu(String niMianZhiWu) {
        this.niMianZhiWu = niMianZhiWu;
    }

    /**
     * Only null becomes ""; multi-line, empty or blank text is returned as it was set.
     */
    public String getJianLi() {
        return StringUtils.defaultString(jianLi);
    }

    public void setJianLi(String jianLi) {
        this.jianLi = jianLi;
    }

    /**
     * Uses the same defaultString step, so a null stored here reads back as "".
     */
    public String getJiangChengQingKuang() {
        return StringUtils.defaultString(jiangChengQingKuang);
    }

    public void setJiangChengQingKuang(String jiangChengQingKuang) {
        this.jiangChengQingKuang = jiangChengQingKuang;
    }

    /**
     * Returned raw, so a null set here stays null.
     */
    public String getNianDuKaoHeJieGuo() {
        return nianDuKaoHeJieGuo;
    }

    public void setNianDuKaoHeJieGuo(String nianDuKaoHeJieGuo) {
        this.nianDuKaoHeJieGuo = nianDuKaoHeJieGuo;
    }

    public String getRenMianLiYou() {
        return renMianLiYou;
    }

    public void setRenMianLiYou(String renMianLiYou) {
        this.renMianLiYou = renMianLiYou;
    }

    /**
     * The field is final, initialised to "" and has no setter, so this always returns the empty
     * string.
     */
    public String getChengBaoDanWei() {
        return chengBaoDanWei;
    }

    /**
     * Always returns "", because the final field is never assigned anywhere else in the class.
     */
    public String getJiSuanNianLingShiJian() {
        return jiSuanNianLingShiJian;
    }

    public String getTianBiaoShiJian() {
        return tianBiaoShiJian;
    }

    public String getTianBiaoRen() {
        return tianBiaoRen;
    }

    public String getShenFenZheng() {
        return shenFenZheng;
    }

    public void setShenFenZheng(String shenFenZheng) {
        this.shenFenZheng = shenFenZheng;
    }

    /**
     * Returned as stored; no base64 decoding or check happens here.
     */
    public String getZhaoPian() {
        return zhaoPian;
    }

    public void setZhaoPian(String zhaoPian) {
        this.zhaoPian = zhaoPian;
    }

    /**
     * A plain string rather than an enum: any value set is returned, and "" until a setter runs.
     */
    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    /**
     * Reads 0L, not null, until set; setPersonId(null) makes it null.
     */
    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    /**
     * Null until setJiaTingChengYuan is called; the same list object given to the setter is
     * returned, so a change made by either side is seen by both.
     */
    public List<FamilyMember> getJiaTingChengYuan() {
        return jiaTingChengYuan;
    }

    /**
     * Stores the list reference without copying it.
     */
    public void setJiaTingChengYuan(List<FamilyMember> jiaTingChengYuan) {
        this.jiaTingChengYuan = jiaTingChengYuan;
    }
}
