/*
 * Shared behaviour for the Oracle helpers. Subclasses supply getConnectionSpec, and getURL,
 * completeConnectionDetails, testConnection and the display list all build on it. Settings come
 * from the definition's dbtools and ojdbc property sets, and passwords come from the definition's
 * wallet through getPasswordFromWallet, which several methods call. testConnection fills in the
 * details, lets the context's field provider complete them, then configures a data source and runs
 * a version query. configureDataSource copies the ojdbc properties without overwriting ones
 * already set, then adds tns_admin and wallet-location defaults.
 */
package oracle.dbtools.plusplus.connections.db.helpers.ora;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.plusplus.connections.db.ConnectionStoreResources;
import oracle.dbtools.plusplus.connections.db.helpers.BaseConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelper;
import oracle.dbtools.core.connections.storage.Wallet;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.core.connections.helpers.ConnectCredentials;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.dbtools.core.connections.helpers.ora.Constants;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;
import oracle.jdbc.datasource.OracleDataSource;

/**
 * Provides common processing for the Oracle connection types.
 */
public abstract class BaseOracleConnectionHelper extends BaseConnectionHelper implements Constants {

	// identifies the query used for testConnection
	private static final String TEST_QUERY = "select banner from v$version";
	
	/**
	 * A file-based wallet source in the directory given by the ${TNS_ADMIN} placeholder; it is
	 * applied only when a certificate wallet exists and no wallet location is stored.
	 */
	private static final String DEFAULT_WALLET_LOCATION = "(SOURCE=(METHOD=FILE)(METHOD_DATA=(DIRECTORY=${TNS_ADMIN})))";

	
	
	protected BaseOracleConnectionHelper(ConnectionHelperContext context) {
		super(context);
	}

	// defaults to thin driver
	protected String getDriverType()
	{
		return DRIVER_THIN;
	}
	
	/**
	 * Provides support for building fully qualified host connection strings.
	 */
	@Override
	public String getURL()
	{
		String spec = getConnectionSpec();
		String val = MessageFormat.format(URL_FORMAT, getDriverType(), spec);
		return val;
	}

	/**
	 * Looks up wallet credentials keyed by the connection spec. When they exist, the password is
	 * returned only if the wallet user equals the requested user and the password is non-empty; a
	 * user mismatch yields null with no fallback. When no keyed credentials exist, the wallet's
	 * saved password is used only if the requested user is the stored userName. In every other
	 * case the result is null.
	 */
	private String getPasswordFromWallet(String username)
	{
		String pwd = null;
		Wallet wallet = definition.getWallet();

		String spec = getConnectionSpec();

		Wallet.Credentials creds = wallet.getCredentials(spec);
		if(creds!=null)
		{
			String walletUser = creds.getUsername();
			if(Objects.equals(walletUser, username))
			{
				char[] walletPassword = creds.password();
				if(walletPassword.length>0) {
					pwd = new String(walletPassword);				
				}
			}
		}
		else if(Objects.equals(getUsername(), username) && wallet.getPassword().isPresent())
		{
			// the password saved with the connection (CONNECT -SAVE -SAVEPWD) is the stored user's
			pwd = wallet.getPassword().map(String::new);
		}
		return pwd;
	}

	
	private boolean hasStoredPassword(String username)
	{
		return getPasswordFromWallet(username) != null;
	}
	
	@Override
	public void completeConnectionDetails(ConnectionDetails cd) {
		
		String username = cd.getConnectName();
		String storedUser = getUsername();
		
		// An empty or missing name is replaced by the stored user name, so the password lookup
		// below runs for that stored user.
		if(!ModelUtil.hasLength(username))
		{
			// there is no input to fill in the connection name
			// try the stored value
			cd.setConnectName(storedUser);
			username = storedUser;
		}
				
		TextSecret pwd = cd.getConnectPassword();
		// A password the caller already supplied takes precedence; the wallet only fills in a
		// blank one.
		if(pwd == null || !pwd.isPresent())
		{
			String stored = getPasswordFromWallet(username);
			if(stored != null)
				cd.setConnectPassword(Secrets.instance().of(stored.toCharArray(), true));
		}
		
		
		// The URL is set on every call and replaces whatever connect DB the details carried.
		cd.setConnectDB(this.getURL());		
		
	}
	
	/** The password the wallet holds for the stored user, or none. */
	@Override
	public TextSecret getPassword()
	{
		String pwd = getPasswordFromWallet(getUsername());
		return pwd == null ? TextSecret.none() : Secrets.instance().of(pwd.toCharArray(), true);
	}

	@Override
	public ConnectCredentials getCredentials()
	{
		return ConnectCredentials.of(getUsername(), getPassword(), getDbtoolsProperty("role"));
	}

	public String getUsername()
	{
		ConfigurationProperties dbtoolsProperties = definition.getDbtoolsProperties();
		return dbtoolsProperties.getProperty("userName");		
	}
	
	protected String getConnectionName()
	{
		return definition.getConnectionName();
	}
	
