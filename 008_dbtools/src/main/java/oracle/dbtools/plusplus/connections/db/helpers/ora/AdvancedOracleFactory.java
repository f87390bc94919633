package oracle.dbtools.plusplus.connections.db.helpers.ora;

import oracle.dbtools.plusplus.connections.db.helpers.ConnectionHelper;
import oracle.dbtools.plusplus.connections.db.helpers.ConnectionHelperFactory;
import oracle.dbtools.plusplus.connections.db.storage.NamedConnectionDefinition;
import oracle.dbtools.plusplus.util.CommandContext;

/**
 * Registers the connection-string helper under the ORACLE_DATABASE connection type.
 */
public class AdvancedOracleFactory implements ConnectionHelperFactory {


	public AdvancedOracleFactory()
	{
	}

	@Override
	public String getConnectionType() {
		return "ORACLE_DATABASE";
	}

	@Override
	public ConnectionHelper createConnectionHelper(NamedConnectionDefinition definition, CommandContext cmdCtx) {
		
		// Each call builds a new helper bound to the given definition and context.
		ConnectionHelper helper = new AdvancedOracleConnectionHelper(definition, cmdCtx);
		
		return helper;
	}



}
