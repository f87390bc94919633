package oracle.dbtools.raptor.standalone.connection;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.raptor.connections.ConnectionPropertiesUpdater;
import oracle.dbtools.raptor.connections.OracleConnectionType;
import oracle.dbtools.raptor.navigator.Databases;
import oracle.dbtools.raptor.navigator.db.DBNavigatorManager;
import oracle.dbtools.raptor.navigator.db.DBViewControllerImpl;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.folders.DatabasesFolderCache;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Logger;
import oracle.ide.config.Preferences;
import oracle.javatools.util.ModelUtil;
import oracle.jdbc.OracleDriver;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.DatabaseConnectionStores;
import oracle.jdeveloper.db.DatabaseConnections;
import oracle.jdeveloper.db.adapter.OracleConnectionCreator;
import oracle.jdeveloper.db.migration.CMConnectionsReader;
import oracle.jdevimpl.db.adapter.CMHelper;

/**
 * Helper class for SQLDeveloper Stand Alone and IDE.
 * 
 * ConnectionUtils
 *
 */
public final class ConnectionUtils {

    public static final String NEW_PWD = "OCINewPassword";
    public static final String THIN_NEW_PWD = "oracle.jdbc.newPassword";

    private static final String DRIVER_CLASS_NAME = "oracle.jdbc.OracleDriver";

    /**
     * Updaters applied to connection properties on import
     */
    private static List<Class<? extends ConnectionPropertiesUpdater>> s_updaters = new CopyOnWriteArrayList<>();

    /**
     * Get the value of a property and return the corresponding port value. If property value is not a number or
     * property does not exist the passed in port value is returned.
     * 
     * @param props
     * @param prop
     * @param port
     * @return port value
     */
    public static int getPort(Properties props, String prop, final int port) {
        int portval = port;
        try {
            String prt = props.getProperty(prop);
            if (prt != null) {
                portval = Integer.parseInt(prt);
            }
        } catch (NumberFormatException excp) {
            Logger.warn(ConnectionUtils.class, "Invalid key " + prop
                + "; did not return a valid port value. " + port + " used instead", excp);
        }
        return portval;
    }

    public static String scrubOraDriverType(String customUrl) {
        String type ="";
        if (customUrl!=null && customUrl.startsWith("jdbc:oracle")) {
            String prefix = customUrl.substring(0, customUrl.indexOf("@"));
            // A trailing slash before "@" (as in "jdbc:oracle:oci8:/@") is dropped so the split
            // still yields exactly three parts.
            if (prefix.endsWith("/")) {
                prefix = prefix.substring(0, prefix.length()-1);
            }
            String[] split = prefix.split(":");
            // Only a prefix of exactly three colon-separated parts yields a type; longer or
            // shorter prefixes give "".
            if (split.length==3) {
            	type = split[2];
            }
        }
        return type;
    }
    
    /**
     * returns a connection string with a thin prefix.
     * @param props
     * @return
     * @throws SQLException
     */
    public static String getThinUrl(Properties props) throws SQLException {
    	String customUrl = props.getProperty("customUrl");
    	// Works on a copy so the caller's properties are never changed.
    	Properties props2 =  new Properties();
    	props2.putAll(props);
    	if (ModelUtil.hasLength(customUrl)) {
    		String scrubOraDriverType = scrubOraDriverType(customUrl);
    		// Only an oci8 URL is rebuilt; any other driver type, including "", is returned
    		// unchanged.
    		if (scrubOraDriverType.equals("oci8")) {
    			// this won't work so recreate
    			props2.setProperty("oraDriverType", "thin");
    			props2.remove("customUrl");
    			customUrl = getConnectionURL(props2);
    		}
    		else {
    			// assume the url is okay
    			return customUrl;
    		}
    	}
    	else  {
    		// need to create an url....
			props2.setProperty("oraDriverType", "thin");
			customUrl = getConnectionURL(props2);
    	}
    	return customUrl;    	
    }
    
