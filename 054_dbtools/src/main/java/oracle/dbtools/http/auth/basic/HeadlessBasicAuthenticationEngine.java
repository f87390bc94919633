package oracle.dbtools.http.auth.basic;

import oracle.dbtools.http.SessionInfo;
import oracle.dbtools.http.auth.AuthenticationFailedException;

import org.apache.http.HttpEntity;

/**
 * Basic authentication engine that never prompts the user; the
 * {@link #promptForAuthentication(SessionInfo)} step authenticates headless.
 */
public class HeadlessBasicAuthenticationEngine extends BasicAuthenticationEngine {

	/**
	 * Never shows a prompt; the headless path runs wherever a prompt would otherwise appear.
	 */
	@Override
	protected HttpEntity promptForAuthentication(SessionInfo conn) throws AuthenticationFailedException {
			return authenticateHeadless(conn);
	}
}
