// Stand-in for the soecadm (cadre appointment) app SDK: standard ITempManageService.
package kd.sdk.sihc.soecadm.extpoint.impl;

import java.util.HashMap;
import java.util.Map;

import kd.sdk.sihc.soecadm.extpoint.ITempManageService;

public class TempManageServiceImpl implements ITempManageService {

    /** The standard product adds no template element (element key → param); customer plug-ins may. */
    @Override
    public Map<String, String> addElementAndParams() {
        return new HashMap<>(4);
    }
}
