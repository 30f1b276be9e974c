// Stand-in for the soecadm (cadre appointment) app SDK: extension point rendering the publicity person list.
package kd.sdk.sihc.soecadm.extpoint;

import java.util.List;
import java.util.Map;

public interface IPublicituManageService {

    String generatePublicituString(List<Map<String, String>> personRows);
}
