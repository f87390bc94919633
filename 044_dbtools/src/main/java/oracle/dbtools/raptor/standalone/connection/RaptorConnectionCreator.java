/*
 * Builds Oracle JDBC connections from a property set that describes a saved connection.
 * getConnection copies the caller's properties, fills them in and validates them through the
 * connection-type processor, and reroutes them through an SSH tunnel when one is named. It may
 * also switch a thin URL to OCI. It then either performs a Kerberos login or goes straight to
 * getConnectionImpl, which opens the data source connection and may wrap it through JDBCProxyUtil;
 * a proxy session is opened afterwards when IS_PROXY is true. setCustomProperties adds the
 * driver-level properties, and shouldEncrypt decides which stored keys are encrypted.
 */
package oracle.dbtools.raptor.standalone.connection;

import com.sun.security.auth.module.Krb5LoginModule;

import java.io.File;
import java.io.IOException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import oracle.dbtools.connections.db.ora.LegacyOracleConnectionCreator;
import oracle.dbtools.connections.db.ora.OracleConnectionCreator;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.connections.OracleConnectionProcessor;
import oracle.dbtools.raptor.connections.OracleConnectionType;
import oracle.dbtools.raptor.dialogs.CreateDialogArb;
import oracle.dbtools.raptor.dialogs.conn.ConnectionInfoPanel;
import oracle.dbtools.raptor.ssh.TunnelOpenRunnable;
import oracle.dbtools.raptor.ssh.core.Client;
import oracle.dbtools.raptor.ssh.core.TunnelDescriptor;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.JDBCProxyUtil;
import oracle.dbtools.raptor.utils.WindowsOSUtils;
import oracle.javatools.util.ModelUtil;
import oracle.javatools.util.PlatformUtils;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.datasource.impl.OracleDataSource;

public class RaptorConnectionCreator extends LegacyOracleConnectionCreator {
	/**
	 * Defaults to true, so getConnectionImpl tries to wrap every new connection unless
	 * setUseJDBCProxy(false) is called first.
	 */
	private boolean useJDBCProxy = true;
	
	// Key whose value is always stored encrypted
	public static final String EXPORT_PASSWORD_CHECKSUM = "ExportKeyChecksum";

	public void setUseJDBCProxy(boolean b) {
		useJDBCProxy = b;
	}
	
	public boolean isUseJDBCProxy() {
		return useJDBCProxy;
	}
	
	/**
	 * Returns true whatever the properties contain.
	 */
	public boolean shouldPromptForPassword(Properties p) {
		return true;
	}
	
	private static final Logger LOGGER = Logger.getLogger(OracleConnectionCreator.class.getName());
    /**
     * Property key used as a cancel flag: getPassword sets it to "true" when the prompt is
     * cancelled, and the Kerberos login failure handler reads it to throw
     * ConnectionCanceledException instead of a plain SQLException.
     */
    private static String CANCEL_CONNECTION = "RaptorConnectionCreator.cancel_connection";