    /**
     * returns a connection string with an oci8 prefix.
     * @param props
     * @return
     * @throws SQLException
     */
    public static String getOCIUrl(Properties props) throws SQLException {
    	String customUrl = props.getProperty("customUrl");
    	// Works on a copy so the caller's properties are never changed.
    	Properties props2 =  new Properties();
    	props2.putAll(props);
    	String scrubOraDriverType;
    	if (ModelUtil.hasLength(customUrl)) {
    		scrubOraDriverType = scrubOraDriverType(customUrl);
    		// Only a thin URL is rebuilt; any other driver type, including "", is returned
    		// unchanged.
    		if (scrubOraDriverType.equals("thin")) {
    			// this won't work so recreate
    			props2.setProperty("oraDriverType", "oci8");
    			props2.remove("customUrl");
    			// keep a TNS description as is, under the oci8 prefix
    			if (customUrl.toLowerCase().replaceAll("\\s", "").matches("^[^@]*@\\(description=.*")){
    				return "jdbc:oracle:oci8:"+customUrl.substring(customUrl.indexOf("@"));
    			}
    			customUrl = getConnectionURL(props2);
    		}
    		else {
    			// assume the url is okay
    			return customUrl;
    		}
    	}
    	else  { // use properties
			props2.setProperty("oraDriverType", "oci8");
			customUrl = getConnectionURL(props2);
    	}
    	return customUrl;    	
    }

    private static String getConnectionURL(Properties props) throws SQLException {
        return new OracleConnectionCreator().getConnectionURL(props);
    }

    /**
     * Add a connection based on an existing connection, using another schema.
     * 
     * @param foldername   folder name (null puts it in a folder named after the base connection)
     * @param baseconnname base connection name
     * @param schemaname   user name, also used as the new connection name
     * @param password     String (can be null)
     */
    public static void addNewConnectionBasedOn(String foldername, String baseconnname, String schemaname, String password) {
        // Folder-qualified names are reduced to the bare connection name before the store lookup.
        baseconnname = Connections.getConnectionName(baseconnname); // strip off any folder 
        try {
            DatabaseConnections conns = DatabaseConnectionStores.getInstance().getStore("IdeConnections");
            // The base connection must exist in the store; the returned properties are edited and
            // stored under the new name.
            Properties conprops = conns.getProperties(baseconnname);
            // username
            conprops.setProperty("user", schemaname);
            conprops.setProperty("NoPasswordConnection", "TRUE");
            // remove any role
            conprops.remove("role");
            // A saved password from the base connection belongs to another user, so it is removed
            // unless a new one is given.
            if (password != null) {
                conprops.setProperty("SavePassword", Boolean.TRUE.toString());
                conprops.setProperty("password", password);
            } else if (conprops.getProperty("password")!=null) {
            // cleanup
            	conprops.remove("password");
            	conprops.setProperty("SavePassword", Boolean.FALSE.toString());        		
            } else {
            	conprops.setProperty("SavePassword", Boolean.FALSE.toString());        		            
            }
            // connection name (shouldn't be qualified)
            String connectionname = schemaname;
            if (foldername == null) {
            	// Nothing is added when a connection named after the schema already exists (see
            	// addConnToStore).
            	addConnToStore(connectionname, conprops, "Connections based on "+baseconnname);
            } else {
                addConnToStore(connectionname, conprops, foldername);            	
            }
        } catch (ConnectionException e) {
            Logger.warn(ConnectionUtils.class, e);
        }
    }

    /**
     * Duplicate a connection prefixing the key with the username
     * 
     * @param conprops
     * @param username
     * @param password
     */
    public static void addConnection(Properties conprops, String username, String password) {
        // add connection to sql developer
        // username
        conprops.setProperty("user", username);
        // Properties.setProperty throws on a null password, so callers must pass one. The passed
        // properties are changed in place.
        conprops.setProperty("password", password);
        // connection name (shouldn't be qualified)
        String connectionname = conprops.getProperty("name") + "-" + username;
        addConnToStore(connectionname, conprops, null);
    }
    
