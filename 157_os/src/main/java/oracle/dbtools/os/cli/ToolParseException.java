/*
 * Runtime exception for CLI XML parsing problems. getException builds one from a cause or a
 * message and returns it inside an InternalServerException; CLIConfigProvider.searchForTool throws
 * the result for SAX and parser-configuration errors.
 */
package oracle.dbtools.os.cli;

import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.ServletResponseException;

// exception raised when the xml for the CLI has problems 
class ToolParseException extends RuntimeException {
	
	private static final long serialVersionUID = -1355165343486674600L;

	public ToolParseException() {
		super();		
	}
	
	public static ServletResponseException getException(Throwable e) {
		return new InternalServerException(new ToolParseException(e));
	}
	
	public ToolParseException(String message) {
		super(message);
	}
	
	public ToolParseException(Throwable e) {
		super(e);
	}
	
	public static ServletResponseException getException(String message) {
		return new InternalServerException(new ToolParseException(message));
	}
}
