// Stand-in for the soecadm (cadre appointment) app SDK: standard IPublicituManageService.
package kd.sdk.sihc.soecadm.extpoint.impl;

import java.util.List;
import java.util.Map;

import kd.sdk.sihc.soecadm.extpoint.IPublicituManageService;

public class PublicituManageServiceImpl implements IPublicituManageService {

    /** The standard product renders no publicity text of its own (null: the caller renders its text); customer plug-ins may. */
    @Override
    public String generatePublicituString(List<Map<String, String>> personRows) {
        return null;
    }
}
