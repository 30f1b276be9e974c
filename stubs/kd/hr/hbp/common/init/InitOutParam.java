// Stand-in for the Kingdee HR platform: per-row results of one data-init run.
package kd.hr.hbp.common.init;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * getData holds the failed rows by row id (callers treat a row found there as failed); getSuccessData the rows
 * reported successful. An error takes a row out of the successes; a success on a failed row is not taken.
 */
public class InitOutParam {
    private final Map<Long, InitOutMessage> errors = new LinkedHashMap<>();
    private final Map<Long, InitOutMessage> successes = new LinkedHashMap<>();

    public void addErrorMsg(Long id, String message) {
        successes.remove(id);
        errors.computeIfAbsent(id, key -> new InitOutMessage(key, false)).getMessages().add(message);
    }

    public void addSuccessMsg(Long id, String number, String message) {
        if (errors.containsKey(id)) {
            return;
        }
        InitOutMessage success = successes.computeIfAbsent(id, key -> new InitOutMessage(key, true));
        for (String text : new String[] {number, message}) {
            if (StringUtils.isNotEmpty(text)) {
                success.getMessages().add(text);
            }
        }
    }

    public Map<Long, InitOutMessage> getData() {
        return errors;
    }

    public Map<Long, InitOutMessage> getSuccessData() {
        return successes;
    }
}
