// Stand-in for the Kingdee Cosmic platform: type of a query entity (entity numbers ending in "query").
package kd.bos.entity;

public class QueryEntityType extends MainEntityType {
    public QueryEntityType(String name) {
        super(name);
    }
}
