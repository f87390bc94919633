package oracle.dbtools.auth.container;

import oracle.dbtools.auth.Authenticator;

/**
 * An {@link Authenticator} that hands the credentials to the security of the application server
 * the program runs in; made by {@link ContainerAuthenticators} only in that server.
 */
public interface ContainerAuthenticator extends Authenticator {
}
