package oracle.dbtools.common.config;

/**
 * A pool configured for two ways of HTTP Basic authentication at once: JDBC authentication
 * ({@code jdbc.auth.enabled}) and a request authentication function
 * ({@code security.requestAuthenticationFunction}). Only one of them may be set.
 */
public class BasicAuthStrategyException extends Exception {
	private static final long serialVersionUID = 1L;

	public BasicAuthStrategyException() {
		super("jdbc.auth.enabled and security.requestAuthenticationFunction cannot both be set");
	}
}
