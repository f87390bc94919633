/*
 * Grants access when the principal is in at least one of the privilege's roles, checked in the
 * given order. The roles and challenges are copied at construction, so later changes to the
 * caller's collections do not affect the constraint.
 */
package oracle.dbtools.auth.privileges;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;

/**
 * The constraint of a named privilege: a principal in any of its roles is authorized; one without a
 * principal is not.
 */
public class PrivilegeConstraintImpl implements PrivilegeConstraint {
	public PrivilegeConstraintImpl(final String name, final Iterable<String> roles, final AuthenticationChallenge[] challenges) {
		this.name = name;
		for (final String role : roles) {
			this.roles.add(role);
		}
		// The array is cloned on the way in and again in challenges(), so no caller can change the
		// stored array.
		this.challenges = challenges.clone();
	}

	@Override
	public boolean authorized(final RoleBasedPrincipal principal) {
		if (principal == null) {
			return false;
		}
		for (final String role : roles) {
			if (principal.isUserInRole(role)) {
				return true;
			}
		}
		// This line is also reached when no roles were given, so an empty role list authorizes
		// nobody.
		return false;
	}

	@Override
	public AuthenticationChallenge[] challenges() {
		return challenges.clone();
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public Iterable<String> roles() {
		return roles;
	}

	@Override
	public String toString() {
		return name + " " + roles + " " + Arrays.toString(challenges);
	}

	private final AuthenticationChallenge[] challenges;
	private final String name;
	private final List<String> roles = new ArrayList<>();
}
