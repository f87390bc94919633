package oracle.dbtools.raptor.timesten.commands;

/**
 * Constants for retrying worksheet operations.
 * 
 */
public class WorksheetConstants {

	/**
	 * Upper bound on tries for a retried worksheet operation.
	 */
	public static final int MAX_ATTEMPTS = 3; 
	
	/**
	 * Interval between retries in millisecs
	 */
	public static final int INTERVAL_BETWEEN_RETRIES_MS = 1000;

	
	/**
	 * Constants only; never instantiated.
	 */
	private WorksheetConstants() {
		super();
	}
}
