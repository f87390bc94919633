package oracle.dbtools.core.connections.helpers;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Properties;

import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;
import oracle.jdbc.datasource.OracleDataSource;

/**
 * SPI for processing named connections.
 * Contains methods for connecting to a database type
 * and configuring the data source accordingly. Includes ConnectionSpec helper methods.
 * 
 * Created from {@link ConnectionHelperFactory#createConnectionHelper(ConnectionHelperContext)}.
 * 
 * @see ConnectionHelperFactory
 */
public interface ConnectionHelper {

	/**
	 * Type name used when a connection type is not known.
	 */
	public final static String UNKNOWN_TYPE = "UNKNOWN";
	
	/**
	 * Value object for the display entries
	 * @see #getDisplayProperties()
	 * @see #displayEntry(String, String, boolean)
	 */
	public final static class DisplayEntry {
		private final static String SINGLE_LINE = "{0}: {1}";
		/**
		 * The key, a colon, then the value indented by two spaces on the next line.
		 */
		private final static String TWO_LINE = "{0}:\n  {1}";
		
		private final String key;
		private final String value;
		private final boolean useNewLine;
		
		private DisplayEntry(final String key, final String value, final boolean useNewLine) {
			this.key = key;
			this.value = value;
			this.useNewLine = useNewLine;
		}
		
		public String getDisplayOutput() {
			// MessageFormat treats single quotes and braces in the pattern as syntax; key and
			// value are passed as arguments and are not parsed.
			return MessageFormat.format((useNewLine ? TWO_LINE: SINGLE_LINE), key, value);
		}
	}
	
	/**
	 * @param key to display
	 * @param value to be displayed
	 * @param useNewLine if on new line i.e.
	 * <pre>
	 * Key: Value
	 * [or]
	 * Key:
	 *   Value
	 * </pre>
	 * @return newly constructed DisplayEntry with values set
	 */
	public static DisplayEntry displayEntry(final String key, final String value, boolean useNewLine) {
		return new DisplayEntry(key, value, useNewLine);
	}
	
	/**
	 * @return the list of properties to display for the definition
	 */
	public Collection<DisplayEntry> getDisplayProperties();
	
	/**
	 * Gets the connection string associated with this definition.
	 * @return connection string associated with the definition.
	 */
	public String getURL();
	
	/**
	 * Configures the data source with database specific options.
	 */
	public default void configureDataSource(OracleDataSource datasource) throws SQLException {}
	
	/**
	 * Tests the connection used to create the definition.
	 * @param user to be used for authentication
	 * @throws SQLException if the database cannot be connected to with the given user
	 */
	public void testConnection(String user) throws SQLException;
	
	/**
	 * Adds the 'content' of the definition to the {@link ConnectionDetails} object.
	 */
	public void completeConnectionDetails(ConnectionDetails cd);

	/**
	 * Get the simple "connect string"
	 * @return the simple connection string - with the exclusion of the user / password.
	 */
	public String getConnectionSpec();

	/** The user name stored with the definition, or null. */
	public String getUsername();

	/** The password stored with the definition (in its wallet), or none. */
	public TextSecret getPassword();

	/** The stored user name, password and role. */
	public default ConnectCredentials getCredentials() {
		return ConnectCredentials.of(getUsername(), getPassword(), null);
	}

	public default boolean requiresUsername() {
		return getUsername() == null;
	}

	public default boolean requiresPassword() {
		return !getPassword().isPresent();
	}

	/**
	 * Opens a connection to the definition's database with the credentials and connection
	 * properties given: a data source on {@link #getURL()}, configured by
	 * {@link #configureDataSource}.
	 */
	public default Connection createConnection(ConnectCredentials credentials, Properties props) throws SQLException {
		OracleDataSource ds = new oracle.jdbc.datasource.impl.OracleDataSource();
		ds.setURL(getURL());
		ds.setConnectionProperties(props);
		if (credentials.getUsername() != null) {
			ds.setUser(credentials.getUsername());
		}
		if (credentials.getPassword() != null && credentials.getPassword().isPresent()) {
			ds.setPassword(credentials.getPassword().map(String::new));
		}
		if (credentials.getRole() != null) {
			ds.setConnectionProperty("internal_logon", credentials.getRole());
		}
		configureDataSource(ds);
		return ds.getConnection();
	}
}
