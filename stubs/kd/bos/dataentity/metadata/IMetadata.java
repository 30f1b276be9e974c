// Stand-in for the Kingdee Cosmic platform: a named metadata element.
package kd.bos.dataentity.metadata;

public interface IMetadata {
    String getName();
}
