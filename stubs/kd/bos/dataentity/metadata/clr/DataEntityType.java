// Stand-in for the Kingdee Cosmic platform: the data entity type of a plain Java class (for serialization).
package kd.bos.dataentity.metadata.clr;

import java.util.Collections;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DataEntityType implements IDataEntityType {
    private final Class<?> javaType;

    public DataEntityType(Class<?> javaType) {
        this.javaType = javaType;
    }

    public Class<?> getJavaType() {
        return javaType;
    }

    @Override
    public String getName() {
        return javaType.getSimpleName();
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return new DataEntityPropertyCollection(Collections.emptyList());
    }
}
