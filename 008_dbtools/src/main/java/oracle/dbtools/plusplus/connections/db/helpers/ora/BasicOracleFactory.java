/*
 * Registers BasicOracleConnectionHelper under the connection type ORACLE_BASIC, creating a new
 * helper for each context passed in.
 */
package oracle.dbtools.plusplus.connections.db.helpers.ora;

import oracle.dbtools.core.connections.helpers.ConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.dbtools.core.connections.helpers.ConnectionHelperFactory;

public final class BasicOracleFactory implements ConnectionHelperFactory {

	@Override
	public String getConnectionType() {
		return "ORACLE_BASIC";
	}

	@Override
	public ConnectionHelper createConnectionHelper(ConnectionHelperContext context) {
		return new BasicOracleConnectionHelper(context);
	}


}
