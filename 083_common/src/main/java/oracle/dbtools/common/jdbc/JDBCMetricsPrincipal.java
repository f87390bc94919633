package oracle.dbtools.common.jdbc;

import java.security.Principal;
import java.sql.Connection;
import java.sql.SQLClientInfoException;

import oracle.dbtools.common.util.CompoundPrincipal;

/**
 * The party a connection works for, given to the database as the connection's client
 * information (<code>ClientUser</code>) so that its sessions can be told apart.
 */
public class JDBCMetricsPrincipal implements Principal {

	/**
	 * @return the metrics principal of the party (itself or among its principals), or null
	 */
	public static JDBCMetricsPrincipal principal(Principal principal) {
		if (principal instanceof JDBCMetricsPrincipal) {
			return (JDBCMetricsPrincipal) principal;
		}
		if (principal instanceof CompoundPrincipal) {
			return ((CompoundPrincipal) principal).principal(JDBCMetricsPrincipal.class);
		}
		return null;
	}

	/**
	 * Gives the connection the client information of the metrics; a driver that keeps no such
	 * information is left as it is.
	 */
	static void set(Connection conn, JDBCMetricsPrincipal metrics) {
		if (metrics != null) {
			try {
				conn.setClientInfo(CLIENT_USER, metrics.getName());
			} catch (SQLClientInfoException e) {
				BaseJDBCCallProvider.LOG.fine(e);
			}
		}
	}

	public JDBCMetricsPrincipal(String clientUser) {
		this.clientUser = clientUser;
	}

	@Override
	public String getName() {
		return clientUser;
	}

	private final String clientUser;

	private static final String CLIENT_USER = "ClientUser";
}
