package oracle.dbtools.auth;

/**
 * An {@link Authenticator} of an existing session's credentials: it has a say only when the
 * {@link AuthenticationScope} of the authentication is {@link AuthenticationScope#ALL}.
 */
public interface SessionAuthenticator extends Authenticator {
}
