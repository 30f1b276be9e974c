// Stand-in for the Kingdee Cosmic platform: one changed value of a property-changed event.
package kd.bos.entity.datamodel.events;

public class ChangeData {
    private final Object oldValue;

    public ChangeData(Object oldValue) {
        this.oldValue = oldValue;
    }

    public Object getOldValue() {
        return oldValue;
    }
}
