/*
 * Registers AdvancedOracleConnectionHelper under the connection type ORACLE_DATABASE; each
 * createConnectionHelper call builds a new helper around the context it is given.
 */
package oracle.dbtools.plusplus.connections.db.helpers.ora;

import oracle.dbtools.core.connections.helpers.ConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.dbtools.core.connections.helpers.ConnectionHelperFactory;

public class AdvancedOracleFactory implements ConnectionHelperFactory {


	public AdvancedOracleFactory()
	{
	}

	@Override
	public String getConnectionType() {
		return "ORACLE_DATABASE";
	}

	@Override
	public ConnectionHelper createConnectionHelper(ConnectionHelperContext context) {
		
		ConnectionHelper helper = new AdvancedOracleConnectionHelper(context);
		
		return helper;
	}



}