    /**
     * add connection. Map properties to connection. For sqldev only
     * 
     * @param connname     connnection name
     * @param username     user name ("/" uses OS Authentication)
     * @param password     password (can be null)
     * @param sid          String (can be null)
     * @param host         String (can be null)
     * @param port         String (can be null)
     * @param useros       true uses OS Authentication
     * @param serviceName  service name
     * @param role         role 
     * @param foldername
     */
    public static void addConnection(String connname, String username, String password, String sid, String host, String port, boolean useros, String serviceName, String role, String foldername) {
        Properties conprops = new Properties();
        String urlstr = null;
        // if OS Authentication then set oraDriverType property accordingly.
        if (username.equals("/")) {
            // os authentication.
            conprops.setProperty("oraDriverType", "oci8");
            urlstr = "jdbc:oracle:oci8:@";
        } else {
            urlstr = "jdbc:oracle:thin:@";
            conprops.setProperty("user", username);
            if (password != null) {
                conprops.setProperty("password", password);
            	conprops.setProperty("SavePassword", Boolean.TRUE.toString());
            }
            else {
            	conprops.setProperty("SavePassword", Boolean.FALSE.toString());            	
            }
            conprops.setProperty("oraDriverType", "thin");
        }
        // Example: host "db1", port "1521", sid null and service "orcl" give
        // "jdbc:oracle:thin:@db1:1521/orcl". A SID takes precedence over a service name.
        if (host != null) {
            urlstr += host;
        }
        if (port != null) {
            urlstr += ":" + port;
        }
        if (sid != null) {
            urlstr += ":" + sid;
        } else if (serviceName != null) {
            urlstr += "/" + serviceName;
        }
        conprops.setProperty("subtype", "oraJDBC");
        conprops.setProperty("driver", DRIVER_CLASS_NAME);
        conprops.setProperty("RaptorConnectionType", "Oracle");
        if (role != null) {
            conprops.setProperty("role", role);
        }
        if (host != null) {
            conprops.setProperty("hostname", host);
        }
        if (port != null) {
            conprops.setProperty("port", port);
        }
        if (sid != null) {
            conprops.setProperty("sid", sid);
        } else if (serviceName != null) {
            conprops.setProperty("serviceName", serviceName);
        }
        conprops.setProperty("customUrl", urlstr);
        conprops.setProperty("OracleConnectionType", OracleConnectionType.BASIC.name());
        // Either flag enables OS authentication.
        if (useros || username.equals("/")) {
            conprops.setProperty("OS_AUTHENTICATION", "TRUE");
            conprops.setProperty("NoPasswordConnection", "FALSE");
        } else {
            conprops.setProperty("NoPasswordConnection", "TRUE");
        }
        addConnToStore(connname, conprops, foldername);
    }

    /**
     * Add connection to the database connection properties store
     * @param connectionname  
     * @param conprops connection properties 
     * @param foldername  folder name (typically a path like Connections/folder1...)
     */
    public static void addConnToStore(String connectionname, Properties conprops, String foldername) {
        DatabaseConnections conns;
        try {
            conns = DatabaseConnectionStores.getInstance().getStore("IdeConnections");
            // An existing connection of the same name is left as is and the new one is silently
            // dropped.
            if (conns.getProperties(connectionname) == null) {
            	if (foldername!=null) {
            		// The folder entry is recorded before the connection is added.
            		DatabasesFolderCache.getInstance(Preferences.getPreferences()).addConnection(conns.getStoreName(), foldername, Connections.ConnectionKey.createConnectionKey(conns.getStoreName(), connectionname).getQualifiedName());
            	}
                conns.addConnection(connectionname, conprops);
            }
        } catch (ConnectionException ce) {
            // Something went wrong.
            Logger.warn(ConnectionUtils.class, ce);
        }
    }

