package oracle.dbtools.common.txn;

import java.io.Closeable;

/**
 * A unit of work: closing it ends it, committing what it changed unless it was marked to roll
 * back.
 */
public interface Transaction extends Closeable {
	/**
	 * Marks the transaction so that its changes are rolled back when it is closed.
	 */
	void rollbackOnly();
}
