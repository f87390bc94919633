/*
 * Checked exception for rejected input, with an optional cause; getMessage returns the superclass
 * message unchanged.
 */
package oracle.dbtools.raptor.timesten.grid.object;

public class InvalidInputException extends Exception {

	public InvalidInputException(String message) {
		super(message);
	}
	
	public InvalidInputException(String message, Throwable exception) {
		super(message, exception);
	}
	
	@Override
	public String getMessage() {
		return super.getMessage();
	}
}
