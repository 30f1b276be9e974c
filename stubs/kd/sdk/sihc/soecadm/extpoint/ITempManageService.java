// Stand-in for the soecadm (cadre appointment) app SDK: extension point adding template elements.
package kd.sdk.sihc.soecadm.extpoint;

import java.util.Map;

public interface ITempManageService {

    Map<String, String> addElementAndParams();
}
