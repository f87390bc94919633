/*
 * Checked exception raised when needed privileges are unavailable, optionally carrying a message
 * and underlying cause.
 */
package oracle.dbtools.extension.awrash.exception;

public class NoPrivilegesAvailableException extends Exception {
	  public NoPrivilegesAvailableException()
	  {

	  }
	  

	  public NoPrivilegesAvailableException(String message)
	  {
	     super(message);
	  }


	  public NoPrivilegesAvailableException(String message, Throwable cause) {
		super(message, cause);
	  }
}
