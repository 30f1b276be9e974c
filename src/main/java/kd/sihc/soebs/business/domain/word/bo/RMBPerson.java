/*
 * Holds one person's record for a form as string fields. Each string field starts as an empty
 * string, so a getter returns "" rather than null until a setter stores something else. Most items
 * have both a raw field and a separate *_Output field; each is set on its own, and nothing in this
 * class derives one from the other. Family members are kept as a list of RMBPerson_FamilyMember
 * objects, and that list must be set before GetPerson2Hash is called for their rows to appear.
 * GetPerson2Hash flattens _TianBiaoRen and the family rows into a Hashtable keyed by prefix, row
 * and column strings.
 */
package kd.sihc.soebs.business.domain.word.bo;

import java.util.Hashtable;
import java.util.List;

/*
 * 人员基本信息--干部任免审批表
 */

public class RMBPerson {
	/**
	 * Raw and *_Output pairs can hold different text; callers decide which one to read, and
	 * setting one never updates the other.
	 */
	private String _XingMing = "";
	private String _XingMing_Output = "";

	private String _XingBie = "";
	private String _ChuShengNianYue = "";

	private String _ChuShengNianYue_Output = "";

	private String _NianLing = "";
	private String _ZhaoPianLuJing = "";

	private String _MinZu = "";
	private String _JiGuan = "";
	private String _ChuShengDi = "";

	private String _RuDangShiJian = "";
	private String _RuDangShiJian_Output = "";

	private String _CanJiaGongZuoShiJian = "";
	private String _CanJiaGongZuoShiJian_Output = "";

	private String _JianKangZhuangKuang = "";
	private String _ZhuanYeJiShuZhiWu = "";
	private String _ShuXiZhuanYeYouHeZhuanChang = "";

	private String _QuanRiZhiJiaoYu_XueLi = "";
	private String _QuanRiZhiJiaoYu_XueWei = "";
	/**
	 * The raw _XueLi and _XueWei values are stored separately, while the combined text lives in
	 * its own _Output field; the same split applies to the school fields below.
	 */
	private String _QuanRiZhiJiaoYu_XueLiXueWei_Output = "";

	private String _QuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi = "";
	private String _QuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi = "";
	private String _QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output = "";

	private String _ZaiZhiJiaoYu_XueLi = "";
	private String _ZaiZhiJiaoYu_XueWei = "";
	/**
	 * The getter and setter names carry the same spelling as this field, so renaming it means
	 * renaming the accessors for every caller.
	 */
	private String _ZaiZhiZhiJiaoYu_XueLiXueWei_Output = "";

	private String _ZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi = "";
	private String _ZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi = "";
	private String _ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output = "";

	private String _XianRenZhiWu = "";
	private String _NiRenZhiWu = "";
	private String _NiMianZhiWu = "";

	private String _JianLi = "";
	/**
	 * This is a primitive int with no initializer, so it is 0 until set; no range is enforced.
	 */
	private int _JianLi_IndentCharCount;
	private String _JianLi_Output = "";

	private String _JiangChengQingKuang = "";
	private String _NianDuKaoHeJieGuo = "";
	private String _RenMianLiYou = "";

	/**
	 * This field is public and has no initializer, so it stays null until assigned directly or
	 * through setList_JiaTingChengYuan. GetPerson2Hash checks for that null before reading it.
	 */
	public List<RMBPerson_FamilyMember> List_JiaTingChengYuan;
	/**
	 * Because this is static, one value is shared by every RMBPerson instance, and the static
	 * setter changes it for all of them at once.
	 */
	private static int _MaxCount_JiaTingZhuYaoChengYuanJiZhongYaoSheHuiGuanXi = 13;
	private String _ChengBaoDanWei = "";
	private String _JiSuanNianLingShiJian = "";
	private String _TianBiaoShiJian = "";
	private String _TianBiaoShiJian_Output = "";

	private String _TianBiaoRen = "";
	private String _ZhaoPian = "";

	// 数据版本号
	private String _Version = "";

	/**
	 * The list field is still null after construction; every other field keeps its declared
	 * default.
	 */
	public RMBPerson() {

	}

