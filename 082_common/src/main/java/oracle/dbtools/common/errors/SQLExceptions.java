package oracle.dbtools.common.errors;

import java.sql.SQLException;

import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.ucp.UniversalConnectionPoolException;

/**
 * Utilities for exploring {@code java.sql.SQLException}s.
 * 
 *
 */
public class SQLExceptions {
	private static final String ORA_CODE_PREFIX = "ORA-";
	
	/**
	 * ORA-00604 wraps the real error in its message, so the code of the underlying error must be
	 * read from the text.
	 */
	private static final int RECURSIVE_SQL_ERROR = 604;
	
	/**
	 * Get the Oracle error code (ORA-NNNNN) included in an <em>SQLException</em>.
	 * Recursive SQL errors and errors wrapped in a
	 * <em>UniversalConnectionPoolException</em> are unwrapped to find the
	 * underlying code.
	 * @param e
	 * @return the underlying ORA-NNNNN code
	 */
	public static int getErrorCode(SQLException e) {

		int errorCode = e.getErrorCode();		
		if (RECURSIVE_SQL_ERROR == errorCode) {
			return recursiveErrorCause(e);
		}
		else {
			Throwable cause = e.getCause();
			if (cause instanceof UniversalConnectionPoolException) {
				Throwable rootCause = cause.getCause();
				if (rootCause instanceof SQLException) {
					// Unwraps a pool failure and applies the same rules, including the recursive
					// case, to the wrapped SQLException.
					return getErrorCode((SQLException) rootCause);
				}
			}
			return errorCode;
		}	
	}
	
	private static int recursiveErrorCause(SQLException e) {
		String msg = e.getMessage();
		// The last ORA- prefix is the innermost error. For example, "ORA-00604: error ...
		// ORA-01031: insufficient privileges" yields "01031", which is 1031.
		int oraCode = msg.lastIndexOf(ORA_CODE_PREFIX);
		if (-1 == oraCode) {
			return e.getErrorCode();
		}
		
		int colon = msg.indexOf(':', oraCode);
		// Without a colon after the prefix the number cannot be delimited, so the wrapper's own
		// code is kept.
		if (-1 == colon) {
			return e.getErrorCode();
		}
				
		String value = msg.substring(oraCode + ORA_CODE_PREFIX.length(), colon);		
		int errorCode = PrimitiveTypes.valueOf(value, Integer.class);
		
		return errorCode;
	}
}
