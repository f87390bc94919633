package oracle.dbtools.http.entrypoint;

import java.net.HttpURLConnection;

import javax.servlet.ServletRequest;

import oracle.dbtools.dispatch.Dispatchable;
import oracle.dbtools.http.errors.ServletResponseException;

/**
 * Answers 404 Not Found: none of the dispatchables known to the request can handle it.
 */
public class DispatcherNotFoundException extends ServletResponseException {
	DispatcherNotFoundException(Iterable<Dispatchable<ServletRequest>> candidates) {
		super(HttpURLConnection.HTTP_NOT_FOUND);
		this.candidates = candidates;
	}

	/**
	 * @return the dispatchables that were tried
	 */
	public Iterable<Dispatchable<ServletRequest>> candidates() {
		return candidates;
	}

	private final transient Iterable<Dispatchable<ServletRequest>> candidates;
	private static final long serialVersionUID = 1L;
}
