package oracle.dbtools.common.jdbc;

/**
 * An unchecked failure of the database (a SQL or I/O error) where the caller cannot throw the
 * original.
 */
public class JDBCException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private JDBCException(final Throwable cause) {
		super(cause.getMessage(), cause);
	}

	/**
	 * @return the failure wrapped, or itself when it is already a JDBCException
	 */
	public static JDBCException wrap(final Throwable cause) {
		return cause instanceof JDBCException ? (JDBCException) cause : new JDBCException(cause);
	}
}
