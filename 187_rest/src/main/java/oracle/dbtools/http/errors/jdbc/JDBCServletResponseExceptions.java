package oracle.dbtools.http.errors.jdbc;

import java.sql.SQLException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLTransientConnectionException;

import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.ServiceUnavailableException;
import oracle.dbtools.http.errors.ServletResponseException;

/**
 * The response to a database error met while serving a request: the database cannot be reached
 * (a connection error, SQL state class {@code 08}) is 503, any other error 500; the SQL error is
 * kept as the cause.
 */
public final class JDBCServletResponseExceptions {
	private JDBCServletResponseExceptions() {
	}

	public static ServletResponseException handle(final SQLException e) {
		final String state = e.getSQLState();
		if (e instanceof SQLTransientConnectionException || e instanceof SQLNonTransientConnectionException
				|| (state != null && state.startsWith("08"))) {
			return new ServiceUnavailableException(e);
		}
		return new InternalServerException(e);
	}
}
