package oracle.dbtools.auth;

import javax.security.auth.callback.Callback;
import javax.servlet.http.HttpServletRequest;

/**
 * Asks a callback handler for the HTTP request whose credentials are authenticated.
 */
public class HttpServletRequestCallback implements Callback {
	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	private HttpServletRequest request;
}
