// Stand-in for the Kingdee Cosmic platform: arguments of a property-changed event.
package kd.bos.entity.datamodel.events;

public class PropertyChangedArgs {
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(ChangeData... changeSet) {
        this.changeSet = changeSet;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }
}
