/*
 * Finds the appointment/removal relation matching a position record and merges relation-based
 * experiences with position-based ones. findAppRemRelByEmpposorgrel queries hrpi_appointremoverel
 * through a shared service helper, first by dispatch batch number and then by organisation and
 * position fields, and returns at most one record under KEY_APPREMREL. distinctExperience puts
 * every relation experience ahead of the position records they do not already cover.
 */
package kd.sihc.soebs.business.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.constants.appointeditor.Experience;

/**
 * 任免关系的查找及与任职记录的去重
 *
 */
public class AppRemRelDistinctUtil {

    private static final Log LOG = LogFactory.getLog(AppRemRelDistinctUtil.class);

    private static final HRBaseServiceHelper APPREMREL_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_appointremoverel");

    public static final String KEY_EMPPOSORGREL = "empposorgrel";
    public static final String KEY_APPREMREL = "appremrel";

    /**
     * The input map must carry person and the id fields read below. The result stays empty unless
     * a query returns exactly one record; zero or several matches both give an empty map.
     */
    public Map<String, DynamicObject> findAppRemRelByEmpposorgrel(Map<String, Object> empposorgrel, String dispbatchnumber) {
        LOG.info("AppRemRelDistinctUtil.findAppRemRelByEmpposorgrel empposorgrel is {}", empposorgrel);
        LOG.info("AppRemRelDistinctUtil.findAppRemRelByEmpposorgrel dispbatchnumber is {}", dispbatchnumber);
        Map<String, DynamicObject> result = Maps.newHashMapWithExpectedSize(16);
        Long empposorgId = (Long) empposorgrel.get("id");
        String personName = (String) empposorgrel.get("person");
        // The person name, business status, current version and data status filters are applied to
        // both queries.
        QFilter nameFilter = new QFilter("person.name", "=", personName);
        QFilter statusFilter = new QFilter("businessstatus", "=", "1");
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter datastatusFilter = new QFilter("datastatus", "in", new String[]{"0", "1"});
        LOG.info("AppRemRelDistinctUtil.findAppRemRelByEmpposorgrel nameFilter is {}", nameFilter);
        LOG.info("AppRemRelDistinctUtil.findAppRemRelByEmpposorgrel statusFilter is {}", statusFilter);
        // With a batch number, a single hit ends the search; no hit or several hits fall through
        // to the organisation-based query.
        if (HRStringUtils.isNotEmpty(dispbatchnumber)) {
            QFilter dispbatchnumberFilter = new QFilter("appointdispatchnymber", "=", dispbatchnumber);
            DynamicObject[] results = APPREMREL_SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{nameFilter, dispbatchnumberFilter, statusFilter, currentFilter, datastatusFilter});
            LOG.info("AppRemRelDistinctUtil.findAppRemRelByEmpposorgrel results length is {}", results.length);
            if (results.length == 1) {
                result.put(KEY_APPREMREL, results[0]);
                return result;
            }
        }
        QFilter adminFilter = new QFilter("adminorgvid.boid", "=", empposorgrel.get("adminorg_id"));
        String apositiontype = (String) empposorgrel.get("apositiontype");
        // Without a position type only the admin org, company and postype narrow the query. Type
        // "0", "1" or "2" adds the standard position, position or job id, and toString is called
        // on that id, so it must be present for the chosen type.
        if (!HRObjectUtils.isEmpty(apositiontype)) {
            adminFilter.and(new QFilter("apositiontype", "=", empposorgrel.get("apositiontype")));
            if (HRStringUtils.equals(apositiontype, "0")) {
                if (HRStringUtils.isNotEmpty(empposorgrel.get("stdposition_id").toString()))
                    adminFilter.and(new QFilter("stdpositionvid.boid", "=", empposorgrel.get("stdposition_id")));
            } else if (HRStringUtils.equals(apositiontype, "1")) {
                if (HRStringUtils.isNotEmpty(empposorgrel.get("position_id").toString()))
                    adminFilter.and(new QFilter("positionvid.boid", "=", empposorgrel.get("position_id")));
            } else if (HRStringUtils.equals(apositiontype, "2")) {
                if (HRStringUtils.isNotEmpty(empposorgrel.get("job_id").toString()))
                    adminFilter.and(new QFilter("jobvid.boid", "=", empposorgrel.get("job_id")));
            }
        }
        adminFilter.and(new QFilter("company.boid", "=", empposorgrel.get("company_id")));
        adminFilter.and(new QFilter("postype", "=", empposorgrel.get("postype_id")));
        LOG.info("AppRemRelDistinctUtil.findAppRemRelByEmpposorgrel adminFilter is {}", adminFilter);
        DynamicObject[] results = APPREMREL_SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{nameFilter, adminFilter, statusFilter, currentFilter, datastatusFilter});
        LOG.info("AppRemRelDistinctUtil.findAppRemRelByEmpposorgrel doudi results length is {}", results.length);
        if (results.length == 1) {
            result.put(KEY_APPREMREL, results[0]);
            return result;
        }
        return result;
    }

    /**
     * Every relation experience is kept in input order, followed by the position records whose id
     * is not among the relations' empposrel_id values. For example, relations with empposrel_id
     * "10" and with none, plus position records with ids 10 and 11, give both relations and then
     * record 11.
     */
    public List<Experience> distinctExperience(List<Experience> empposorgrels, List<Experience> appRemRels) {
        List<Experience> result = Lists.newArrayListWithExpectedSize(16);
        List<String> empposrelIds = Lists.newArrayListWithExpectedSize(16);
        for (Experience experience : appRemRels) {
            Map<String, String> appEmpMap = experience.getAppEmpMap();
            // A relation without an empposrel_id is still kept but excludes no position record.
            String empposrel_id = appEmpMap.get("empposrel_id");
            if (HRStringUtils.isNotEmpty(empposrel_id)) {
                empposrelIds.add(empposrel_id);
            }
            result.add(experience);
        }
        //过滤掉已由任免关系覆盖的任职记录
        List<Experience> others = empposorgrels.stream().filter(empposorgrel -> !empposrelIds.contains(String.valueOf((Object) empposorgrel.getAppEmpMap().get("id")))).collect(Collectors.toList());
        result.addAll(others);
        return result;
    }
}
