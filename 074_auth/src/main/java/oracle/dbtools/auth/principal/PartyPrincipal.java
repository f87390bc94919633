/*
 * A principal with an identity domain and a party type; principals are changed by copying, since
 * modify() gives a builder whose chained setters end in build().
 */
package oracle.dbtools.auth.principal;

import java.security.Principal;

import oracle.dbtools.auth.domain.HasIdentityDomain;
import oracle.dbtools.auth.domain.IdentityDomain;

/**
 * A named party (user, role, or anonymous) of an identity domain.
 */
public interface PartyPrincipal extends Principal, HasIdentityDomain {

	interface Builder {
		PartyPrincipal build();

		Builder identityDomain(IdentityDomain identityDomain);

		Builder identityDomain(String identityDomainName, String identityServiceName);

		Builder name(String name);

		Builder partyType(PartyType partyType);
	}

	Builder modify();

	PartyType partyType();
}
