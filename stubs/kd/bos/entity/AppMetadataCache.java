// Stand-in for the Kingdee Cosmic platform: app metadata; an app's id is its number, but for the soebs app, whose id the module's code names.
package kd.bos.entity;

import java.util.Collections;
import java.util.Map;

public final class AppMetadataCache {
    private static final Map<String, String> APP_IDS = Collections.singletonMap("soebs", "358CTM781OMD");

    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(APP_IDS.getOrDefault(appNumber, appNumber));
    }
}