    /**
     * import connection file
     * 
     * @param file
     *            XML / Descriptor connection object file
     */
    public static void importFile(File file) {
        if (file.exists()) {

            try {
                DatabaseConnections usrConManager = null;

                Map<String, Properties> connectionPropertiesToImport = new HashMap<>();
                usrConManager = DatabaseConnectionStores.getInstance().getStore("IdeConnections");
                CMConnectionsReader reader = new CMConnectionsReader(file.getAbsolutePath(), true);
                // A descriptor file is tried first; if it yields no connections, the file is read
                // as a plain connection store.
                List<Properties> connections = reader.read();

                if ((connections != null) && (connections.size() > 0)) {
                    // import connections read from a descriptor file
                    for (Properties connProps : connections) {
                        String connname = connProps.getProperty("ConnectionName");

                        Properties props = convertProps(connProps);
                        // Duplicate names in the file collapse to the last entry read.
                        connectionPropertiesToImport.put(connname, props);
                    }
                } else {
                        // try plain xml
                        try {
							DatabaseConnections privateInstance = DatabaseConnections.getPrivateInstance(file.toURI().toURL());
							for (String connectionname : (Collection<String>) (Collection) privateInstance.listConnections()) {
								Properties connProps = privateInstance.getProperties(connectionname);
								connectionPropertiesToImport.put(connectionname, connProps);
							}
						} catch (MalformedURLException e) {
							Logger.warn(ConnectionUtils.class, e);
						} catch (ConnectionException e) {
							Logger.warn(ConnectionUtils.class, e);
						}

                }
                // Import order follows HashMap iteration, not file order.
                for (Map.Entry<String, Properties> entry : connectionPropertiesToImport.entrySet()) {
                    String originalName = entry.getKey();
                    Properties props = entry.getValue();

                    if (props != null) {
                        int idx = 1;

                        String name = originalName;

                        DatabaseConnections connManager = usrConManager;

                        // an existing connection of the same name is replaced
                        boolean replace = connManager.getProperties(name) != null;
                        // A fresh set of updater instances is made for each connection.
                        List<ConnectionPropertiesUpdater> propsUpdaters = getUpdaters("IdeConnections");

                        for (ConnectionPropertiesUpdater updater : propsUpdaters) {  
                            updater.processForImport(name, props, replace);
                        }
                        if (replace) {
                            connManager.updateConnection(name, name, props);
                        } else {
                            connManager.addConnection(name, props);
                        }
                    }
                }
            } catch (ConnectionException ce) {
                // Something went wrong.
                Logger.warn(ConnectionUtils.class, ce);
            }

        }

    }

    /**
     * Close and delete connection
     * @param inname
     */
    public static void closeAndDeleteConnection(String inname) {
    	final DatabaseConnection databaseConnectionNode = getDatabaseConnectionNode(getFqConnectionName(inname));
        try {
        	DBViewControllerImpl.closeAndDeleteConnection(databaseConnectionNode);
            
        } catch (ConnectionException e) {
            Logger.warn(ConnectionUtils.class, e);
        }
    }

    public static String getFqConnectionName(String inuri) {
    	// Returns null if decoding or resolution throws.
    	String uri=null;
        try{
        	String decnam = URLDecoder.decode(inuri, "utf-8");
        	// A name that already contains '#' once URL-decoded is treated as fully qualified and
        	// returned undecoded.
        	if (decnam.indexOf('#')!=-1) {
        		uri=inuri;
        	} else {
                uri = ConnectionResolver.getQualifiedConnectionName(inuri);        		
        	}
        } catch (Exception e) {
            Logger.severe(ConnectionUtils.class, e);
        }
        return uri;
    }

    /**
     * @param inuri - connection name
     */
    public static void connect(String inuri) {
    	final DatabaseConnection databaseConnectionNode = getDatabaseConnectionNode(inuri);
        // Navigator selection runs later on the Swing event thread; the node is resolved
        // beforehand on the calling thread.
        SwingUtilities.invokeLater(new Runnable() {
	        @Override
			public void run() {
	            try {
	            	dbnavSelect(null, databaseConnectionNode.getShortLabel());
	            } catch (Exception e) {
	                Logger.severe(ConnectionUtils.class, e);
	            }
	        }

	    });
    }
    
    /**
     * @param folderName
     * @param connectionName
     */
    private static void dbnavSelect(String folderName, String connectionName) {
        NavigatorTree dbNavTree = DBNavigatorManager.getInstance().getNavigatorWindow().getTree();
        NavigatorTreeNode node = findConnectionNode(dbNavTree, folderName, connectionName);
        if (node != null) {
            dbNavTree.setSelectedNode(node);
            if (null==folderName) {
                dbNavTree.expand(node, false);            	
            }
        }
    }
    
    private static NavigatorTreeNode findConnectionNode(NavigatorTree tree, 
            String folderName, String connectionName) {
            // Refreshing first makes the tree reflect connections added just before.
            tree.refresh(tree.getRoot());
            // the connections are under the Databases row: the tree's root, or its first row
            NavigatorTreeNode connectionsNode = tree.getRoot().getElement() instanceof Databases
                ? tree.getRoot() : (NavigatorTreeNode)tree.getRoot().getFirstChild();
            if (null==connectionName) {
                return null;
            }
            // expand Connections node to initialize Connection child nodes
            tree.expand(connectionsNode, false);
            return findChildTreeNode(tree, connectionsNode, folderName,
                                     connectionName);
    }

