/*
 * Fills a cadre CV object from the resume source data in a CadreCVDataContext: the inherited
 * common handling runs first, then education entries set the ft and oj education, degree and major
 * fields. Each field is written only when the inherited service's compareSingle2SingleFields
 * returns true for it, and each write also stores the source row in the context's data source
 * under the field name. A section with no qualifying highest-degree entry is cleared to null
 * through the same comparison.
 */
package kd.sihc.soebs.business.domain.cadrecv.impl;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataContext;
import kd.sihc.soebs.business.domain.cadrecv.ICadreFieldJoinService;
import kd.sihc.soebs.common.constants.resume.CadreCVConstants;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @description: 干部简历字段处理类
 */
public class CadreFieldJoin15Service extends ICadreFieldJoinService {

	/**
	 * Education handling runs after commonFieldHandle, so its writes to the ft and oj fields come
	 * last.
	 */
	@Override
	public void fieldJoinHandle(CadreCVDataContext context) {
		// 公共方法
		commonFieldHandle(context);
		// 教育经历特殊处理
		setEduInfoHandle(context);
	}

	private void setEduInfoHandle(CadreCVDataContext context) {
		Map<String, Object> infoMap = context.getDataSource();
		DynamicObject cadreCVDyn = context.getCadreCVDyn();
		List<Map<String, Object>> eduInfoList = (List<Map<String, Object>>) infoMap.get("hrpi_pereduexp");
		log.info("CadreResumeHelper getEduInfo:{}",eduInfoList);
		// With no education entries the method returns before the clearing step, so existing ft
		// and oj values are left unchanged.
		if (CollectionUtils.isEmpty(eduInfoList)) {
			return;
		}

		boolean isFullHighest = false,isNotFullHighest= false;
		String getSchool;// 获取学校名称

		for (Map<String, Object> resultMap : eduInfoList) {
			String graduateSchool = CadreFieldService.getValue(resultMap, "graduateschool");
			String schoolRecord = CadreFieldService.getValue(resultMap, "schoolrecord");
			String collegeDepartment = CadreFieldService.getValue(resultMap, "collegedepartment");
			String major = CadreFieldService.getValue(resultMap, "major");
			String secondMajor = CadreFieldService.getValue(resultMap, "secondmajor");
			String educationId = CadreFieldService.getValue(resultMap, "education_id");
			String degreeId = CadreFieldService.getValue(resultMap, "degree_id");
			// A missing edunature_id becomes 0 and matches neither branch, so the entry is
			// ignored; a missing graduateschool_id becomes 0 and takes the graduateschool branch.
			long eduNatureId = resultMap.get("edunature_id") == null ? 0L : (Long) resultMap.get("edunature_id");
			long graduateSchoolId = resultMap.get("graduateschool_id") == null ? 0L : Long.parseLong(resultMap.get("graduateschool_id").toString());
			String isHighestDegree = CadreFieldService.getValue(resultMap, "iscadrehighestdegree");

			// 获取全日制信息
			if (eduNatureId == 1010L && "1".equals(isHighestDegree)) {
				isFullHighest = true;
				// 赋值学历、学位、专业
				if (service.compareSingle2SingleFields(cadreCVDyn, "fteducation", resultMap)) {
					infoMap.put("fteducation", resultMap);
					// Blank education and degree ids are stored as null instead of empty strings.
					cadreCVDyn.set("fteducation", StringUtils.isBlank(educationId) ? null : educationId);
				}
				if (service.compareSingle2SingleFields(cadreCVDyn, "ftdegree", resultMap)) {
					infoMap.put("ftdegree", resultMap);
					cadreCVDyn.set("ftdegree", StringUtils.isBlank(degreeId) ? null : degreeId);
				}

				// When graduateschool_id equals this fixed id, the school text comes from
				// schoolrecord instead of graduateschool; the major string is built the same way
				// in both branches.
				if (graduateSchoolId != 1386848073895945216L) {
					// 国内
					getSchool = graduateSchool;
					if (service.compareSingle2SingleFields(cadreCVDyn, "ftmajor", resultMap)) {
						infoMap.put("ftmajor", resultMap);
						// Example: school "S", department "D", major "M" and second major "X" give
						// "SDM、X", or "SDM" when the second major is blank; the result is cut by
						// StringUtils.left to CadreCVConstants.INT_255 characters.
						cadreCVDyn.set("ftmajor", StringUtils.left((getSchool + collegeDepartment + major + (StringUtils.isBlank(secondMajor) ? "" : "、" + secondMajor)), CadreCVConstants.INT_255));
					}
				} else {
					// 国外
					getSchool = schoolRecord;
					if (service.compareSingle2SingleFields(cadreCVDyn, "ftmajor", resultMap)) {
						infoMap.put("ftmajor", resultMap);
						cadreCVDyn.set("ftmajor", StringUtils.left((getSchool + collegeDepartment + major + (StringUtils.isBlank(secondMajor) ? "" : "、" + secondMajor)), CadreCVConstants.INT_255));
					}
				}
			}

			// 获取非全日制信息
			if (eduNatureId == 1020L && "1".equals(isHighestDegree)) {
				isNotFullHighest = true;
				// 赋值学历、学位、专业
				if (service.compareSingle2SingleFields(cadreCVDyn, "ojeducation", resultMap)) {
					infoMap.put("ojeducation", resultMap);
					cadreCVDyn.set("ojeducation", StringUtils.isBlank(educationId) ? null : educationId);
				}
				if (service.compareSingle2SingleFields(cadreCVDyn, "ojdegree", resultMap)) {
					infoMap.put("ojdegree", resultMap);
					cadreCVDyn.set("ojdegree", StringUtils.isBlank(degreeId) ? null : degreeId);
				}

				if (graduateSchoolId != 1386848073895945216L) {
					// 国内
					getSchool = graduateSchool;
					if (service.compareSingle2SingleFields(cadreCVDyn, "ojmajor", resultMap)) {
						infoMap.put("ojmajor", resultMap);
						cadreCVDyn.set("ojmajor", StringUtils.left((getSchool + collegeDepartment + major + (StringUtils.isBlank(secondMajor) ? "" : "、" + secondMajor)), CadreCVConstants.INT_255));
					}
				} else {
					// 国外
					getSchool = schoolRecord;
					if (service.compareSingle2SingleFields(cadreCVDyn, "ojmajor", resultMap)) {
						infoMap.put("ojmajor", resultMap);
						cadreCVDyn.set("ojmajor", StringUtils.left((getSchool + collegeDepartment + major + (StringUtils.isBlank(secondMajor) ? "" : "、" + secondMajor)), CadreCVConstants.INT_255));
					}
				}
			}
		}
		// 如果没有全日制信息，全日制给空值
		if(!isFullHighest){
			notFullHighestHandle(infoMap, cadreCVDyn);
		}
		// 如果没有非全日制信息，非全日制给空值
		if(!isNotFullHighest){
			fullHighestHandle(infoMap, cadreCVDyn);
		}
	}

