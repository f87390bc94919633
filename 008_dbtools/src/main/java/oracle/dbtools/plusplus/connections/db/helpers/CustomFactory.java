/*
 * Supplies CustomHelper for definitions of type CUSTOM_URL: findHelper matches the definition's
 * type against getConnectionType and, on a match, calls createConnectionHelper, which builds a new
 * helper each time.
 */
package oracle.dbtools.plusplus.connections.db.helpers;

import oracle.dbtools.core.connections.helpers.ConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.dbtools.core.connections.helpers.ConnectionHelperFactory;

/**
 * {@link ConnectionHelperFactory} for recognising the custom connection types
 */
public class CustomFactory implements ConnectionHelperFactory {

	@Override
	public String getConnectionType() {
		return CustomHelper.CUSTOM_DATABASE;
	}

	/**
	 * @see CustomHelper
	 */
	@Override
	public ConnectionHelper createConnectionHelper(ConnectionHelperContext context) {
		return new CustomHelper(context);
	}

}
