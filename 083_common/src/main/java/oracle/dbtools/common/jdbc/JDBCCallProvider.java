package oracle.dbtools.common.jdbc;

import java.security.Principal;
import java.sql.SQLException;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.txn.Transaction;

/**
 * Runs statements in the pool of a party ({@link JDBCPrincipal}), within a transaction.
 */
public interface JDBCCallProvider {
	/**
	 * Prepares a statement that changes data (or calls a block) in the transaction.
	 */
	JDBCCall call(Transaction transaction, Statement stmt) throws SQLException;

	/**
	 * Prepares an insert that gives the values of the generated columns named.
	 */
	@Deprecated
	JDBCCall insert(Transaction transaction, Statement stmt, String... generatedColumns) throws SQLException;

	/**
	 * Prepares a query in the transaction.
	 * 
	 * @param closeConnection true when closing the query ends the transaction
	 */
	JDBCQuery query(Transaction transaction, Statement stmt, boolean closeConnection) throws SQLException;

	/**
	 * Begins a transaction on a connection of the party's pool (the default pool when the party
	 * names none).
	 */
	JDBCTransaction transaction(Principal principal) throws SQLException;

	/**
	 * @return the party of the default pool
	 */
	JDBCPrincipal defaultPoolPrincipal();

	/**
	 * @return the party of the pool identified
	 */
	JDBCPrincipal principal(DataSourceIdentifier id);
}
