// Stand-in for the Kingdee Cosmic platform: id generator (the store's one increasing counter).
package kd.bos.id;

import kd.bos.orm.datastore.MemoryStore;

public final class ID {
    private ID() {
    }

    public static long genLongId() {
        return MemoryStore.nextId();
    }

    public static long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = MemoryStore.nextId();
        }
        return ids;
    }
}
