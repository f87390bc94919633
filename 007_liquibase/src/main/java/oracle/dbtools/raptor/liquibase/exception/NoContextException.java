/*
 * Checked exception that requires a message in every constructor and keeps message and cause in
 * its own fields, not in the Exception superclass.
 */
package oracle.dbtools.raptor.liquibase.exception;

public class NoContextException extends Exception {

	private static final long serialVersionUID = 1L;
	String Message=null;
	Exception cause=null;
	
	
	public NoContextException(String message) {
		super();
		this.Message=message;
	}


	public  NoContextException(String message, Exception e) {
		super();
		this.Message=message;
		this.cause=e;
	}

	/**
	 * Returns the stored cause, which is null for the one-argument constructor.
	 */
	public Exception getCause() {
		return this.cause;
	}

	public String getMessage() {
		return this.Message;
	}
	
	public void setMessage(String message) {
		this.Message=message;
	}

}
