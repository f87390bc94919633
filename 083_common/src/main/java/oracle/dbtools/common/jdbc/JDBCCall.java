package oracle.dbtools.common.jdbc;

import java.io.Closeable;
import java.sql.SQLException;
import java.util.Map;

import oracle.dbtools.common.stmt.Bindable;

/**
 * A statement prepared on a {@link JDBCTransaction}, its parameters bound by name.
 */
public interface JDBCCall extends Bindable, Closeable {
	/**
	 * Runs the statement.
	 * 
	 * @return the values of its outbound parameters and generated columns, by name
	 */
	Map<String, Object> execute() throws SQLException;
}
