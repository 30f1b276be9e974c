/*
 * Supplies the same splicing getters as the live report service and implements the snapshot report
 * interface. Every path is rooted at soebs_rosterappremoverel instead of hrpi_appointremoverel.
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import kd.sdk.sihc.soebs.business.service.cadrefile.AbstractStdCadreFileReportAppRemSplicingService;
import kd.sdk.sihc.soebs.business.service.cadrefile.ICadreFileSnapReportAppRemSplicingService;

public class CadreFileSnapReportAppRemSplicingServiceImpl extends AbstractStdCadreFileReportAppRemSplicingService implements ICadreFileSnapReportAppRemSplicingService {


    @Override
    public String getPositionType() {
        // Paths are inline literals with no shared constants, so renaming a roster field means
        // editing each getter that names it.
        return "soebs_rosterappremoverel.apositiontype";
    }

    @Override
    public String getCompanyName() {
        return "soebs_rosterappremoverel.company.name";
    }

    @Override
    public String getCompanyId() {
        return "soebs_rosterappremoverel.company.id";
    }

    @Override
    public String getAdminOrgName() {
        return "soebs_rosterappremoverel.adminorgvid.name";
    }

    @Override
    public String getAdminOrgId() {
        return "soebs_rosterappremoverel.adminorgvid.id";
    }

    @Override
    public String getPositionName() {
        return "soebs_rosterappremoverel.positionvid.name";
    }

    @Override
    public String getStdPositionName() {
        return "soebs_rosterappremoverel.stdpositionvid.name";
    }

    @Override
    public String getJobName() {
        return "soebs_rosterappremoverel.jobvid.name";
    }
}
