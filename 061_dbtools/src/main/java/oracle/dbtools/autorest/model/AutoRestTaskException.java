/*
 * Checked exception that pairs a failure message with its underlying cause.
 */
package oracle.dbtools.autorest.model;

public class AutoRestTaskException extends Exception {

	public AutoRestTaskException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
}