    public Connection getConnection(Properties props) throws SQLException {
        Connection connection = null;

        // The caller's own object is kept so the Kerberos path can read the user's original
        // credentials and, after a prompt, write the entered password back into it.
        Properties originalProperties = props;
        // Working on a copy keeps populateConnectionInfo and the SSH rewrite from changing the
        // caller's properties.
        Properties updatedProperties = new Properties();
        updatedProperties.putAll(originalProperties);
        Connections.populateConnectionInfo(updatedProperties);
        OracleConnectionType.getConnectionProcessor(updatedProperties.getProperty("OracleConnectionType")).validateProperties(updatedProperties);
        // Returns the same object when no SSH host is named, otherwise a new copy pointing at the
        // local tunnel end.
        Properties properties = updateForSSH(updatedProperties);

        DBConfig config = DBConfig.getInstance();
        Boolean isThick = config.getBoolean("USE_THICK_DRIVER") || Boolean.parseBoolean(properties.getProperty("useOCI"));
        String connectionType = properties.getProperty("customUrl");
        // The URL is rewritten only when all three hold; for example, thick requested but no OCI
        // driver available leaves the thin URL in place.
        if (Connections.isOCIDriverAvailable() && isThick
        		&& ConnectionUtils.scrubOraDriverType(connectionType).equalsIgnoreCase("thin")) {
            properties.setProperty("customUrl", ConnectionUtils.getOCIUrl(properties));
        }

        try {
            // The Kerberos flag is read from the original properties, and only the thin path
            // handles it here; thick connections with the flag go through getConnectionImpl
            // unchanged.
            if (!isThick && (Boolean.parseBoolean(originalProperties.getProperty("KERBEROS_AUTHENTICATION")))) {
                connection = getKerberosConnection(originalProperties, properties, config);
            } else {
                connection = getConnectionImpl(properties);
            }

            if (Boolean.parseBoolean(properties.getProperty("IS_PROXY"))) {
                openProxySession(connection, properties);
            }
        }
        catch (SQLException e) {
            // The proxy session is opened on an already established connection, so a failure there
            // must close it; a close error is attached as suppressed so the original exception is
            // the one rethrown.
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException closeEx) {
                    e.addSuppressed(closeEx);
                }
            }
            throw e;
        }

        return connection;
     }
    
	/**
	 * Get a Kerberos based OracleDataSource connection
	 * @param props - The users original properties, which are used to match against during later processing
	 * @param properties - An updated properties file based on "props" but considering PROXY and SSH settings
	 * @param config - DBConfig instance
	 * @return Connection if successful
	 * @throws SQLException
	 * @throws ConnectionCanceledException if user cancels pop-up for password dialog
	 */
    private Connection getKerberosConnection(Properties props, Properties properties, DBConfig config) throws SQLException, ConnectionCanceledException {
        Connection connection = null;
         
        String principal = props.getProperty("user");
        String password = props.getProperty("password");
        
        String krb5Config = config.getString("KERBEROS_CONFIG");
        // Kerberos always uses a thin URL, replacing any OCI URL chosen earlier in getConnection.
        properties.setProperty("customUrl", ConnectionUtils.getThinUrl(properties));
        // Set the name of the default configuration file (i.e. krb5.conf)
        if (krb5Config != null && new File(krb5Config).exists()) {            
            // This is a JVM-wide system property, so it affects every Kerberos login in the
            // process; clearing it when the configured file is missing stops an earlier setting
            // from lingering.
            System.setProperty("java.security.krb5.conf", krb5Config);
        } else {
        	System.clearProperty("java.security.krb5.conf");
        }
        
        // Add empty attributes
        properties.setProperty("user",""); //$NON-NLS-1$
        // User and password are blanked so the driver authenticates through Kerberos rather than a
        // database password.
        properties.setProperty("password", "");   //$NON-NLS-1$
            
        String ticketCache = config.getString("KERBEROS_CACHE");
        // With no principal, no login is done here; the driver is told to use an existing ticket
        // cache, with mutual authentication on.
        if (principal == null || principal.equals("")) { //$NON-NLS-1$
            // trying to use existing Kerberos credential from the cache (kinit)
            properties.setProperty("oracle.net.authentication_services", "(KERBEROS5)");
            properties.setProperty("oracle.net.kerberos5_mutual_authentication", "true"); //$NON-NLS-1$
            if (ticketCache != null && !ticketCache.equals("")) { //$NON-NLS-1$
                properties.setProperty("oracle.net.kerberos5_cc_name", ticketCache);
            }
            connection = getConnectionImpl(properties); 
        }
        else {
            // Final copies so the anonymous callback handler can capture them; passProps also
            // carries the prompted password and the cancel flag back out of the handler.
            final String grabPassword = password;
            final Properties passProps = new Properties();
            passProps.putAll(props);
            Subject subj = new Subject();
            
            Krb5LoginModule loginModule = new Krb5LoginModule();
            Map<String,String> shared = new HashMap<String,String>();
            Map<String,String> optionMap = new HashMap<String,String>();
            // doNotPrompt false lets the login module call the handler below to obtain a password.
            optionMap.put("doNotPrompt", "false"); //$NON-NLS-1$ //$NON-NLS-2$
            if (ticketCache != null && !ticketCache.equals("")) { //$NON-NLS-1$
                optionMap.put("useTicketCache", "true"); //$NON-NLS-1$
                optionMap.put("ticketCache", ticketCache); //$NON-NLS-1$
            } else {
                optionMap.put("useTicketCache", "false"); //$NON-NLS-1$
            }
            
            optionMap.put("principal",principal); //$NON-NLS-1$
            // Supplies the stored password when one is non-empty, otherwise prompts via
            // getPassword and records the answer in passProps. Any callback other than
            // PasswordCallback fails the login with UnsupportedCallbackException.
            CallbackHandler cb = new CallbackHandler() {
                
                public void handle(Callback[] callback) throws IOException, UnsupportedCallbackException {
                    for (int index = 0; index < callback.length; index++) {
                        if (callback[index] instanceof PasswordCallback) {
                            PasswordCallback passCb = (PasswordCallback)callback[index];
                            if (grabPassword == null || grabPassword.equals("")) { //$NON-NLS-1$
                                Properties object = new Properties();
                                object.putAll(passProps);
                                String chkPassword = getPassword(object, passProps);
                                passProps.setProperty("password",chkPassword);
                                if (chkPassword == null)
                                    passCb.setPassword(null);
                                else
                                    passCb.setPassword(chkPassword.toCharArray());
                            } else {
                                passCb.setPassword(grabPassword.toCharArray());
                            }
                        } else {
                            throw new UnsupportedCallbackException(callback[index], CreateDialogArb.getString("UNRECOGNISED_CALLBACK")); //$NON-NLS-1$
                        }
                    }
                }
            };
            // initialize must precede login; commit then attaches the obtained credentials to subj
            // for use in doAs below.
            loginModule.initialize(subj, cb, shared, optionMap);
            boolean result;
            try {
                
                result = loginModule.login();
                loginModule.commit();
            } catch (LoginException ex) {
                // would be nice to distinguish cancel here but LoginException 
                // is thrown by handler instead of returning false from login
                String flag = passProps.getProperty(CANCEL_CONNECTION);
                if (flag != null && flag.equals("true")) //$NON-NLS-1$
                    throw new ConnectionCanceledException();
                throw new SQLException(ex.getLocalizedMessage());
            }
            // login returning false without throwing is also treated as a credential failure.
            if (!result) throw new SQLException(CreateDialogArb.getString("KERBEROS_CREDENTIALS")); //$NON-NLS-1$
            properties.setProperty("oracle.net.authentication_services", "(KERBEROS5)"); //$NON-NLS-1$
            if (ticketCache != null && !ticketCache.equals("")) { //$NON-NLS-1$
                properties.setProperty("oracle.net.kerberos5_cc_name", ticketCache);
            }
            
            
            final Properties props2 = new Properties();
            props2.putAll(properties);
            final Properties connProps = props2;
            try {
                // The connection attempt runs under the logged-in subject, on its own copy of the
                // properties.
                connection = Subject.doAs(subj, new PrivilegedExceptionAction<Connection>() {
                    public Connection run() throws SQLException {
                        return getConnectionImpl(connProps);
                    }
                });
                if (connection != null) {
                    String pwd = passProps.getProperty("password");
                    // The prompted password is written back to the caller's properties only when
                    // the caller supplied none and the prompt returned a non-empty value.
                    if (ModelUtil.hasLength(pwd) && !ModelUtil.hasLength(password)) {
                    	props.setProperty("password", pwd);
                    }
                }
            } catch (PrivilegedActionException e) {
                // SQL causes are rethrown as is; any other cause is only logged, leaving
                // connection null as the return value.
                Throwable cause = e.getCause();
                if (cause instanceof SQLException) {
                    throw (SQLException)cause;
                }
                LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
	        }
                    

        }
        return connection;
    }
    
    /**
     * Overrides the base class to report that a null password is accepted.
     */
    protected boolean allowNullPassword(){
    	return true;
    }

    /**
     * Copies only when a value is present, so a missing key never clears a value already in
     * props2.
     */
    private static void updateProperty(Properties props1, Properties props2, String propName){
    	String value = props1.getProperty(propName);
    	if (value != null)
    		props2.setProperty(propName, value);
    }
    
    @Override
    protected void setCustomProperties(Properties props, Properties connProps){
        // The base properties are set first so every value added below takes precedence for the
        // same key.
        super.setCustomProperties(props,connProps);

		String connectionType = ConnectionUtils.scrubOraDriverType(props.getProperty("customUrl"));
		// The OS user with domain is sent only for OS authentication on Windows over a thin URL.
		if (Boolean.parseBoolean(props.getProperty("OS_AUTHENTICATION"))
				&& PlatformUtils.isWindows() && connectionType.equalsIgnoreCase("thin")) {
			connProps.setProperty("v$session.osuser", WindowsOSUtils.getUserWithDomain());
		}
	  
		updateProperty(props, connProps, "OCINewPassword");
		updateProperty(props, connProps, "oracle.jdbc.newPassword");

		// For Kerberos
	    String[] keys = {
	    		"oracle.net.authentication_services",
	    		"oracle.net.kerberos5_cc_name",
	    		"oracle.net.authentication_services",
	            "oracle.net.kerberos5_mutual_authentication", 
	            "oracle.net.kerberos5_cc_name", 
	            "access.alternate.url"};
	    // Only keys with non-null values are copied, so Kerberos settings from
	    // getKerberosConnection reach the driver while absent ones are left untouched.
	    for (String key: keys) {
	    	String val = props.getProperty(key);
	        if (val != null) {
	            connProps.setProperty(key, val);
	        }
	    }
        // Only send the machine name when jdbc.machine is set, at most 60 characters of it
        if (System.getProperty("jdbc.machine") == null) {
            // Without the jdbc.machine system property the machine name is dropped entirely.
            connProps.remove("v$session.machine");
        } else {
            String forceMachine = connProps.getProperty("v$session.machine");
            // For example, a 75-character machine name is cut to its first 60 characters.
            if (forceMachine != null && forceMachine.length() > 60) {
                connProps.setProperty("v$session.machine", forceMachine.substring(0, 60));
            }
        }
		
        // pick up any advanced properties if applicable
        props.stringPropertyNames().stream()
           .filter(k->k.startsWith("sqldev.advanced."))
           .forEach(k->connProps.put(k.substring("sqldev.advanced.".length()), props.get(k)));
        
        // Runs after the advanced-property copy (which strips the prefix, so sqldev.advanced.foo
        // is sent as foo), so the processor's finalized values win over everything set above.
        connProps.putAll(OracleConnectionType.getConnectionProcessor(props.getProperty("OracleConnectionType")).finalizeProperties(props));
    }

    /**
     * Expects PROXY_TYPE to be present; a value other than the two recognized ones opens no proxy
     * session.
     */
    private void openProxySession(Connection connection, Properties properties) throws SQLException {
    	String proxyType = properties.getProperty("PROXY_TYPE");
    	Properties proxyProps = new Properties();
    	if (proxyType.equals("USER NAME")) { //$NON-NLS-1$
    	    String proxyName = properties.getProperty("PROXY_USER_NAME");
    	    String password = properties.getProperty("PROXY_USER_PASSWORD");
    	    proxyProps.put("PROXY_USER_NAME", proxyName);
    	    // The proxy password is added only when non-empty, so an empty one is not sent to the
    	    // driver.
    	    if (password != null && password.length() > 0)
    	        proxyProps.put("PROXY_USER_PASSWORD",password);
    	  ((OracleConnection)connection).openProxySession(OracleConnection.PROXYTYPE_USER_NAME, proxyProps);
    	} else if (proxyType.equals("DISTINGUISHED NAME")) { //$NON-NLS-1$
            proxyProps.put("PROXY_USER_NAME", properties.getProperty("PROXY_USER_NAME"));
            proxyProps.put("PROXY_DISTINGUISHED_NAME", properties.getProperty("PROXY_DISTINGUISHED_NAME")); 
            ((OracleConnection) connection).openProxySession(OracleConnection.PROXYTYPE_DISTINGUISHED_NAME, proxyProps);
    	}
    }   	   
    
    
    /**
     * 
     * @param connectionProps - connection properties to use when collecting password, non-null
     * @param passCancelProps - only usage is to examine if CANCEL_CONNECTION is true then a cancellation has occurred, non-null
     * @return collected password, possibly empty, non-null
     */
    String getPassword(Properties connectionProps, Properties passCancelProps) throws IOException {
        Properties promptProps = null;
        promptProps = new Properties();
        promptProps.putAll(connectionProps);
        // Clears any flag left by an earlier prompt so a past cancel is not mistaken for this one.
        passCancelProps.remove(CANCEL_CONNECTION);
        String result = null;
		try {
			// The dialog works on its own copy, so connectionProps is not changed by what the user
			// enters.
			ConnectionInfoPanel.promptForConnection(promptProps);
			result = (promptProps.getProperty("password") == null) ? "" : promptProps.getProperty("password"); //$NON-NLS-1$
		} catch (ConnectionCanceledException e) {
            passCancelProps.setProperty(CANCEL_CONNECTION, Boolean.toString(true));
            // Cancellation becomes an IOException because the callback handler may only throw
            // IOException or UnsupportedCallbackException; the flag set just above lets the caller
            // tell it was a cancel.
            throw new IOException(e.getLocalizedMessage());
		}
		return result;
    }

	@Override
	public boolean shouldEncrypt(String key) {
		boolean value = false;
		
		// True for the export checksum key, PROXY_USER_PASSWORD, or any key a registered
		// connection processor claims; otherwise the base class decides.
		if (EXPORT_PASSWORD_CHECKSUM.equals(key)) {
			value = true;
		} else if ("PROXY_USER_PASSWORD".equals(key)) {
			value = true;
		} else {
			for (OracleConnectionProcessor connectionProcessor: OracleConnectionType.getConnectionProcessors()) {
				if (connectionProcessor.shouldEncrypt(key)) {
					value = true;
					break;
				}
			}
		}
		if (!value) {
			value = super.shouldEncrypt(key);
		}
		return value;
	}

	/**
	 * Wrapping is best effort: if JDBCProxyUtil throws or returns null, the unwrapped connection
	 * is returned and the error is only logged.
	 */
	private Connection getConnectionImpl(Properties props) throws SQLException {
		Connection conn = createConnection(props);
		
		if (isUseJDBCProxy()) {
			Connection proxiedConn = null;
			try {
				proxiedConn = JDBCProxyUtil.getInstance(getClass().getClassLoader()).jdbcProxyFor(conn, props);
				if(proxiedConn != null) {
					conn = proxiedConn;
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
		}
		return conn;			
	}
	
	/**
	 * Both the URL and the JDBC properties come from base-class methods, and a new data source is
	 * created on each call.
	 */
	private Connection createConnection(Properties properties) throws SQLException {
		String theConnectionURL = getConnectionURL(properties);
		Properties theJDBCProperties = getJDBCProperties(properties);
		OracleDataSource theDataSource = new OracleDataSource();
		theDataSource.setURL(theConnectionURL);
		theDataSource.setConnectionProperties(theJDBCProperties);
		Connection theJDBCConnection = theDataSource.getConnection();
		return theJDBCConnection;
	}

	/**
	 * Only acts when SshHost.NAME is set; an unknown host and tunnel pair fails with SQLException
	 * before any tunnel is opened.
	 */
	private Properties updateForSSH(Properties props) throws SQLException {
		Properties properties = props;
		
		String hostName = properties.getProperty("SshHost.NAME");
		if (hostName != null) {
			String tunnelName = properties.getProperty("SshTunnel.NAME");
			Client client = Client.getInstance();
			TunnelDescriptor tunnelDescriptor = client.getStore().getTunnelDescriptor(hostName, tunnelName);
			if(tunnelDescriptor == null) {
				throw new SQLException("Bad SSH details");
			}
			else {
				int localPort = -1;
				try {
					// For example, a tunnel on local port 5500 gives hostname localhost and port
					// 5500, and customUrl is rebuilt from those values so the driver connects
					// through the tunnel.
					localPort = TunnelOpenRunnable.openTunnel(client, tunnelDescriptor).getPort();
					properties = new Properties();
					properties.putAll(props);
					properties.setProperty("hostname", "localhost");
					properties.setProperty("port", Integer.toString(localPort));
					properties.setProperty("customUrl", getConnectionURL(properties));
				} catch (IOException e1) {
					// Tunnel failures are wrapped so getConnection keeps its SQLException-only
					// contract.
					throw new SQLException(e1);
				}
			}
		}
		return properties;
	}
}
