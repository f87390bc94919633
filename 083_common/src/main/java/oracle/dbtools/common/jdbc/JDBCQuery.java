package oracle.dbtools.common.jdbc;

import java.io.Closeable;
import java.sql.SQLException;
import java.util.Iterator;

import oracle.dbtools.common.query.ResultRow;
import oracle.dbtools.common.stmt.Bindable;

/**
 * A query prepared on a {@link JDBCTransaction}, its parameters bound by name.
 */
public interface JDBCQuery extends Bindable, Closeable {
	/**
	 * Runs the query.
	 * 
	 * @return its rows
	 */
	Iterator<ResultRow> execute() throws SQLException;

	void setFetchSize(int fetchSize) throws SQLException;
}