	public String get_XingMing() {
		return _XingMing;
	}

	public void set_XingMing(String _XingMing) {
		this._XingMing = _XingMing;
	}

	public String get_XingBie() {
		return _XingBie;
	}

	public void set_XingBie(String _XingBie) {
		this._XingBie = _XingBie;
	}

	public String get_ChuShengNianYue() {
		return _ChuShengNianYue;
	}

	public void set_ChuShengNianYue(String _ChuShengNianYue) {
		this._ChuShengNianYue = _ChuShengNianYue;
	}

	public String get_NianLing() {
		return _NianLing;
	}

	public void set_NianLing(String _NianLing) {
		this._NianLing = _NianLing;
	}

	public String get_ZhaoPianLuJing() {
		return _ZhaoPianLuJing;
	}

	public void set_ZhaoPianLuJing(String _ZhaoPianLuJing) {
		this._ZhaoPianLuJing = _ZhaoPianLuJing;
	}

	public String get_MinZu() {
		return _MinZu;
	}

	public void set_MinZu(String _MinZu) {
		this._MinZu = _MinZu;
	}

	public String get_JiGuan() {
		return _JiGuan;
	}

	public void set_JiGuan(String _JiGuan) {
		this._JiGuan = _JiGuan;
	}

	public String get_ChuShengDi() {
		return _ChuShengDi;
	}

	public void set_ChuShengDi(String _ChuShengDi) {
		this._ChuShengDi = _ChuShengDi;
	}

	public String get_RuDangShiJian() {
		return _RuDangShiJian;
	}

	public void set_RuDangShiJian(String _RuDangShiJian) {
		this._RuDangShiJian = _RuDangShiJian;
	}

	public String get_RuDangShiJian_Output() {
		return _RuDangShiJian_Output;
	}

	public void set_RuDangShiJian_Output(String _RuDangShiJian_Output) {
		this._RuDangShiJian_Output = _RuDangShiJian_Output;
	}

	public String get_CanJiaGongZuoShiJian() {
		return _CanJiaGongZuoShiJian;
	}

	public void set_CanJiaGongZuoShiJian(String _CanJiaGongZuoShiJian) {
		this._CanJiaGongZuoShiJian = _CanJiaGongZuoShiJian;
	}

	public String get_CanJiaGongZuoShiJian_Output() {
		return _CanJiaGongZuoShiJian_Output;
	}

	public void set_CanJiaGongZuoShiJian_Output(String _CanJiaGongZuoShiJian_Output) {
		this._CanJiaGongZuoShiJian_Output = _CanJiaGongZuoShiJian_Output;
	}

	public String get_JianKangZhuangKuang() {
		return _JianKangZhuangKuang;
	}

	public void set_JianKangZhuangKuang(String _JianKangZhuangKuang) {
		this._JianKangZhuangKuang = _JianKangZhuangKuang;
	}

	public String get_ZhuanYeJiShuZhiWu() {
		return _ZhuanYeJiShuZhiWu;
	}

	public void set_ZhuanYeJiShuZhiWu(String _ZhuanYeJiShuZhiWu) {
		this._ZhuanYeJiShuZhiWu = _ZhuanYeJiShuZhiWu;
	}

	public String get_ShuXiZhuanYeYouHeZhuanChang() {
		return _ShuXiZhuanYeYouHeZhuanChang;
	}

	public void set_ShuXiZhuanYeYouHeZhuanChang(String _ShuXiZhuanYeYouHeZhuanChang) {
		this._ShuXiZhuanYeYouHeZhuanChang = _ShuXiZhuanYeYouHeZhuanChang;
	}

	public String get_QuanRiZhiJiaoYu_XueLi() {
		return _QuanRiZhiJiaoYu_XueLi;
	}

	public void set_QuanRiZhiJiaoYu_XueLi(String _QuanRiZhiJiaoYu_XueLi) {
		this._QuanRiZhiJiaoYu_XueLi = _QuanRiZhiJiaoYu_XueLi;
	}

	public String get_QuanRiZhiJiaoYu_XueWei() {
		return _QuanRiZhiJiaoYu_XueWei;
	}

