package oracle.dbtools.plusplus.connections.db.helpers;

import oracle.dbtools.plusplus.connections.db.storage.NamedConnectionDefinition;
import oracle.dbtools.plusplus.util.CommandContext;

/**
 * {@link ConnectionHelperFactory} for recognising the custom connection types
 */
public class CustomFactory implements ConnectionHelperFactory {

	@Override
	public String getConnectionType() {
		// Definitions whose type is CUSTOM_URL are handled by CustomHelper.
		return CustomHelper.CUSTOM_DATABASE;
	}

	/**
	 * @see CustomHelper
	 */
	@Override
	public ConnectionHelper createConnectionHelper(NamedConnectionDefinition definition, CommandContext ctx) {
		return new CustomHelper(definition, ctx);
	}

}
