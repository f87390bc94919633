package oracle.dbtools.auth.domain;

import javax.security.auth.callback.Callback;

/**
 * Asks for the identity domain a party authenticates in (none when the request names none).
 */
public class IdentityDomainCallback implements Callback {
	public IdentityDomain getIdentityDomain() {
		return identityDomain;
	}

	public void setIdentityDomain(final IdentityDomain identityDomain) {
		this.identityDomain = identityDomain == null ? IdentityDomain.none() : identityDomain;
	}

	private IdentityDomain identityDomain = IdentityDomain.none();
}
