// Stand-in for the Kingdee Cosmic platform: grid of an entry; rows come from its view's model (entry = grid key).
package kd.bos.form.control;

import kd.bos.dataentity.entity.DynamicObject;

public class EntryGrid extends AbstractGrid {
    private int[] selectRows = new int[0];

    public EntryGrid(String key) {
        super(key);
    }

    public void selectRows(int... rows) {
        selectRows = rows.clone();
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public EntryData getEntryData() {
        return new EntryData(getView().getModel().getEntryEntity(getKey()).toArray(new DynamicObject[0]));
    }
}
