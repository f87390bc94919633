/*
 * Adapts a Berkeley DB JE transaction to the Transaction interface and decides at close time
 * whether to commit or abort. Once a caller has called rollbackOnly, close aborts; otherwise close
 * commits.
 */
package oracle.dbtools.rt.home;

import java.io.IOException;

import oracle.dbtools.common.txn.Transaction;

class BDBTransaction implements Transaction {

    public BDBTransaction(final com.sleepycat.je.Transaction txn) {
        this.txn = txn;
    }

    /* (non-Javadoc)
     * @see java.io.Closeable#close()
     */
    @Override
    public void close() throws IOException {
        // A JE transaction that is no longer valid cannot commit, so it is aborted even when
        // rollbackOnly was never called.
        if (rollback || !txn.isValid()) {
            txn.abort();
        }
        else {
            txn.commit();
        }
    }

    /* (non-Javadoc)
     * @see oracle.dbtools.common.txn.Transaction#rollbackOnly()
     */
    @Override
    public void rollbackOnly() {
        this.rollback = true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("BDBTransaction [rollback=");
        builder.append(rollback);
        builder.append(", txn=");
        builder.append(txn);
        builder.append("]");
        return builder.toString();
    }

    private boolean rollback = false;
    /**
     * Package-private so that DataStore.unwrap can return the raw JE transaction.
     */
    final com.sleepycat.je.Transaction txn;
}
