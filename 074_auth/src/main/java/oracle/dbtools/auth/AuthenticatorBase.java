package oracle.dbtools.auth;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Base of authenticators.
 */
public abstract class AuthenticatorBase implements Authenticator {
	protected AuthenticatorBase() {
	}

	/**
	 * Asks the handler for the callbacks' values; its failure is thrown unchecked.
	 */
	protected void callback(final CallbackHandler handler, final Callback[] callbacks) {
		try {
			handler.handle(callbacks);
		} catch (IOException | UnsupportedCallbackException e) {
			throw wrap(e);
		}
	}

	/**
	 * @return the failure to get the credentials, as an unchecked exception
	 */
	protected RuntimeException wrap(final Exception e) {
		return e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e.getMessage(), e);
	}
}
