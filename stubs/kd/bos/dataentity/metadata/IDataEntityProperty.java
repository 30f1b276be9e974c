// Stand-in for the Kingdee Cosmic platform: a property of a data entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty extends IMetadata {
    /** Class of the values the property holds (null until a non-null value was seen). */
    Class<?> getPropertyType();
}
