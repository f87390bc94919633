package oracle.dbtools.raptor.headless;

/** A command line's arguments that a headless command cannot run with; the message says why. */
public class InvalidCommandArgumentException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidCommandArgumentException(String message) {
		super(message);
	}
}
