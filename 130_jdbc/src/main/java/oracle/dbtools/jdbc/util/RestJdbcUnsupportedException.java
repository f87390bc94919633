/*
 * Unchecked exception for unsupported calls; because it extends UnsupportedOperationException,
 * LogUtil.logOrException rethrows it as is instead of wrapping it.
 */
package oracle.dbtools.jdbc.util;

public class RestJdbcUnsupportedException extends UnsupportedOperationException{
	   public RestJdbcUnsupportedException ()
	   {
	      super();
	   }
	   public RestJdbcUnsupportedException (String message)
	   {
	      super(message);
	   }
	   public RestJdbcUnsupportedException (Throwable cause)
	   {
	      super(cause);
	   }
	   public RestJdbcUnsupportedException (String message, Throwable cause)
	   {
	      super(message, cause);
	   }
}
