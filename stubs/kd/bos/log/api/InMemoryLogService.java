// Stand-in for the Kingdee Cosmic platform: operation log service keeping the logs in memory in order.
package kd.bos.log.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InMemoryLogService implements ILogService {

    private static final List<OpLogAppInfo> LOGS = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void addLog(OpLogAppInfo logInfo) {
        LOGS.add(logInfo);
    }

    /** The operation logs written so far, oldest first (a live list: tests may clear it). */
    public static List<OpLogAppInfo> logs() {
        return LOGS;
    }
}
