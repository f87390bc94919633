/*
 * Runtime exception that carries a message only. Its getException factory wraps a new instance in
 * an InternalServerException, ready to be thrown as a servlet response error.
 */
package oracle.dbtools.os.cli;

import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.ServletResponseException;

class ToolReadException extends RuntimeException {
	
	private static final long serialVersionUID = -6360425058908238445L;

	public ToolReadException() {
		super();		
	}
	
	public ToolReadException(String message) {
		super(message);
	}
	
	public static ServletResponseException getException(String message) {
		return new InternalServerException(new ToolReadException(message));
	}
}
