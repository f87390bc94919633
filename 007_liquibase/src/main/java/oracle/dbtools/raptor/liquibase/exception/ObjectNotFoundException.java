/*
 * Checked exception that stores its message and cause in its own fields instead of passing them to
 * Exception; the overridden getters read these fields.
 */
package oracle.dbtools.raptor.liquibase.exception;

public class ObjectNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;
	String Message=null;
	Exception cause=null;
	
	
	public ObjectNotFoundException() {
		super();
	}
	
	public ObjectNotFoundException(String message) {
		super();
		this.Message=message;
	}


	public  ObjectNotFoundException(String message, Exception e) {
		super();
		this.Message=message;
		this.cause=e;
	}

	/**
	 * Returns null unless the two-argument constructor supplied a cause.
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
