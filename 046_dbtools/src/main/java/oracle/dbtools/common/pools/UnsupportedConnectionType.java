/*
 * Unchecked IllegalStateException reporting that a connection had one type where an operation
 * needed another, keeping both types and the SQLException behind it.
 */
package oracle.dbtools.common.pools;

import java.sql.SQLException;

/**
 * A connection is not of the type an operation needs.
 */
public class UnsupportedConnectionType extends IllegalStateException {

	private static final long serialVersionUID = 1L;

	private final ConnectionType expected;
	private final ConnectionType actual;

	public UnsupportedConnectionType(ConnectionType expected, ConnectionType actual, SQLException cause) {
		// The message embeds both types' text forms, and the SQLException becomes the chained
		// cause.
		super("Expected a " + expected + " connection, got a " + actual + " connection", cause);
		this.expected = expected;
		this.actual = actual;
	}

	public ConnectionType expected() {
		return expected;
	}

	public ConnectionType actual() {
		return actual;
	}
}
