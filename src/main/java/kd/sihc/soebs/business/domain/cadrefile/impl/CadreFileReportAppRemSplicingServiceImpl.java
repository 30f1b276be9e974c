/*
 * Supplies dotted property paths for the report splicing contract, all rooted at
 * hrpi_appointremoverel: position type, company, admin org, position, standard position and job.
 * Each getter returns its matching public constant unchanged, so changing a path needs only the
 * constant edited.
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import kd.sdk.sihc.soebs.business.service.cadrefile.AbstractStdCadreFileReportAppRemSplicingService;
import kd.sdk.sihc.soebs.business.service.cadrefile.ICadreFileReportAppRemSplicingService;

public class CadreFileReportAppRemSplicingServiceImpl extends AbstractStdCadreFileReportAppRemSplicingService implements ICadreFileReportAppRemSplicingService {

    /**
     * Paths take the form entity.field[.subfield]. Company and admin org come as a name and id
     * pair, while position, standard position and job supply names only.
     */
    public static final String POSITIONTYPE = "hrpi_appointremoverel.apositiontype";

    public static final String COMPANY_NAME = "hrpi_appointremoverel.company.name";

    public static final String COMPANY_ID = "hrpi_appointremoverel.company.id";

    public static final String ADMINORG_NAME = "hrpi_appointremoverel.adminorgvid.name";

    public static final String ADMINORG_ID = "hrpi_appointremoverel.adminorgvid.id";

    public static final String POSITION_NAME = "hrpi_appointremoverel.positionvid.name";

    public static final String STDPOSITION_NAME = "hrpi_appointremoverel.stdpositionvid.name";

    public static final String JOB_NAME = "hrpi_appointremoverel.jobvid.name";

    @Override
    public String getPositionType() {
        return POSITIONTYPE;
    }

    @Override
    public String getCompanyName() {
        return COMPANY_NAME;
    }

    @Override
    public String getCompanyId() {
        return COMPANY_ID;
    }

    @Override
    public String getAdminOrgName() {
        return ADMINORG_NAME;
    }

    @Override
    public String getAdminOrgId() {
        return ADMINORG_ID;
    }

    @Override
    public String getPositionName() {
        return POSITION_NAME;
    }

    @Override
    public String getStdPositionName() {
        return STDPOSITION_NAME;
    }

    @Override
    public String getJobName() {
        return JOB_NAME;
    }
}
