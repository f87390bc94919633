/*
 * Holds a token's kind, id, creation time and lifetime. Its text is the id alone, and Sessions
 * keys its map by that text, so a repeated id would replace an earlier session.
 */
package oracle.dbtools.auth.sessions.node;

import oracle.dbtools.auth.sessions.SecurityToken;

/**
 * A token of this server process: its text is its random identifier.
 */
final class NodeSecurityToken implements SecurityToken {
	NodeSecurityToken(final Kind kind, final String id, final long created, final long duration) {
		this.kind = kind;
		this.id = id;
		this.created = created;
		this.duration = duration;
	}

	@Override
	public Kind kind() {
		return kind;
	}

	@Override
	public long created() {
		return created;
	}

	@Override
	public long duration() {
		return duration;
	}

	@Override
	public String toString() {
		return id;
	}

	private final long created;
	private final long duration;
	private final String id;
	private final Kind kind;
}
