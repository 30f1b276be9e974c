// Stand-in for the Kingdee Cosmic platform: transaction handle; records markRollback (the store is not transactional).
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
        // nothing to commit: the in-memory store applies every write at once
    }
}
