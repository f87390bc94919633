package oracle.dbtools.restsql.response;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.rest.script.model.SQLRequest;

/**
 * Gives the results of a script's statements, in order: {@link #start()}, then for each statement
 * {@link #statement}, its outcome, {@link #endStatement()}, and last {@link #end()}.
 */
public interface SQLResponseWriter {
	void start() throws IOException;

	/**
	 * Starts the result of a statement.
	 *
	 * @param id its position in the script, from 1
	 * @param type its kind: {@code query}, {@code dml}, {@code ddl}, {@code plsql}, {@code sql}
	 */
	void statement(int id, String type, SQLRequest request) throws IOException;

	/**
	 * Gives the rows of a query's result from offset, at most limit of them.
	 */
	void resultSet(ResultSet rs, long offset, long limit) throws SQLException, IOException;

	/**
	 * Gives the count of rows a statement changed.
	 */
	void result(int count) throws IOException;

	/**
	 * Gives the counts of rows each statement of a batch changed.
	 */
	void result(int[] counts) throws IOException;

	/**
	 * Gives why a statement failed.
	 */
	void error(SQLException e, SQLRequest request) throws IOException;

	void endStatement() throws IOException;

	void end() throws IOException;
}