    private static NavigatorTreeNode findChildTreeNode(NavigatorTree tree, 
                                                NavigatorTreeNode parentNode, 
                                                String folderName, 
                                                String connectionName) {
            NavigatorTreeNode folderNode = null;
            // Folder nodes are searched after the direct children
            List<NavigatorTreeNode> folders = new ArrayList<NavigatorTreeNode>(5);
            for (Iterator it = parentNode.getChildNodes(); it.hasNext(); ) {
                NavigatorTreeNode currNode = (NavigatorTreeNode) it.next();
                if (connectionName.equals(currNode.getShortLabel())) {
                    return currNode;
                }
                if (!(currNode.getElement() instanceof DatabaseConnection)) {
                    // With a null folder name every non-connection folder is searched.
                    if (folderName == null || folderName.equals(currNode.getShortLabel()))
                        if (!currNode.isLeaf()) {
                            folders.add(currNode);
                        }
                }
            }
            for (NavigatorTreeNode folder : folders) {
                tree.expand(folder, false);
                folderNode = findChildTreeNode(tree, folder, folderName, connectionName);
                if (folderNode != null) {
                    return folderNode;
                }
                // A folder searched without a match is collapsed again to restore the tree.
                tree.collapse(folder, false);
            }
            return null;
    }
    
    private static DatabaseConnection getDatabaseConnectionNode(String uri) {
    
    	return oracle.dbtools.raptor.navigator.DatabaseConnection.findOrCreateConnectionNode(DBURLFormatHelper.getURL("sqldev.nav", uri));

    }

	/**
	 * @param connProps
	 * @return
	 */
	private static Properties convertProps(Properties connProps) {
		Properties props = ((oracle.jdeveloper.db.adapter.DatabaseProvider) CMHelper.createReferenceFromDescriptor(connProps)).getProperties();
		String subPropValue = props.getProperty("subtype");
		if ("oraJDBC".equals(subPropValue)) {
			String pwd = props.getProperty("password");
			String saveFlag = props.getProperty("SavePassword");
			// An oraJDBC import with no password and no save flag is marked as not saving a
			// password; an explicit flag is kept.
			if (!ModelUtil.hasLength(pwd) && saveFlag == null)
			{
				props.setProperty("SavePassword", Boolean.FALSE.toString());
			}
		}
		return props;
	}
	
	/**
	 * Get connection property updaters that have registered to be used
	 * @return list of updaters
	 */
	private static List<ConnectionPropertiesUpdater> getUpdaters(String storeName)
	{
		List<ConnectionPropertiesUpdater> updaters = new ArrayList<ConnectionPropertiesUpdater>();
		for (Class<? extends ConnectionPropertiesUpdater> clazz : s_updaters)
		{
			try
			{
				// Each registered class needs a public no-argument constructor; classes that fail
				// to instantiate are skipped.
				ConnectionPropertiesUpdater obj = clazz.newInstance();
				obj.setConnectionStore(storeName);
				updaters.add(obj);
			}
			catch (Exception e)
			{
				// ignore, we'll just skip the class
			}
		}
		return updaters;
	}
	
	private static final Version THIN_RESET_MIN_VERSION = new Version("12.2");
	
	/**
	 * True only when the driver version parsed and is at least 12.2; an unparsable version gives
	 * false.
	 */
	public static boolean isThinResetAvailable()
	{
	  final Version oracleDriverVersion = ConnectionUtils.DriverVersion.oracleDriverVersion;
	  return oracleDriverVersion != null && oracleDriverVersion.compareTo(THIN_RESET_MIN_VERSION) >= 0;
	}
	
	/**
	 * Holder class so the driver version is read only on the first call to isThinResetAvailable.
	 */
	private static class DriverVersion {
	  private static final Version oracleDriverVersion;
	  static
	  {
	    Version version = null;
	    final String driverVersionString = OracleDriver.getDriverVersion();
	    if (driverVersionString != null)
	    {
	      try
	      {
	        version = new Version(driverVersionString);
	      }
	      catch (NumberFormatException e)
	      {
	        Logger.severe(ConnectionUtils.class, "Invalid version string: " + driverVersionString, e);
	      }
	    }
	    oracleDriverVersion = version;
	  }
	}
}
