/*
 * Reports licence usage at initialisation. It collects the person ids that have effective cadre
 * files and converts them through SihcIHRPIPersonService. The converted ids go to the certificate
 * service as the used count for the soebs_cadrefile entity under the soebs app.
 */
package kd.sihc.soebs.business.application.service.cert;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

public class SihcLicenseInitApplicationService {

    private static final Log LOG = LogFactory.getLog(SihcLicenseInitApplicationService.class);

    public void licenseInit() {
        LOG.info("SihcLicenseInitApplicationService init start");
        List<Long> personIds = ServiceFactory.getService(CadreFileQueryService.class).getPersonIdsWithEffectiveCadreFiles();
        // With no such persons it logs a warning and returns, so no certificate update is sent.
        if (CollectionUtils.isEmpty(personIds)) {
            LOG.warn("SihcLicenseInitApplicationService personIds is null");
            return;
        }
        LOG.info("SihcLicenseInitApplicationService init personIds size:{}", personIds.size());
        Map<Long, Long> pidMap = SihcIHRPIPersonService.convertPersonId(personIds);
        String appId = AppMetadataCache.getAppInfo("soebs").getId();
        LOG.info("SihcLicenseInitApplicationService init personIds appId:{}", appId);
        // Only the map's values are sent, so the keys from the conversion are dropped. The
        // returned DTO is logged through toString.
        CertResDTO dto = ServiceFactory.getService(SIHCCertApplicationServiceImpl.class).updateUsedCertCount(appId, "soebs_cadrefile", Lists.newArrayList(pidMap.values()));
        LOG.info("SihcLicenseInitApplicationService updateUsedCertCount return:{}", dto.toString());
        LOG.info("SihcLicenseInitApplicationService init over");
    }
}
