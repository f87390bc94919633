package oracle.dbtools.common.jdbc;

import java.security.Principal;

import oracle.dbtools.common.util.CompoundPrincipal;

/**
 * The schema a party's statements run as, through its pool (a proxy user).
 */
public class JDBCProxyPrincipal implements Principal {

	/**
	 * @return the schema of the proxy principal among the party's principals, or null when there
	 *         is none
	 */
	public static String jdbcProxyUser(CompoundPrincipal principal) {
		final JDBCProxyPrincipal proxy = principal == null ? null : principal.principal(JDBCProxyPrincipal.class);
		return proxy == null ? null : proxy.getName();
	}

	public JDBCProxyPrincipal(String schema) {
		this.schema = schema;
	}

	@Override
	public String getName() {
		return schema;
	}

	@Override
	public String toString() {
		return "proxy user: " + schema;
	}

	private final String schema;
}
