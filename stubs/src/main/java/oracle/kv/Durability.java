// Stand-in for the key-value store client library (the maker's library, not served): how a write is made durable.
package oracle.kv;

public class Durability {
    public enum SyncPolicy {
        SYNC, NO_SYNC, WRITE_NO_SYNC
    }

    public enum ReplicaAckPolicy {
        ALL, NONE, SIMPLE_MAJORITY
    }

    public static final Durability COMMIT_SYNC = new Durability(SyncPolicy.SYNC, SyncPolicy.NO_SYNC, ReplicaAckPolicy.SIMPLE_MAJORITY);
    public static final Durability COMMIT_NO_SYNC = new Durability(SyncPolicy.NO_SYNC, SyncPolicy.NO_SYNC, ReplicaAckPolicy.SIMPLE_MAJORITY);
    public static final Durability COMMIT_WRITE_NO_SYNC = new Durability(SyncPolicy.WRITE_NO_SYNC, SyncPolicy.NO_SYNC, ReplicaAckPolicy.SIMPLE_MAJORITY);

    /**
     * Read only by toString here; the library's class also returns each through getMasterSync,
     * getReplicaSync and getReplicaAck.
     */
    private final SyncPolicy masterSync;
    private final SyncPolicy replicaSync;
    private final ReplicaAckPolicy replicaAck;

    public Durability(SyncPolicy masterSync, SyncPolicy replicaSync, ReplicaAckPolicy replicaAck) {
        this.masterSync = masterSync;
        this.replicaSync = replicaSync;
        this.replicaAck = replicaAck;
    }

    @Override
    public String toString() {
        return masterSync + "," + replicaSync + "," + replicaAck;
    }
}