	/**
	 * Clears ojeducation, ojdegree and ojmajor, each only when the comparison against an empty map
	 * returns true, and records that empty map as the field's source.
	 */
	public void fullHighestHandle(Map<String, Object> infoMap, DynamicObject cadreCVDyn) {
		Map<String,Object> resultMap = Maps.newHashMapWithExpectedSize(0);
		if (service.compareSingle2SingleFields(cadreCVDyn, "ojeducation", resultMap)) {
			infoMap.put("ojeducation", resultMap);
			cadreCVDyn.set("ojeducation", null);
		}
		if (service.compareSingle2SingleFields(cadreCVDyn, "ojdegree", resultMap)) {
			infoMap.put("ojdegree", resultMap);
			cadreCVDyn.set("ojdegree", null);
		}
		if (service.compareSingle2SingleFields(cadreCVDyn, "ojmajor", resultMap)) {
			infoMap.put("ojmajor", resultMap);
			cadreCVDyn.set("ojmajor", null);
		}
	}

	/**
	 * Clears fteducation, ftdegree and ftmajor in the same way.
	 */
	public void notFullHighestHandle(Map<String, Object> infoMap, DynamicObject cadreCVDyn) {
		Map<String,Object> resultMap = Maps.newHashMapWithExpectedSize(0);
		if (service.compareSingle2SingleFields(cadreCVDyn, "fteducation", resultMap)) {
			infoMap.put("fteducation", resultMap);
			cadreCVDyn.set("fteducation", null);
		}
		if (service.compareSingle2SingleFields(cadreCVDyn, "ftdegree", resultMap)) {
			infoMap.put("ftdegree", resultMap);
			cadreCVDyn.set("ftdegree", null);
		}
		if (service.compareSingle2SingleFields(cadreCVDyn, "ftmajor", resultMap)) {
			infoMap.put("ftmajor", resultMap);
			cadreCVDyn.set("ftmajor", null);
		}
	}
}
