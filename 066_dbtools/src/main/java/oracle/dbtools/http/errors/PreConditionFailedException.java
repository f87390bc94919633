package oracle.dbtools.http.errors;

import java.net.HttpURLConnection;

/**
 * Answers 412 Precondition Failed: the entity tag a write was made against is no longer current.
 */
public class PreConditionFailedException extends ServletResponseException {
	public PreConditionFailedException() {
		super(HttpURLConnection.HTTP_PRECON_FAILED);
	}

	private static final long serialVersionUID = 1L;
}
