package oracle.dbtools.auth.sessions;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.domain.IdentityDomain;

/**
 * The session a {@link SecurityToken} stands for: the authentication it was issued on.
 */
public interface Session {
	SecurityToken token();

	IdentityDomain identityDomain();

	AuthenticationResult result();

	String csrfToken();
}
