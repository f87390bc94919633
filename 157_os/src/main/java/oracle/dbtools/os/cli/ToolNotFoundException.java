/*
 * Runtime exception for a tool lookup that finds nothing. Its static getException factories build
 * one from a cause or a message and return it wrapped in an InternalServerException, which callers
 * such as CLIConfigProvider throw directly.
 */
package oracle.dbtools.os.cli;

import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.ServletResponseException;

class ToolNotFoundException extends RuntimeException {
	
	private static final long serialVersionUID = -2939219874931229304L;

	public ToolNotFoundException() {
		super();		
	}
	
	public ToolNotFoundException(String message) {
		super(message);
	}
	
	public ToolNotFoundException(Throwable e) {
		super(e);
	}
	
	public static ServletResponseException getException(Throwable e) {
		return new InternalServerException(new ToolNotFoundException(e));
	}
	
	public static ServletResponseException getException(String message) {
		return new InternalServerException(new ToolNotFoundException(message));
	}
}
