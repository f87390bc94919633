package oracle.dbtools.auth.principal;

import java.security.Principal;

/**
 * Makes {@link PartyPrincipal}s: end users, roles, the anonymous party.
 */
public final class PartyPrincipals {
	private PartyPrincipals() {
	}

	public static PartyPrincipals instance() {
		return INSTANCE;
	}

	/**
	 * @return the party of a request nobody authenticated
	 */
	public static PartyPrincipal anonymous() {
		return ANONYMOUS;
	}

	/**
	 * @return a builder starting from a principal (its name, and its domain and type if it has them)
	 */
	public PartyPrincipal.Builder builder(final Principal existing) {
		return new PartyPrincipalImpl.Builder(existing);
	}

	public PartyPrincipal.Builder endUser(final String name) {
		return new PartyPrincipalImpl.Builder(name).partyType(PartyType.END_USER);
	}

	public PartyPrincipal role(final String name) {
		return new PartyPrincipalImpl.Builder(name).partyType(PartyType.ROLE).build();
	}

	private static final PartyPrincipals INSTANCE = new PartyPrincipals();
	private static final PartyPrincipal ANONYMOUS = new PartyPrincipalImpl.Builder("anonymous").partyType(PartyType.ANONYMOUS).build();
}
