/*
 * Unchecked exception that must be built from a message or a wrapped exception; the private
 * no-argument constructor blocks creating one with neither.
 */
package oracle.dbtools.jdbc.orest;

public class NotImplementedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * default constructor not allowed
	 */
	private NotImplementedException() {
		super();
	}

	public NotImplementedException(String mess) {
		super(mess);
	}

	public NotImplementedException(Exception exe) {
		super(exe);
	}

	public NotImplementedException(RuntimeException rexe){
		super(rexe) ;
	} 
}