	public void set_QuanRiZhiJiaoYu_XueWei(String _QuanRiZhiJiaoYu_XueWei) {
		this._QuanRiZhiJiaoYu_XueWei = _QuanRiZhiJiaoYu_XueWei;
	}

	public String get_QuanRiZhiJiaoYu_XueLiXueWei_Output() {
		return _QuanRiZhiJiaoYu_XueLiXueWei_Output;
	}

	public void set_QuanRiZhiJiaoYu_XueLiXueWei_Output(String _QuanRiZhiJiaoYu_XueLiXueWei_Output) {
		this._QuanRiZhiJiaoYu_XueLiXueWei_Output = _QuanRiZhiJiaoYu_XueLiXueWei_Output;
	}

	public String get_QuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi() {
		return _QuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;
	}

	public void set_QuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(String _QuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi) {
		this._QuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi = _QuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;
	}

	public String get_QuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi() {
		return _QuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;
	}

	public void set_QuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(String _QuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi) {
		this._QuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi = _QuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;
	}

	public String get_QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output() {
		return _QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output;
	}

	public void set_QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output(String _QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output) {
		this._QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output = _QuanRiZhiJiaoYu_BiYeYuanXiaoXi_Output;
	}

	public String get_ZaiZhiJiaoYu_XueLi() {
		return _ZaiZhiJiaoYu_XueLi;
	}

	public void set_ZaiZhiJiaoYu_XueLi(String _ZaiZhiJiaoYu_XueLi) {
		this._ZaiZhiJiaoYu_XueLi = _ZaiZhiJiaoYu_XueLi;
	}

	public String get_ZaiZhiJiaoYu_XueWei() {
		return _ZaiZhiJiaoYu_XueWei;
	}

	public void set_ZaiZhiJiaoYu_XueWei(String _ZaiZhiJiaoYu_XueWei) {
		this._ZaiZhiJiaoYu_XueWei = _ZaiZhiJiaoYu_XueWei;
	}

	public String get_ZaiZhiZhiJiaoYu_XueLiXueWei_Output() {
		return _ZaiZhiZhiJiaoYu_XueLiXueWei_Output;
	}

	public void set_ZaiZhiZhiJiaoYu_XueLiXueWei_Output(String _ZaiZhiZhiJiaoYu_XueLiXueWei_Output) {
		this._ZaiZhiZhiJiaoYu_XueLiXueWei_Output = _ZaiZhiZhiJiaoYu_XueLiXueWei_Output;
	}

	public String get_ZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi() {
		return _ZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;
	}

	public void set_ZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(String _ZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi) {
		this._ZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi = _ZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi;
	}

	public String get_ZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi() {
		return _ZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;
	}

	public void set_ZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(String _ZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi) {
		this._ZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi = _ZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi;
	}

	public String get_ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output() {
		return _ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output;
	}

	public void set_ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output(String _ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output) {
		this._ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output = _ZaiZhiJiaoYu_BiYeYuanXiaoXi_Output;
	}

	public String get_XianRenZhiWu() {
		return _XianRenZhiWu;
	}

	public void set_XianRenZhiWu(String _XianRenZhiWu) {
		this._XianRenZhiWu = _XianRenZhiWu;
	}

	public String get_NiRenZhiWu() {
		return _NiRenZhiWu;
	}

	public void set_NiRenZhiWu(String _NiRenZhiWu) {
		this._NiRenZhiWu = _NiRenZhiWu;
	}

	public String get_NiMianZhiWu() {
		return _NiMianZhiWu;
	}

	public void set_NiMianZhiWu(String _NiMianZhiWu) {
		this._NiMianZhiWu = _NiMianZhiWu;
	}

	public String get_JianLi() {
		return _JianLi;
	}

	public void set_JianLi(String _JianLi) {
		this._JianLi = _JianLi;
	}

	public int get_JianLi_IndentCharCount() {
		return _JianLi_IndentCharCount;
	}

	public void set_JianLi_IndentCharCount(int _JianLi_IndentCharCount) {
		this._JianLi_IndentCharCount = _JianLi_IndentCharCount;
	}

