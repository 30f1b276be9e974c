// Stand-in for the Kingdee Cosmic platform: entry rows of a DynamicObject (a list whose rows know their owner).
package kd.bos.dataentity.entity;

import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends java.util.ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
    private transient DynamicObjectType type;
    private transient Object parent;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        this.type = type;
        this.parent = parent;
    }

    /** Row type; for a free collection the type of its first row. */
    public DynamicObjectType getDynamicObjectType() {
        if (type == null && !isEmpty()) {
            return get(0).getDynamicObjectType();
        }
        return type;
    }

    /** Appends a new empty row of this collection's type and returns it. */
    public DynamicObject addNew() {
        if (type == null) {
            type = isEmpty() ? new DynamicObjectType("") : get(0).getDynamicObjectType();
        }
        DynamicObject row = new DynamicObject(type);
        add(row);
        return row;
    }

    @Override
    public boolean add(DynamicObject row) {
        adopt(row);
        return super.add(row);
    }

    @Override
    public void add(int index, DynamicObject row) {
        adopt(row);
        super.add(index, row);
    }

    @Override
    public boolean addAll(Collection<? extends DynamicObject> rows) {
        for (DynamicObject row : rows) {
            add(row);
        }
        return !rows.isEmpty();
    }

    /** A new empty collection of the same kind for another owner (used when copying rows). */
    DynamicObjectCollection emptyCopy(DynamicObjectType rowType, Object owner) {
        return this instanceof MulBasedataDynamicObjectCollection
                ? new MulBasedataDynamicObjectCollection(rowType, owner) : new DynamicObjectCollection(rowType, owner);
    }

    private void adopt(DynamicObject row) {
        if (parent != null && row != null) {
            row.setParent(parent);
        }
    }
}
