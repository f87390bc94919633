package oracle.dbtools.auth;

/**
 * Base of authenticators.
 */
public abstract class AuthenticatorBase implements Authenticator {
	protected AuthenticatorBase() {
	}

	/**
	 * @return the failure to get the credentials, as an unchecked exception
	 */
	protected RuntimeException wrap(final Exception e) {
		return e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e.getMessage(), e);
	}
}