	public String get_JianLi_Output() {
		return _JianLi_Output;
	}

	public void set_JianLi_Output(String _JianLi_Output) {
		this._JianLi_Output = _JianLi_Output;
	}

	public String get_JiangChengQingKuang() {
		return _JiangChengQingKuang;
	}

	public void set_JiangChengQingKuang(String _JiangChengQingKuang) {
		this._JiangChengQingKuang = _JiangChengQingKuang;
	}

	public String get_NianDuKaoHeJieGuo() {
		return _NianDuKaoHeJieGuo;
	}

	public void set_NianDuKaoHeJieGuo(String _NianDuKaoHeJieGuo) {
		this._NianDuKaoHeJieGuo = _NianDuKaoHeJieGuo;
	}

	public String get_RenMianLiYou() {
		return _RenMianLiYou;
	}

	public void set_RenMianLiYou(String _RenMianLiYou) {
		this._RenMianLiYou = _RenMianLiYou;
	}

	/**
	 * Returns the stored reference itself, so changes a caller makes to the returned list are seen
	 * by later GetPerson2Hash calls.
	 */
	public List<RMBPerson_FamilyMember> getList_JiaTingChengYuan() {
		return List_JiaTingChengYuan;
	}

	/**
	 * Stores the given list reference without copying it; passing null makes GetPerson2Hash skip
	 * the family rows.
	 */
	public void setList_JiaTingChengYuan(List<RMBPerson_FamilyMember> list_JiaTingChengYuan) {
		List_JiaTingChengYuan = list_JiaTingChengYuan;
	}

	public static int get_MaxCount_JiaTingZhuYaoChengYuanJiZhongYaoSheHuiGuanXi() {
		return _MaxCount_JiaTingZhuYaoChengYuanJiZhongYaoSheHuiGuanXi;
	}

	/**
	 * Writes the shared static value, so the change affects every instance.
	 */
	public static void set_MaxCount_JiaTingZhuYaoChengYuanJiZhongYaoSheHuiGuanXi(
			int _MaxCount_JiaTingZhuYaoChengYuanJiZhongYaoSheHuiGuanXi) {
		RMBPerson._MaxCount_JiaTingZhuYaoChengYuanJiZhongYaoSheHuiGuanXi = _MaxCount_JiaTingZhuYaoChengYuanJiZhongYaoSheHuiGuanXi;
	}

	public String get_ChengBaoDanWei() {
		return _ChengBaoDanWei;
	}

	public void set_ChengBaoDanWei(String _ChengBaoDanWei) {
		this._ChengBaoDanWei = _ChengBaoDanWei;
	}

	public String get_JiSuanNianLingShiJian() {
		return _JiSuanNianLingShiJian;
	}

	public void set_JiSuanNianLingShiJian(String _JiSuanNianLingShiJian) {
		this._JiSuanNianLingShiJian = _JiSuanNianLingShiJian;
	}

	public String get_TianBiaoShiJian() {
		return _TianBiaoShiJian;
	}

	public void set_TianBiaoShiJian(String _TianBiaoShiJian) {
		this._TianBiaoShiJian = _TianBiaoShiJian;
	}

	public String get_TianBiaoShiJian_Output() {
		return _TianBiaoShiJian_Output;
	}

	public void set_TianBiaoShiJian_Output(String _TianBiaoShiJian_Output) {
		this._TianBiaoShiJian_Output = _TianBiaoShiJian_Output;
	}

	public String get_TianBiaoRen() {
		return _TianBiaoRen;
	}

	public void set_TianBiaoRen(String _TianBiaoRen) {
		this._TianBiaoRen = _TianBiaoRen;
	}

	public String get_ZhaoPian() {
		return _ZhaoPian;
	}

	public void set_ZhaoPian(String _ZhaoPian) {
		this._ZhaoPian = _ZhaoPian;
	}

	public String get_Version() {
		return _Version;
	}

	public void set_Version(String _Version) {
		this._Version = _Version;
	}

	public String get_XingMing_Output() {
		return _XingMing_Output;
	}

	public void set_XingMing_Output(String _XingMing_Output) {
		this._XingMing_Output = _XingMing_Output;
	}

