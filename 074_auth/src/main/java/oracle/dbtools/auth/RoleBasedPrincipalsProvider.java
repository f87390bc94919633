package oracle.dbtools.auth;

import java.security.Principal;

import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.roles.RoleMappings;

/**
 * {@link RoleBasedPrincipals} over given role mappings and identity domain.
 */
public class RoleBasedPrincipalsProvider implements RoleBasedPrincipals {
	public RoleBasedPrincipalsProvider(RoleMappings mappings, IdentityDomain identityDomain) {
		this.mappings = mappings;
		this.identityDomain = identityDomain;
	}

	@Override
	public RoleBasedPrincipal.Builder builder(Principal existing) {
		final RoleBasedPrincipalImpl.Builder builder = new RoleBasedPrincipalImpl.Builder(existing);
		if (!(existing instanceof RoleBasedPrincipal)) {
			builder.mappings(mappings);
			if (!IdentityDomain.identityDomain(existing).hasIdentityDomain()) {
				builder.identityDomain(identityDomain);
			}
		}
		return builder;
	}

	@Override
	public RoleBasedPrincipal.Builder builder(String name) {
		return new RoleBasedPrincipalImpl.Builder(name).mappings(mappings).identityDomain(identityDomain);
	}

	private final RoleMappings mappings;
	private final IdentityDomain identityDomain;
}
