package oracle.dbtools.jdbc.util;

import oracle.dbtools.jdbc.orest.NotImplementedException;

/**
 * The REST JDBC driver does not implement a JDBC method (unchecked, so it leaves methods that
 * declare only SQLException).
 */
public class RestJdbcNotImplementedException extends NotImplementedException {
	private static final long serialVersionUID = 1L;

	public RestJdbcNotImplementedException(final String message) {
		super(message);
	}
}
