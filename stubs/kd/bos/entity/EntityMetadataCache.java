// Stand-in for the Kingdee Cosmic platform: entity metadata, taken from what the in-memory store has seen.
package kd.bos.entity;

import kd.bos.orm.datastore.MemoryStore;

public final class EntityMetadataCache {
    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return MemoryStore.type(entityNumber);
    }
}
