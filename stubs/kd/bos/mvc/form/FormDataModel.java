// Stand-in for the Kingdee Cosmic platform: form data model backed by one DynamicObject.
package kd.bos.mvc.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;

/**
 * Without form metadata, an entry field is resolved to the entry whose row type holds it, else (when a row is given)
 * to the entry rows were last created in, else to the header. Values are stored as given (a base-data id is resolved from the
 * store when read as an object, by DynamicObject).
 */
public class FormDataModel implements IDataModel {
    private final DynamicObject dataEntity;
    private String lastCreatedEntry;
    private boolean dataChanged;

    public FormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public Object getValue(String key) {
        String entry = entryOf(key, false);
        if (entry == null) {
            return dataEntity.get(key);
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        return rows.isEmpty() ? null : rows.get(0).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
        dataChanged = true;
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entry = entryOf(key, true);
        if (entry == null) {
            setValue(key, value);
            return;
        }
        getEntryEntity(entry).get(row).set(key, value);
        dataChanged = true;
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        lastCreatedEntry = entryKey;
        dataChanged = true;
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        dataChanged = true;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    private String entryOf(String key, boolean orLastCreated) {
        for (IDataEntityProperty property : dataEntity.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp
                    && dataEntity.getDynamicObjectCollection(property.getName()).getDynamicObjectType().getProperty(key) != null) {
                return property.getName();
            }
        }
        return orLastCreated ? lastCreatedEntry : null;
    }
}
