package oracle.dbtools.core.connections.helpers;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.ServiceLoader;

import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;

/**
 * A service-based creator of {@link ConnectionHelper} objects. Each factory is
 * associated with a single connection type string.
 */
public interface ConnectionHelperFactory {

	/**
	 * @return the id of the helper
	 */
	public String getConnectionType();

	/**
	 * Creates the specific ConnectionHelper.
	 * @param context the definition to use in ConnectionHelper creation, and the command's logger
	 * @return newly created connection helper.
	 */
	public ConnectionHelper createConnectionHelper(ConnectionHelperContext context);
	
	/**
	 * Builds a new no-op helper on each call: no display entries, empty URL and spec, and
	 * testConnection always fails.
	 */
	public static ConnectionHelper createFallbackHelper() {
		return new ConnectionHelper() {
			public Collection<DisplayEntry> getDisplayProperties() {
				return Collections.emptyList();
			}
			public void testConnection(String user) throws SQLException {
				throw new SQLException("Unsupported");
			}
			public void completeConnectionDetails(ConnectionDetails cd) {}
			public String getURL() { return ""; }

			public String getConnectionSpec() { return ""; }
			@Override
			public String getUsername() { return null; }
			@Override
			public TextSecret getPassword() { return TextSecret.none(); }
		};
	}
	
	/**
	 * The loader is created once, when the interface is first used, and is shared by every lookup.
	 */
	ServiceLoader<ConnectionHelperFactory> LOADER = ServiceLoader.load(ConnectionHelperFactory.class);
	
	/**
	 * @param context the definition to find the helper for, and the logger
	 * @return the associated helper, or fallback if none found
	 */
	static ConnectionHelper findHelper(ConnectionHelperContext context) {
		ConnectionHelper helper = null;
		// A definition with a null type matches only a factory whose type is also null.
		final String type = context.getDefinition().getConnectionType();

		// only the first factory of the matching type is tried
		for (ConnectionHelperFactory factory : LOADER) {
			if (Objects.equals(type,factory.getConnectionType())) {
				try	{
					helper = factory.createConnectionHelper(context);
				} catch (Exception ex) {
					// A failing factory is logged and no other factory is tried; the fallback
					// helper is used instead.
					context.getMessageLogger().logError("Error creating ConnectionHelper", ex);
				}
				// Stops at the first matching factory, so when two are registered for the same
				// type the one found first wins.
				break;
			}
		}
		if (helper == null) {
			helper = ConnectionHelperFactory.createFallbackHelper();
		}
		return helper;
	}

	/** The helper of the definition, with the command's logger. */
	static ConnectionHelper findHelper(oracle.dbtools.core.connections.storage.ConnectionDefinition definition,
			oracle.dbtools.plusplus.util.CommandContext cmdCtx) {
		return findHelper(ConnectionHelperContext.builder(definition).messageLogger(cmdCtx.getMessageLogger())
				.scriptRunnerContext(cmdCtx.getScriptRunnerContext()).build());
	}
}
