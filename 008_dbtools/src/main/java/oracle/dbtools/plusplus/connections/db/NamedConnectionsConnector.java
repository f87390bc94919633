/*
 * Connects through a stored named connection: the constructor resolves the NAME property to an
 * identifier and definition and picks a ConnectionHelper once, and the overrides below defer to
 * that helper for the URL, connection details and data source options.
 */
package oracle.dbtools.plusplus.connections.db;

import oracle.dbtools.raptor.newscriptrunner.commands.connector.NamedConnectionProperty;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.connections.helpers.ConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelperFactory;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.plusplus.util.CommandContext;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.OracleStandardFormConnector;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.StandardFormConnector;
import oracle.jdbc.datasource.OracleDataSource;

/**
 * A connector for connecting through the definition of a named connection.
 * @see ConnectionStoreCommand
 * @see Connections
 */
class NamedConnectionsConnector extends OracleStandardFormConnector {
	
	private final Connections.Identifier id;
	private final ConnectionHelper creator;
	private final CommandContext cmdCtx;
	
	/**
	 * The command context ties logging to ConnectionStoreCommand; it is built before the lookup
	 * because findHelper hands its logger and script runner context to the helper.
	 */
	NamedConnectionsConnector(ConnectorArgs args)
	{
		super(args);
		
		// command context, used for logging
		cmdCtx = CommandContext.of(args.getScriptRunnerContext(), ConnectionStoreCommand.class);
		
		// retrieve name
		String name = (String) args.getPropertyValues().getValueOf(NamedConnectionProperty.NAME);
		// A name with no identifier gets the fallback helper, whose URL is an empty string and
		// whose testConnection throws.
		id = NamedConnections.instance().lookupConnectionIdentifier(name);

		//retrieve definition
		ConnectionDefinition def = NamedConnections.instance().getConnectionDefinition(id);

		//create/get helper
		creator = (id != null) 
				? ConnectionHelperFactory.findHelper(def, cmdCtx)
				: ConnectionHelperFactory.createFallbackHelper();
	}
	
	/*
	 * Connect using the URL provided by the helper
	 */
    @Override
	protected StandardFormConnector.ConnectionRec createOracleStandardFormConnection(List<String> urlMessage, String connectDB, Properties props) {
    	Connection conn = null;
		// successfulAttempt is set only if logConnectionURL returns without throwing; on failure
		// the error text goes into urlMessage and the record carries a null connection.
		String successfulAttempt = null;
		
		try {
			
			conn = logConnectionURL(urlMessage, "user", creator.getURL(), props, true);
			successfulAttempt = connectDB;

		} catch (Throwable e) {
			// record the failure
			urlMessage.add(e.getLocalizedMessage());
		}
		
		return new StandardFormConnector.ConnectionRec(this, conn, successfulAttempt);
    }

	@Override
	protected boolean completeConnectionDetails(Connection conn, ConnectionDetails cd) 
	{
		// The helper fills cd first so the connect-fields provider sees its values; the result is
		// true only when the provider returns details, which are then copied into cd.
		boolean complete = false;
		/* complete values from definition */
		creator.completeConnectionDetails(cd);
		/* allow 3Field provider to pick up detail */
		ConnectionDetails updatedDetails = ctx.getConnectFieldsProvider().get3Fields(ctx, cd, false);
		if (updatedDetails != null) {
			cd.cloneFrom(updatedDetails);
			complete = true;
		}
		return complete;
	}

	@Override
	protected void configureDataSource(OracleDataSource datasource, String url, Properties filteredProps)
			throws SQLException {
		// URL and filtered properties are set before the helper's hook, so options the helper sets
		// are applied last.
		datasource.setURL(url);
		datasource.setConnectionProperties(filteredProps);
		creator.configureDataSource(datasource);
	}
}
