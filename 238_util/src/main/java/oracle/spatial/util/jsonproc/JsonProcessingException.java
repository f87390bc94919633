/*
 * Base checked exception for this JSON package. Because it extends IOException, callers can handle
 * JSON failures with their ordinary I/O error handling.
 */
package oracle.spatial.util.jsonproc;

import java.io.IOException;

public class JsonProcessingException extends IOException {

	private static final long serialVersionUID = -4001494478892478468L;

	public JsonProcessingException(Throwable cause) {
		super(cause);
	}
	protected JsonProcessingException(String message, Throwable cause) {
		super(message, cause);
	}
	
	protected JsonProcessingException(String message) {
		super(message);
	}
}
