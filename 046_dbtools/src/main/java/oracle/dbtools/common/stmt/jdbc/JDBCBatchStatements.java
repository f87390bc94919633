package oracle.dbtools.common.stmt.jdbc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Batch JDBC statements used to inspect and execute statements.
 * 
 */
public interface JDBCBatchStatements {

	/**
	 * Modify builder and obtain a new batch of statements.
	 * 
	 * @return builder for mutating and building new batch statements.
	 */
	Builder modify();

	/**
	 * Execute all batch statements.
	 * 
	 * @param conn
	 *            to execute with, cannot be <code>null</code>.
	 * @throws SQLException
	 *             if any errors occur while executing batch statements.
	 * 
	 */
	void execute(Connection conn) throws SQLException;

	/**
	 * Modify batch statements.
	 * 
	 */
	public static interface Builder extends Appendable {

		/**
		 * The append overloads are redeclared to return Builder so calls can be chained.
		 */
		@Override
		Builder append(CharSequence csq) throws IOException;

		@Override
		Builder append(CharSequence csq, int start, int end) throws IOException;

		@Override
		Builder append(char c) throws IOException;

		/**
		 * Batch building.
		 * 
		 * @return batch statements
		 */
		JDBCBatchStatements build();

		/**
		 * Clear all statements.
		 * 
		 * @return <code>this</code> ready to append new statements.
		 */
		Builder clear();
	}
}
