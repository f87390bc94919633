package oracle.dbtools.auth;

import javax.security.auth.callback.CallbackHandler;

/**
 * Authenticates a party from the credentials its callback handler gives.
 */
public interface Authenticator {
	/**
	 * @return valid with the party's principals, invalid, or unknown when this authenticator has
	 *         no say on the credentials
	 */
	AuthenticationResult authenticate(CallbackHandler callbackHandler);
}
