// Stand-in for the Kingdee Cosmic platform: metadata of a label control created at run time.
package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class LabelAp {
    private String id;
    private String key;
    private LocaleString name;
    private String parentId;
    private int shrink;

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setShrink(int shrink) {
        this.shrink = shrink;
    }

    /** The control as the client receives it: type "label", id, key, text, parentId, shrink. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("type", "label");
        control.put("id", id);
        control.put("key", key);
        control.put("text", name == null ? null : name.getLocaleValue());
        control.put("parentId", parentId);
        control.put("shrink", shrink);
        return control;
    }
}
