/*
 * Copies the values of a DynamicObject into a form's data model field by field, driven by the
 * properties of the model's own entity type. Plain fields are set directly, while entry fields are
 * copied row by row using the source collection's row properties and the row index. Fields in the
 * ignore list, and each row's seq, are skipped; the two-argument overload skips the audit and
 * initialization fields in the class's default list.
 */
package kd.sihc.soebs.business.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class DynamicObjectAndDataModelUtils {
    /**
     * 忽略的字段
     */
    private static final String[] ignoreFields = {
            "createtime", "modifytime", "creator", "modifier", "initdatasource",
            "initstatus"};

    /**
     * 复制动态对象到模型
     *
     * @param src          源动态对象
     * @param viewModel    目的模型
     * @param ignoreFields 忽略的字段
     */
    public static void copyDyToModel(DynamicObject src, IDataModel viewModel, String... ignoreFields) {
        DynamicObject dataEntity = viewModel.getDataEntity(true);
        List<IDataEntityProperty> properties = dataEntity.getDataEntityType().getJsonSerializerProperties();
        for (IDataEntityProperty property : properties) {
            String fieldName = property.getName();
            if (HRArrayUtils.containElement(ignoreFields, fieldName)) {
                continue;
            }

            if (property instanceof EntryProp) {
                // Row properties come from the source collection's own type, not from the model's
                // entry type.
                List<IDataEntityProperty> entityProperties = src
                        .getDynamicObjectCollection(fieldName).getDynamicObjectType()
                        .getJsonSerializerProperties();
                DynamicObjectCollection entryEntity = src.getDynamicObjectCollection(fieldName);
                for (int index = 0; index < entryEntity.size(); index++) {
                    DynamicObject entryDy = (DynamicObject) entryEntity.get(index);
                    for (IDataEntityProperty entityProperty : entityProperties) {
                        String entryFieldName = entityProperty.getName();
                        if (HRArrayUtils.containElement(ignoreFields, entryFieldName)) {
                            continue;
                        }
                        // seq is not copied; each row is addressed by its index instead.
                        if (HRStringUtils.equals("seq", entryFieldName)) {
                            continue;
                        }
                        // Writes to the model row with the same index as the source row.
                        viewModel.setValue(entryFieldName, entryDy.get(entryFieldName), index);
                    }
                }
                continue;
            }
            viewModel.setValue(fieldName, src.get(fieldName));
        }
    }

    /**
     * 复制动态对象到模型
     */
    public static void copyDyToModel(DynamicObject src, IDataModel viewModel) {
        // Passes the class's default ignore list; in the varargs overload the parameter of the
        // same name hides that field.
        copyDyToModel(src, viewModel, ignoreFields);
    }
}
