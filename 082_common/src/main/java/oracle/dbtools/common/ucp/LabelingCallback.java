/*
 * Implements the pool's labeling callback. cost scores how far a connection's container and schema
 * labels are from the requested ones. configure makes the chosen connection match them, and any
 * failure marks the connection invalid and returns false.
 */
package oracle.dbtools.common.ucp;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import oracle.dbtools.common.concurrent.RetryStrategy;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.jdbc.OracleConnection;
import oracle.ucp.ConnectionLabelingCallback;
import oracle.ucp.jdbc.LabelableConnection;

/**
 * Chooses and sets up pooled connections by their labels: the container (pluggable database) a
 * connection is switched to, and the schema it runs as through a proxy session. A container that
 * differs costs more to set up than a schema that differs; schemas of the blacklist are refused.
 */
class LabelingCallback implements ConnectionLabelingCallback {

	/**
	 * A container mismatch (2) outweighs a schema mismatch (1), both together cost 3, and 0 means
	 * the labels already match.
	 */
	private static final int CONTAINER_COST = 2;
	private static final int SCHEMA_COST = 1;

	private final Log log;
	private final Connections connections;
	private final RetryStrategy retries;
	private final Set<String> schemaBlacklist;

	LabelingCallback(final Log log, final Connections connections, final RetryStrategy retries,
			final Set<String> schemaBlacklist) {
		this.log = log;
		this.connections = connections;
		this.retries = retries;
		this.schemaBlacklist = schemaBlacklist;
	}

	@Override
	public int cost(final Properties requested, final Properties current) {
		int cost = 0;
		if (!Objects.equals(value(requested, Connections.CONTAINER_LABEL), value(current, Connections.CONTAINER_LABEL))) {
			cost += CONTAINER_COST;
		}
		if (!Objects.equals(value(requested, Connections.SCHEMA_LABEL), value(current, Connections.SCHEMA_LABEL))) {
			cost += SCHEMA_COST;
		}
		return cost;
	}

	@Override
	public boolean configure(final Properties requested, final Object connection) {
		final Connection conn = (Connection) connection;
		try {
			final Properties current = ((LabelableConnection) conn).getConnectionLabels();
			final String container = value(requested, Connections.CONTAINER_LABEL);
			final String schema = value(requested, Connections.SCHEMA_LABEL);
			final String currentSchema = value(current, Connections.SCHEMA_LABEL);
			// Names are upper-cased before the lookup, so the blacklist must hold upper-case
			// names; a request for "hr" matches an entry "HR".
			if (schema != null && schemaBlacklist != null && schemaBlacklist.contains(schema.toUpperCase(Locale.ROOT))) {
				log.warning("Schema " + schema + " may not be proxied to");
				return false;
			}
			// The old proxy session is closed and its label removed before any container switch,
			// so a request with no schema also ends an open proxy session.
			if (currentSchema != null && !currentSchema.equals(schema)) {
				JDBCTypes.downcast(conn, OracleConnection.class).close(OracleConnection.PROXY_SESSION);
				((LabelableConnection) conn).removeConnectionLabel(Connections.SCHEMA_LABEL);
			}
			if (!Objects.equals(container, value(current, Connections.CONTAINER_LABEL))) {
				// A request with no container label switches the connection to the root container.
				connections.setContainer(conn, container == null ? "CDB$ROOT" : container);
			}
			if (schema != null && !schema.equals(currentSchema)) {
				// Only opening the proxy session is retried, and the label is applied after it
				// succeeds, so a failed open leaves no schema label.
				retries.run(() -> {
					openProxySession(conn, schema);
					return null;
				});
				((LabelableConnection) conn).applyConnectionLabel(Connections.SCHEMA_LABEL, schema);
			}
			return true;
		} catch (final Exception e) {
			// This also catches the last failure from the retry strategy.
			log.fine(e);
			connections.markInvalid(conn);
			return false;
		}
	}

	private void openProxySession(final Connection conn, final String schema) throws SQLException {
		final Properties props = new Properties();
		props.setProperty(OracleConnection.PROXY_USER_NAME, schema);
		JDBCTypes.downcast(conn, OracleConnection.class).openProxySession(OracleConnection.PROXYTYPE_USER_NAME, props);
	}

	private static String value(final Properties labels, final String name) {
		return labels == null ? null : labels.getProperty(name);
	}
}