	public String get_ChuShengNianYue_Output() {
		return _ChuShengNianYue_Output;
	}

	public void set_ChuShengNianYue_Output(String _ChuShengNianYue_Output) {
		this._ChuShengNianYue_Output = _ChuShengNianYue_Output;
	}

	/**
	 * 系统字段
	 */
	// 人员NumberId
	private Long _PersonId = 0L;
	/**
	 * _PersonId starts at 0L and _Resource at "". Being a boxed Long, _PersonId can also be set to
	 * null through its setter.
	 */
	private String _Resource = "";

	/**
	 * Returns a raw Hashtable of string keys built from a section prefix, a row index and a column
	 * suffix joined as prefix + row + "-" + column. With a two-member list, the keys are
	 * ds.main5.0-0 plus ds.main4.0-0 through ds.main4.0-4 and ds.main4.1-0 through ds.main4.1-4,
	 * eleven entries in all. Hashtable rejects null values with a NullPointerException, so every
	 * value written must be non-null.
	 */
	public Hashtable GetPerson2Hash() {
		Hashtable hash = new Hashtable();

		String PERSON_SQL_KEYPREFIX_V0 = "ds.main5.";
		String PERSON_COL_KEYFIX_V0 = "0";
		// _TianBiaoRen is the only person-level field written; it goes to key "ds.main5.0-0".
		hash.put(PERSON_SQL_KEYPREFIX_V0 + "0-" + PERSON_COL_KEYFIX_V0, _TianBiaoRen);

		// The prefix is reassigned after the ds.main5 entry is written, so moving this line above
		// the earlier put would change that key.
		PERSON_SQL_KEYPREFIX_V0 = "ds.main4.";

		// Column suffixes 0 to 4 map, in order, to the member's ChengWei, XingMing, NianLing,
		// ZhengZhiMianMao and GongZuoDanWeiJiZhiWu values.
		String[] PERSONARR_COL_KEYFIX_V0_Member = { "0", "1", "2", "3", "4" };
		if (this.getList_JiaTingChengYuan() != null) {
			// Every entry in the list is written, with its list index used as the row number. The
			// raw getters are used, not the *_Output forms, so values carry no inserted line
			// breaks.
			for (int i = 0; i < RMBPerson.this.List_JiaTingChengYuan.size(); i++) {

				String PERSON_ARR_KEYRANGEPREFIX_V0_Member = i + "-";
				String[] PERSON_ARR_SQL_KEY_V0 = new String[PERSONARR_COL_KEYFIX_V0_Member.length];
				for (int j = 0; j < PERSON_ARR_SQL_KEY_V0.length; j++) {
					// For example, i = 1 and j = 3 give "ds.main4." + "1-" + "3" = "ds.main4.1-3".
					PERSON_ARR_SQL_KEY_V0[j] = PERSON_SQL_KEYPREFIX_V0 + PERSON_ARR_KEYRANGEPREFIX_V0_Member
							+ PERSONARR_COL_KEYFIX_V0_Member[j];
				}

				// A null element in the list throws a NullPointerException on the next line.
				RMBPerson_FamilyMember PersonArr = this.List_JiaTingChengYuan.get(i);
				hash.put(PERSON_ARR_SQL_KEY_V0[0], PersonArr.get_ChengWei());
				hash.put(PERSON_ARR_SQL_KEY_V0[1], PersonArr.get_XingMing());
				hash.put(PERSON_ARR_SQL_KEY_V0[2], PersonArr.get_NianLing());
				hash.put(PERSON_ARR_SQL_KEY_V0[3], PersonArr.get_ZhengZhiMianMao());
				hash.put(PERSON_ARR_SQL_KEY_V0[4], PersonArr.get_GongZuoDanWeiJiZhiWu());
			}
		}
		// With a null or empty list, the table holds only the single ds.main5.0-0 entry.
		return hash;

	}

	public Long get_PersonId() {
		return this._PersonId;
	}

	public void set_PersonId(Long personId) {
		this._PersonId = personId;
	}

	public String get_Resource() {
		return this._Resource;
	}

	public void set_Resource(String resource) {
		this._Resource = resource;
	}

}
