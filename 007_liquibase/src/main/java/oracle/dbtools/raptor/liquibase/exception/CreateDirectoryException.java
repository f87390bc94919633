/*
 * Checked exception whose (Exception, String) constructor also passes message and cause to
 * Exception, while the other constructors set only the local _message.
 */
package oracle.dbtools.raptor.liquibase.exception;

public class CreateDirectoryException extends Exception {

	private static final long serialVersionUID = 1L;
	String _message = null;
	Exception _cause;
	
	public CreateDirectoryException() {
		super();
	}

	public CreateDirectoryException(Exception e, String message) {
		super(message, e);
		_message = message;
		_cause = e;
	}

	public CreateDirectoryException(String msg) {
		_message = msg;
	}

	public String getMessage() {
		return this._message;
	}

	/**
	 * Null unless the (Exception, String) constructor was used.
	 */
	public Exception getOriginalException() {
		return this._cause;
	}
	
	public void setMessage(String message) {
		_message = message;
	}

}
