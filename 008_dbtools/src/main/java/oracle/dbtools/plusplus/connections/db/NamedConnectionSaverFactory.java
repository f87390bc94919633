/*
 * Supplies, for the "NAME" connector type, a saver that copies an existing stored connection under
 * a new name and saves it with adjusted credentials. The source connection is named by the URL
 * property. A cloner built from the same context takes that definition as origin and connName as
 * destination, then clones, updates user and password, and saves, in that order.
 */
package oracle.dbtools.plusplus.connections.db;

import oracle.dbtools.core.util.MessageLogger;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.core.connections.storage.ConnectionCloner;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.plusplus.util.CommandContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.PropertyValues;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.PasswordProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.URLProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.UserProperty;

public class NamedConnectionSaverFactory implements ConnectionSaverFactory {

	@Override
	public String getConnectorType() {
		return "NAME";
	}

	@Override
	public ConnectionSaver createConnectionSaver(ScriptRunnerContext ctx, MessageLogger logger) {
		return (String connName, PropertyValues properties, String user, boolean skipPwd) -> {
			// cloning does the save, so use that

			boolean saved = false;
			ConnectionCloner cloner = ConnectionCloner.createCloner(CommandContext.of(ctx, logger));
			String origName = (String) properties.getValueOf(URLProperty.URL);
			ConnectionDefinition def = ConnectionStoreCommand.getConnectionDefinition(origName, CommandContext.of(ctx, logger));
			// An unknown source name is only reported to the user, and the saver returns false
			// without cloning.
			if( def == null ) {
				logger.logUserMessage(ConnectionStoreResources.format("ERROR_LOADING_CONNECTION",  origName));
			} else {
				cloner.setOrigin(def);
				cloner.setDestination(connName);
				cloner.cloneConnection();
				char[] pwd = null;
					// An explicit user wins and leaves the password null; otherwise the user, and
					// the password unless skipPwd is set, come from the properties.
					if( !ModelUtil.hasLength(user) ) {
						user = (String) properties.getValueOf(UserProperty.USER);
						if( !skipPwd ) {
							Object o = properties.getValueOf(PasswordProperty.PASSWORD);
							if( o != null )
								pwd = o.toString().toCharArray();
						}
					} 
					cloner.updateUser(user, pwd, !skipPwd);
					cloner.saveConnection();
					saved=true;
			}
			return saved;
		};
	}

}
