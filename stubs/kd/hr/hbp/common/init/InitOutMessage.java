// Stand-in for the Kingdee HR platform: outcome of one imported row.
package kd.hr.hbp.common.init;

import java.util.ArrayList;
import java.util.List;

public class InitOutMessage {
    private final Long id;
    private final boolean success;
    private final List<String> messages = new ArrayList<>();

    public InitOutMessage(Long id, boolean success) {
        this.id = id;
        this.success = success;
    }

    public Long getId() {
        return id;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<String> getMessages() {
        return messages;
    }
}
