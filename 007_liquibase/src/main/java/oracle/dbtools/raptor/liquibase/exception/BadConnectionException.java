/*
 * Checked exception that keeps its own message and cause fields and passes neither to Exception,
 * so only the overridden getMessage and getCause expose them.
 */
package oracle.dbtools.raptor.liquibase.exception;

public class BadConnectionException extends Exception {

	private static final long serialVersionUID = 1L;
	String Message=null;
	Exception cause=null;
	
	public BadConnectionException() {
		super();
	}
	
	public BadConnectionException(String message) {
		super();
		this.Message=message;
	}


	public  BadConnectionException(String message, Exception e) {
		super();
		this.Message=message;
		this.cause=e;
	}

	/**
	 * Null unless the two-argument constructor was used.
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
