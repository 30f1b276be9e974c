// Stand-in for the Kingdee Cosmic platform: an entity operation; initialize replaces its operation metadata.
package kd.bos.entity.operate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.operate.AbstractOperate;

public class DefaultEntityOperate extends AbstractOperate {
    private Map<String, Object> operateMeta = new HashMap<>();

    public DefaultEntityOperate(String operateKey) {
        super(operateKey);
    }

    public void initialize(Map<String, Object> meta) {
        operateMeta = new HashMap<>(meta);
    }

    public Map<String, Object> getOperateMeta() {
        return operateMeta;
    }
}