	protected String getDbtoolsProperty(String key)
	{
		return definition.getDbtoolsProperties().getProperty(key);		
	}

	protected String getAdvancedProperty(String key)
	{
		return definition.getOjdbcProperties().getProperty(key);		
	}

	@Override
	public void configureDataSource(OracleDataSource datasource) throws SQLException {

		ConfigurationProperties ojdbcProps = definition.getOjdbcProperties();
		Iterator<String> keys = ojdbcProps.propertyNames().iterator();
		
		while (keys.hasNext())
		{
			String key = keys.next();
			// Keys already set on the data source are kept, so values set before this call take
			// precedence over the stored ojdbc properties.
			if(datasource.getConnectionProperty(key) == null) {
					datasource.setConnectionProperty(key, ojdbcProps.getProperty(key));
			}
		}
		
		// support for the addition of the tns_admin property
		
		if (ojdbcProps.getProperty("oracle.net.tns_admin") == null)
		{
			// Reached only when no tns_admin is stored; the connection directory becomes tns_admin
			// only if it holds a regular file named tnsnames.ora.
			Path connectionDir = definition.getConnectionDirectory();
			Path tnsnamesFile = connectionDir.resolve("tnsnames.ora");
			// if there is a tnsnames.ora file in this connection directory...
			if (Files.isRegularFile(tnsnamesFile))
			{	
				final String dirName = connectionDir.toString();

				datasource.setConnectionProperty("oracle.net.tns_admin", dirName);
			}							
		}
		
		if (this.definition.hasCertificateWallet()) {

			// A stored wallet location was already copied by the loop above, so the default is
			// used only when none is stored.
			final String walletLocation = getAdvancedProperty("oracle.net.wallet_location");
			
			if(walletLocation == null) {
				datasource.setConnectionProperty("oracle.net.wallet_location", DEFAULT_WALLET_LOCATION);
				
			}
		}
	}
	
	@Override
	public void testConnection(String user) throws SQLException {
		
		// Passes the spec twice and a null password, so completeConnectionDetails can fill in the
		// user and the wallet password before the field provider runs.
		final ConnectionDetails cd = new ConnectionDetails(
				getConnectionSpec(), false,
				user, null, getConnectionSpec(),
				null, false,
				-1, -1, null);
		this.completeConnectionDetails(cd);
		
		final ConnectionDetails updatedDetails = this.ctx.getConnectFieldsProvider().get3Fields(ctx, cd, false);
	    
	    // A null result from the field provider ends the test without attempting a connection.
	    if(updatedDetails != null) {

	    	final	String userName = updatedDetails.getConnectName();
	    	final TextSecret pwd = updatedDetails.getConnectPassword();
	        
	        OracleDataSource ds = new oracle.jdbc.datasource.impl.OracleDataSource();
	        ds.setURL(this.getURL());
	        ds.setUser(userName);
	        if (pwd != null && pwd.isPresent()) {
	        	ds.setPassword(pwd.map(String::new));
	        }
	        this.configureDataSource(ds);
	        
	        // create a real connection and use it to test.
	        try (Connection conn = ds.getConnection();
	        Statement	stmt = conn.createStatement();            
	        ResultSet rs = stmt.executeQuery(TEST_QUERY) ) {
	        	// Only the first banner row is reported to the user; the connection, statement and
	        	// result set close on exit, and SQL errors propagate to the caller.
	        	if (rs.next()) {
	        		logger.logUserMessage(rs.getString(1));
	        	}
	        }
	    }
	}
	
	@Override
	public Collection<ConnectionHelper.DisplayEntry> getDisplayProperties()
	{		
		// this returns a mutable list - should we wrap this to enforce?
		List<ConnectionHelper.DisplayEntry> properties = new ArrayList<>();
		properties.add(this.createDisplayEntry(ConnectionStoreResources.get("SHOW_NAME"), getConnectionName()));
	    properties.add(this.createDisplayEntry(ConnectionStoreResources.get("SHOW_CONN_SPEC"), getConnectionSpec(), false));
		properties.add(this.createDisplayEntry(ConnectionStoreResources.get("SHOW_USER"), getUsername()));
		
	    
	    // Shows a mask when the wallet yields a password for the stored user and the unsaved label
	    // otherwise, so the password text is never put in the list.
	    final String pwdDisplay = this.hasStoredPassword(getUsername()) ? "******" : ConnectionStoreResources.get("SHOW_PASSWORD_UNSAVED");
		properties.add(this.createDisplayEntry(ConnectionStoreResources.get("SHOW_PASSWORD"), pwdDisplay));
		
		ConfigurationProperties ojdbProperties = definition.getOjdbcProperties();

		// Each ojdbc property is appended after the fixed rows, using its raw key and value.
		ojdbProperties.propertyNames().forEach(k->{
			properties.add(this.createDisplayEntry(k, ojdbProperties.getProperty(k)));
		});

		
		return properties;
	}		
	
}
