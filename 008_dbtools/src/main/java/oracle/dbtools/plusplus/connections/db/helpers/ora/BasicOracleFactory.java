package oracle.dbtools.plusplus.connections.db.helpers.ora;

import oracle.dbtools.plusplus.connections.db.helpers.ConnectionHelper;
import oracle.dbtools.plusplus.connections.db.helpers.ConnectionHelperFactory;
import oracle.dbtools.plusplus.connections.db.storage.NamedConnectionDefinition;
import oracle.dbtools.plusplus.util.CommandContext;

/**
 * Registers the host, port and service (or SID) helper under the ORACLE_BASIC connection type.
 */
public final class BasicOracleFactory implements ConnectionHelperFactory {

	@Override
	public String getConnectionType() {
		return "ORACLE_BASIC";
	}

	@Override
	public ConnectionHelper createConnectionHelper(NamedConnectionDefinition definition, CommandContext cmdCtx) {
		return new BasicOracleConnectionHelper(definition, cmdCtx);
	}


}
