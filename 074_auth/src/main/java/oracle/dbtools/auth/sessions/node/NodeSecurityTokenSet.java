/*
 * Holds the three tokens issued together for one session and returns the one of the requested
 * kind.
 */
package oracle.dbtools.auth.sessions.node;

import oracle.dbtools.auth.sessions.HasSecurityTokens;
import oracle.dbtools.auth.sessions.SecurityToken;

final class NodeSecurityTokenSet implements HasSecurityTokens {
	NodeSecurityTokenSet(final SecurityToken firstParty, final SecurityToken thirdParty, final SecurityToken refresh) {
		this.firstParty = firstParty;
		this.thirdParty = thirdParty;
		this.refresh = refresh;
	}

	@Override
	public SecurityToken token(final SecurityToken.Kind kind) {
		switch (kind) {
		case FIRST_PARTY:
			return firstParty;
		case THIRD_PARTY:
			return thirdParty;
		// Of the three kinds, only REFRESH reaches this branch. A null kind throws a
		// NullPointerException at the switch.
		default:
			return refresh;
		}
	}

	private final SecurityToken firstParty;
	private final SecurityToken refresh;
	private final SecurityToken thirdParty;
}
