/*
 * Checked exception for timing-task errors, with constructors that pass the message, cause and
 * suppression flags straight to Exception.
 */
package oracle.dbtools.migration.cloud.core.utils.timer;

public class TaskIntervalException extends Exception {

	   public TaskIntervalException() { super(); }
	   public TaskIntervalException(String message) { super(message); }
	   public TaskIntervalException(Throwable cause) { super(cause); }
	   public TaskIntervalException(String message, Throwable cause) { super(message, cause); }
	   public TaskIntervalException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
	         super(message, cause, enableSuppression, writableStackTrace);
	   }

	
}
