/*
 * Helper for CUSTOM_URL definitions that takes nothing from the definition: no display entries, no
 * URL, spec or user name, and no stored password.
 */
package oracle.dbtools.plusplus.connections.db.helpers;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;

import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;

/**
 * {@link ConnectionHelper} for the custom connection types
 */
public class CustomHelper extends BaseConnectionHelper {
	
	static final String CUSTOM_DATABASE = "CUSTOM_URL";
	
	CustomHelper(ConnectionHelperContext context) {
		super(context);
	}

	@Override
	public Collection<DisplayEntry> getDisplayProperties() {
		return Collections.emptyList();
	}

	/**
	 * testConnection returns without checking anything, and completeConnectionDetails leaves cd
	 * unchanged.
	 */
	@Override
	public void testConnection(final String user) throws SQLException {}

	@Override
	public void completeConnectionDetails(final ConnectionDetails cd) {}

	@Override
	public String getURL() {
		return null;
	}

	@Override
	public String getConnectionSpec() {
		return null;
	}


	/**
	 * A null user name makes the inherited requiresUsername return true.
	 */
	@Override
	public String getUsername() {
		return null;
	}

	@Override
	public TextSecret getPassword() {
		return TextSecret.none();
	}
}
