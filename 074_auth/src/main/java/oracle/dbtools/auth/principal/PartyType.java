package oracle.dbtools.auth.principal;

/**
 * What kind of party a principal stands for.
 */
public enum PartyType {
	ANONYMOUS, END_USER, ROLE;

	/**
	 * @return the party type of a principal: its own for a party principal, otherwise an end user
	 *         (anonymous for the anonymous principal)
	 */
	public static PartyType valueOf(final java.security.Principal principal) {
		if (principal instanceof PartyPrincipal) {
			return ((PartyPrincipal) principal).partyType();
		}
		return oracle.dbtools.common.util.AnonymousPrincipal.ANONYMOUS == principal ? ANONYMOUS : END_USER;
	}
}
