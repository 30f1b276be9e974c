// Stand-in for the hspm (HR file) app: remote service IHSPMService, answered from hspm_ermanfile.
package kd.hr.hspm.mservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mservice.RowMaps;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Current hspm_ermanfile rows (whole rows: depemp, org, person, employee, empposrel ... as stored).
 * The primary file of a person is the one whose assignment (empposrel) is primary (isprimary "1").
 */
public class HSPMService {

    private static final HRBaseServiceHelper ERMANFILE = new HRBaseServiceHelper("hspm_ermanfile");

    /** Files of the depemps, matched by depemp id or by depemp boid. */
    public DynamicObject[] getErmanFileByDepempId(List<Long> depempIds) {
        QFilter depemp = new QFilter("depemp", "in", depempIds).or(new QFilter("depemp.boid", "in", depempIds));
        return ERMANFILE.loadDynamicObjectArray(new QFilter[]{depemp, RowMaps.current()});
    }

    /** Primary files by employee number (the file's empnumber). */
    public DynamicObject[] listPrimaryErmanFilesByEmpnumber(List<String> empNumbers) {
        return ERMANFILE.loadDynamicObjectArray(new QFilter[]{new QFilter("empnumber", "in", empNumbers),
                new QFilter("empposrel.isprimary", "=", "1"), RowMaps.current()});
    }

    /** The person's primary file, null when there is none. */
    public DynamicObject getPrimaryErmanfFile(Long personId) {
        DynamicObject[] files = ERMANFILE.loadDynamicObjectArray(new QFilter[]{new QFilter("person", "=", personId),
                new QFilter("empposrel.isprimary", "=", "1"), RowMaps.current()});
        return files.length == 0 ? null : files[0];
    }
}
