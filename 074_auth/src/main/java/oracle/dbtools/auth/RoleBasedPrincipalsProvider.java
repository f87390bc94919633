/*
 * Builds role-based principals that carry this provider's role mappings and identity domain.
 * Injection supplies the scope's mappings, or identity mappings when none are bound, and no
 * domain. principal() folds an authentication result into one principal, and toString and
 * fromString turn a principal into text and back.
 */
package oracle.dbtools.auth;

import java.util.Iterator;

import javax.inject.Inject;

import oracle.dbtools.auth.roles.IdentityRoleMappings;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;

import java.security.Principal;

import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.roles.RoleMappings;

/**
 * {@link RoleBasedPrincipals} over given role mappings and identity domain.
 */
@Provides(RoleBasedPrincipals.class)
public class RoleBasedPrincipalsProvider implements RoleBasedPrincipals {
	/**
	 * Over the role mappings of the scope (none: each role maps to itself), in no identity domain.
	 */
	@Inject
	RoleBasedPrincipalsProvider(@Optional RoleMappings mappings) {
		this(mappings == null ? new IdentityRoleMappings() : mappings, IdentityDomain.none());
	}

	public RoleBasedPrincipalsProvider(RoleMappings mappings, IdentityDomain identityDomain) {
		this.mappings = mappings;
		this.identityDomain = identityDomain;
	}

	@Override
	public RoleBasedPrincipal.Builder builder(Principal existing) {
		final RoleBasedPrincipalImpl.Builder builder = new RoleBasedPrincipalImpl.Builder(existing);
		// For an existing RoleBasedPrincipal neither the mappings nor the domain are set here. For
		// any other principal the mappings are set, and the provider's domain only when the
		// existing principal reports no domain of its own.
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

	@Override
	public RoleBasedPrincipal principal(AuthenticationResult result) {
		// The first principal gives the party and each later principal's name becomes a role. A
		// result with no principals makes this first next() throw.
		final Iterator<Principal> principals = result.iterator();
		final RoleBasedPrincipal.Builder principal = builder(principals.next());
		while (principals.hasNext()) {
			principal.add(principals.next().getName());
		}
		return principal.build();
	}

	@Override
	public String toString(RoleBasedPrincipal principal) {
		// E.g. name alice with roles a and b gives "alice\na\nb"; a principal that carries no
		// roles is written as its name alone.
		final StringBuilder text = new StringBuilder(principal.getName());
		if (principal instanceof HasRolesPrincipal) {
			for (String role : ((HasRolesPrincipal) principal).roles()) {
				text.append('\n').append(role);
			}
		}
		return text.toString();
	}

	@Override
	public RoleBasedPrincipal fromString(String text) {
		// Reading back applies this provider's mappings and domain, not those of the principal
		// that was written. A name or role that holds a newline would not split back the same.
		final String[] lines = text.split("\n");
		return builder(lines[0]).add(java.util.Arrays.copyOfRange(lines, 1, lines.length)).build();
	}

	private final RoleMappings mappings;
	private final IdentityDomain identityDomain;
}
