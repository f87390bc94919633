/*
 * Builds and throws SQLExceptions whose text comes from RestjdbcResources under the key
 * ORA_<code>, wrapped in ERROR_MESSAGE_FORMAT, and whose SQLState comes from SQLStateMapping.
 * Notices for unsupported features instead go through LogUtil.logOrException, which always logs
 * and throws only when the connection's logorboth setting asks for it.
 */
package oracle.dbtools.jdbc.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.function.Supplier;
import java.util.logging.Level;

public class ExceptionUtil {

	public static void logExceptionUnsupported(final Connection conn, final String methodName,final String className) throws SQLException {
        // The notice is logged at INFO; the SQLFeatureNotSupportedException (SQLState 0A000,
        // vendor code 3000) is thrown only if logOrException decides to throw.
        LogUtil.logOrException(conn, Level.INFO,exceptionMessageStr(true,methodName,className),
				new SQLFeatureNotSupportedException(exceptionMessageStr(true,methodName,className),"0A000",3000));
	}

	private static String exceptionMessageStr(boolean unsupport, String methodName, String className) {
		// true selects RESTJDBC_UNSUPPORTED and false selects RESTJDBC_NOTIMPLEMENTED; both get
		// the method and class names as arguments.
		if(unsupport) {
			return RestjdbcResources.format("RESTJDBC_UNSUPPORTED", methodName,className);
		}
		return RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED", methodName,className);
	}


    public static void throwSQLException(int errorCode) throws SQLException {
        // getSQLState throws its own SQLException (code 17001, state 99999) for an unmapped code,
        // and that exception then reaches the caller instead of this one.
        throw new SQLException(getErrorMessage(errorCode)
            ,SQLStateMapping.getSQLState(errorCode)
            ,errorCode);
    }

    public static void throwSQLException(int errorCode, String methodName) throws SQLException {
        throw new SQLException(ExceptionUtil.getErrorMessage(errorCode, methodName)
                ,SQLStateMapping.getSQLState(errorCode)
                ,errorCode);
    }

	public static void throwSQLException(String methodName,final String className) throws SQLException {
		// The error-code lookup is skipped; this always throws RestJdbcUnsupportedException.
		throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", methodName,className));
	}

	public static void throwSQLException(int errorCode, final Exception ex) throws SQLException {
		throw new SQLException(getErrorMessage(errorCode)
				,SQLStateMapping.getSQLState(errorCode)
				,errorCode,ex);
	}

    public static String getErrorMessage(int errorCode, String methodName) {
       String ORAError = "ORA_" + errorCode;

       // For example, code 17001 with method "foo" looks up ORA_17001 and appends ": foo".
       return getErrorMessage(errorCode, () -> RestjdbcResources.getString(ORAError) + ": " + methodName);
    }

    public static String getErrorMessage(int errorCode) {
        String ORAError = "ORA_" + errorCode;

        return getErrorMessage(errorCode, () -> RestjdbcResources.getString(ORAError));
    }

    public static String getErrorMessage(int errorCode, Supplier<String> messageSupplier) {
        String ORAError = "ORA_" + errorCode;
        // ORA_17001 becomes the label ORA-17001; the label, the supplied text and the code as a
        // string fill the three format arguments.
        String ORAErrorDashed = ORAError.replace("_", "-");

        return RestjdbcResources.format("ERROR_MESSAGE_FORMAT", ORAErrorDashed, messageSupplier.get(), String.valueOf(errorCode));
    }
}
