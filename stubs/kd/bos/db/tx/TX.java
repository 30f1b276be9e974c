// Stand-in for the Kingdee Cosmic platform: transaction scopes (each call hands out a new handle).
package kd.bos.db.tx;

public final class TX {
    private TX() {
    }

    public static TXHandle required() {
        return new TXHandle();
    }

    public static TXHandle required(String name) {
        return new TXHandle();
    }

    /**
     * Unlike the platform, no separate transaction is begun here.
     */
    public static TXHandle requiresNew(String name) {
        return new TXHandle();
    }

    public static TXHandle notSupported() {
        return new TXHandle();
    }
}
