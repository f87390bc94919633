package oracle.dbtools.rest.install;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestSchema;
import oracle.jdbc.OracleCallableStatement;

/**
 * Holds functions that perform installation database operations.
 */

public class InstallDBUtils {

	/**
	 * Matched against a user name after trimming and uppercasing.
	 */
	private static final String SYS_USER     =  "SYS";            //$NON-NLS-1$
	
	/**
	 * This is the number of leading version fields expected by the format check.
	 */
	private static final int VERSION_LEVELS = 3;
	
	/** Application Express. */
	private static final String APEX         = "APEX";                                    //$NON-NLS-1$
	
	/** Minimum supported APEX_REST version. */
	private static final String MIN_APEX_REST_VERSION = "4.2.0.0.0";                      //$NON-NLS-1$
	
	/**
	 * Needs exactly six dot-separated numeric fields, the first three with one or two digits each.
	 * For example, "12.2.1.0.0.1" matches, but the five-field "4.2.0.0.0" does not. Only the ORDS
	 * registry version is checked against it.
	 */
	private static final String VALIDATE_APEX_VERSION = "\\d{1,2}\\.\\d{1,2}\\.\\d{1,2}\\.[\\d]+\\.[\\d]+\\.[\\d]+"; //$NON-NLS-1$
	
	/** Obtains the ORDS version in the configuration schema. */
	private static final String GET_ORDS_VERSION_SQL = "select version from ords_metadata.ords_version";  //$NON-NLS-1$

	/** Obtains the ORDS registry version. */
	private static final String GET_ORDS_REGISTRY_SQL =     
	 "declare\n" +                                                    //$NON-NLS-1$
	 "registered varchar2(5) := 'false';\n" +                         //$NON-NLS-1$
	 "reg_version varchar2(30);\n" +                                  //$NON-NLS-1$
	 "reg_status  varchar2(30);\n" +                                  //$NON-NLS-1$
	 "begin\n" +                                                      //$NON-NLS-1$
     "  if sys.dbms_registry.is_in_registry('ORDS') then\n" +         //$NON-NLS-1$
     "    :registered := 'true';\n" +                                 //$NON-NLS-1$
     "  end if;\n" +                                                  //$NON-NLS-1$
     "  :reg_version := sys.dbms_registry.version('ORDS');\n" +       //$NON-NLS-1$
     "  :reg_status  := sys.dbms_registry.status('ORDS');\n" +        //$NON-NLS-1$
     "end;\n";                                                        //$NON-NLS-1$
    
	/** Obtains the APEX registry version. */
    private static final String GET_APEX_REGISTRY_SQL =    
	  "declare\n" +                                                   //$NON-NLS-1$
	  "registered varchar2(5) := 'false';\n" +                        //$NON-NLS-1$
	  "reg_version varchar2(30);\n" +                                 //$NON-NLS-1$
	  "reg_status  varchar2(30);\n" +                                 //$NON-NLS-1$
	  "begin\n" +                                                     //$NON-NLS-1$
      "  if sys.dbms_registry.is_in_registry('APEX') then\n" +        //$NON-NLS-1$
      "    :registered := 'true';\n" +                                //$NON-NLS-1$
      "  end if;\n" +                                                 //$NON-NLS-1$
      "  :reg_version := sys.dbms_registry.version('APEX');\n" +      //$NON-NLS-1$
      "  :reg_status  := sys.dbms_registry.status('APEX');\n" +       //$NON-NLS-1$
	  "end;\n";                                                       //$NON-NLS-1$

    private static final String GET_APEX_USERS_SQL =
   		"select username from sys.dba_users where username in ('APEX_LISTENER','APEX_REST_PUBLIC_USER')";  //$NON-NLS-1$

    private static final String GET_ORDS_USERS_SQL =
       		"select username from sys.dba_users where username in ('ORDS_METADATA','ORDS_PUBLIC_USER')";  //$NON-NLS-1$

    private static final String GET_SYSDBA_PRIV_SQL =
    		"select privilege from sys.session_privs where privilege = 'SYSDBA'";
    
	private static final String IS_CDB_ROOT_SQL =
		"declare\n" +                                                                     //$NON-NLS-1$	    
	    "l_is_cdb  VARCHAR2(10) := 'NO';\n" +                                             //$NON-NLS-1$
	    "l_is_root VARCHAR2(10) := 'false';\n" +                                          //$NON-NLS-1$	    
		"begin\n" +                                                                       //$NON-NLS-1$		
	    "  if (sys.dbms_db_version.VERSION >= 12) then\n" +                               //$NON-NLS-1$			  
	    "    select cdb into l_is_cdb from v$database;\n" +                               //$NON-NLS-1$	    			    		
	    "  if (l_is_cdb = 'YES') and (sys_context('USERENV','CON_NAME') = 'CDB$ROOT') then\n" + //$NON-NLS-1$
	    "     :l_is_root := 'true';\n" +                                                  //$NON-NLS-1$
	    "     end if;\n" +                                                                //$NON-NLS-1$
	    "  end if;\n" +                                                                   //$NON-NLS-1$
		"end;";                                                                           //$NON-NLS-1$  

	// cache of APEX_REST migration results, keyed by url and user name
	private static HashMap<String, String[]> lookUp_Version = new HashMap<String, String[]>();

	// use the logger if logging required
	private static Logger logger = Logger.getLogger(InstallDBUtils.class.getName());
	
    
    /**
     * Generate a connect string given host, port and either a service name or a sid. If a connection
     * uses a service name then the sid is ignored.
     * 
     * @param host
     * @param port
     * @param sid
     * @param serviceName
     * @return
     */
    public static String getUrl(String host, String port, String sid, String serviceName) {
        String url = null;
        if (!NullOrEmpty.nullOrEmpty(serviceName)) {
            // The service name form uses "//host:port/service". For example, db, 1521 and orcl
            // give "jdbc:oracle:thin:@//db:1521/orcl".
            url = "jdbc:oracle:thin:@//" + host + ":" + port + "/" + serviceName; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        } else {
            // The SID form uses a colon instead, giving "jdbc:oracle:thin:@db:1521:orcl".
            url = "jdbc:oracle:thin:@" + host + ":" + port + ":" + sid; //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$
        }
        return url;
    }

	/**
	 * The connection's schema as REST data services keep it (USER_ORDS_SCHEMAS), with the installed
	 * version; null when the schema is not REST enabled.
	 */
	public static RestSchema getSchemaInfo(Connection connection) throws SQLException {
		try (Statement s = connection.createStatement();
				ResultSet rs = s.executeQuery("select parsing_schema, type, pattern, status, auto_rest_auth from user_ords_schemas")) { //$NON-NLS-1$
			return rs.next() ? new RestSchema(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5),
					getORDSVersion(connection)) : null;
		}
	}

	public static String getORDSVersion(Connection connection) {
		String version = DBUtil.getInstance(connection).executeReturnOneCol(GET_ORDS_VERSION_SQL);
		if (version == null) {
			// When the query returns no value, "" is returned in place of null.
			version = "";   //$NON-NLS-1$
		}
		return version;
	}
   
	private static String getRegistryVersion(Connection connection, String registrySql,  boolean ords)
	throws Exception {
		// the registry is being queried to see if the version is valid.  
		String version_status = null;
		String version = null;
		OracleCallableStatement call = null;
		boolean registered = false;
		try {
			if (Connections.getInstance().lock(connection)) {
				try  {					
					// The API is used to get the registry values
					call = (OracleCallableStatement)connection.prepareCall(registrySql); 
					// Out-parameter positions follow the order in which the binds first appear in
					// the block: registered, then version, then status.
					call.registerOutParameter(1, java.sql.Types.VARCHAR); //indicates whether the product is in the registry
					call.registerOutParameter(2, java.sql.Types.VARCHAR); //indicates the version of the product installed in the registry
					call.registerOutParameter(3, java.sql.Types.VARCHAR); //indicates the status of the product installed in the registry
				    call.execute();    
				    // parseBoolean yields false for null or any text other than "true", so a
				    // missing value reads as not registered.
				    registered = Boolean.parseBoolean(call.getString(1));
				    version = call.getString(2);
				    version_status = call.getString(3);
				 } finally {
			         // Unlocking happens in finally, so a failed call never leaves the connection
			         // locked.
			         Connections.getInstance().unlock(connection);
			         Closeables.close(call);
			    } 
			} else {
				logger.warning(RestArb.format("CONNECT_LOCK_FAILED", registrySql)); //$NON-NLS-1$
				// When the connection lock cannot be taken, null is returned rather than "" and no
				// status check is made.
				return null;
			}
		} catch (SQLException e) {
			throw e;
		}
		
   	    // if the registry did not contain the product, then return an empty string
        // it is not an error, since an earlier version of APEX or ORDS could have been installed
     	if (! registered) {
     		// An unregistered product reports "" even if the registry returned a version.
     		version = "";    //$NON-NLS-1$
     	} else if (ords) {
     		// ORDS must have a well-formed registry version and must be in a valid state, otherwise 
     		// signal an error. 
     	    if ( NullOrEmpty.nullOrEmpty(version_status) || !version_status.equalsIgnoreCase("VALID") || // VALID is expected!   //$NON-NLS-1$
     		     !validateVersion(version) ) {
     	        // ORDS must be VALID and have a six-field version. APEX below is only required to
     	        // be VALID.
     	        throw new Exception(RestArb.format("ERR_ORDS_REGISTRY_VERSION_STATUS", version, version_status));     //$NON-NLS-1$
     	 	}
     	} else {
     		// APEX must be in a valid state.
     		if (NullOrEmpty.nullOrEmpty(version_status) || !version_status.equalsIgnoreCase("VALID")) { // VALID is expected!  //$NON-NLS-1$
    		     throw new Exception(RestArb.format("ERR_APEX_REGISTRY_VERSION_STATUS", version, version_status)); //$NON-NLS-1$
     		} 
     	}
	    return version;
	}
	
	public static boolean isCDBRoot(Connection connection) throws Exception {
		boolean root = false;
		// Releases before 12c skip the block and report false. The block itself also checks the
		// version before querying v$database.
		if (RaptorVersionTracker.checkVersion(connection, null, DBUtil.ORACLE12c_VERSION)) {
			if (Connections.getInstance().lock(connection)) {
				OracleCallableStatement call = null;
				try {
					call = (OracleCallableStatement)connection.prepareCall(IS_CDB_ROOT_SQL); 
					call.registerOutParameter(1, java.sql.Types.VARCHAR); 
					call.execute();    
					root = Boolean.parseBoolean(call.getString(1));
			    } finally {
			        Connections.getInstance().unlock(connection);
			        Closeables.close(call);
			    }
			}
		}
		return root;
	}
	
	public static boolean userExist(Connection connection, String user) {
		return usersExists(connection, new String[]{user});
	}
	
    public static boolean usersExists(Connection connection, String[] users) {
    	Map<String, String> usersStatus = getUsersStatus(connection, users);
    	for (String user : users) {
    		// Keys are the user names exactly as the query returns them, so case must match. An
    		// empty array finds nothing missing and returns true.
    		if (!usersStatus.containsKey(user)) {
    			return false;
    		}
    	}
    	return true;
    }

    /**
     * Determines status of users.
     * 
     * @param url
     *            connection url
     * @param userName
     *            user name to connect with
     * @param password
     *            password, encrypted if it starts with '@'
     * @param users
     *            user names to look up
     *            
     * @return map key - name, Value - status, null if url, user name or password is missing
     * @throws Exception 
     */
	public static Map<String, String> getUserStatus(String url, String userName, String password, String[] users) throws Exception {
    	Connection connection = null;
    	// Not testing for bad or null connection as the methods following must do that.
    	String pwd = password;
    	// Null is returned when url, user name or password is null or empty, and no connection is
    	// attempted.
    	if (!NullOrEmpty.nullOrEmpty(url) && !NullOrEmpty.nullOrEmpty(userName) && !NullOrEmpty.nullOrEmpty(pwd)) {
    	   	// decrypt password if necessary
        	if (pwd.startsWith("@")) {  //$NON-NLS-1$
        		// A leading "@" marks an encoded password; only the text after it is passed to
        		// Passwords.comingIn.
        		pwd = Passwords.comingIn(pwd.substring(1));    
        	}    	             	    		
        	try {
        		connection = DriverManager.getConnection(url, userName, pwd);
        		return getUsersStatus(connection, users);
        	} finally {
        		// Errors while closing are ignored, so the result or the original exception is
        		// what reaches the caller.
        		try {
        		  if (connection != null && !connection.isClosed()) {
        		     connection.close();
        		  }
        		} catch (SQLException e) {  }
        	}
    	}
    	return null;
	}
    
    /**
     * Determines status of users.
     * 
     * @param connection
     *            authenticated connection (probably 'SYS')
     * @param users
     *            user names to look up
     *            
     * @return map key - name, Value - status; users not found are absent
     */
	public static Map<String, String> getUsersStatus(Connection connection, String[] users) {
		String sql = getUserStatusQuery(users);
		Map<String, String> usersStatus = new HashMap<String, String>();
		try {
			// If the lock is not obtained, an empty map is returned, which reads as every user
			// being absent.
			if (Connections.getInstance().lock(connection)) {
				ResultSet rs = null;
				try {
					rs = DBUtil.getInstance(connection).executeQuery(sql, (Map<String, ?>) null);
					while (rs.next()) {
						usersStatus.put(rs.getString(1), rs.getString(2));
					}
				} finally {
					Connections.getInstance().unlock(connection);
					DBUtil.closeResultSet(rs);
				}
			}
		} catch (SQLException e) {
			// Only the first stack frame is used as the message. The map may be partial or empty
			// after a failure.
			logger.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		return usersStatus;
	}

	public static List<String> getNames(Connection connection, String sql) {
		return getNames(connection, sql, new HashMap());
	}

	/** The first column of each row of the query run with the named binds. */
	public static List<String> getNames(Connection connection, String sql, Map binds) {
		List<String> names = new ArrayList<String>();
		try {
			// If the lock is not obtained, the list comes back empty, and callers then treat the
			// users as absent.
			if (Connections.getInstance().lock(connection)) {
				ResultSet rs = null;
				try {
					rs = DBUtil.getInstance(connection).executeQuery(sql, binds);
					while (rs.next()) {
						names.add(rs.getString(1));
					}
				} finally {
					Connections.getInstance().unlock(connection);
					DBUtil.closeResultSet(rs);
				}
			}
		} catch (SQLException e) {
			logger.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}   
		return names;
	}
	
	
	private static boolean validateVersion(String version) {
		if (!NullOrEmpty.nullOrEmpty(version)) {
	        return Pattern.matches(VALIDATE_APEX_VERSION, version);
		}
		return false;
	}
	
    /**
     * Compares two versions and returns true if the sourceVersion is older than
     * the targetVersion. Major and minor builds are not compared, only the
     * version, release, and update builds.
     * 
     * @param sourceVersion  - first version to compare
     * @param targetVersion  - second version to compare
     * @return true if source is older, false if target is older or equal
     */
    public static boolean isEarlierVersion(String sourceVersion, String targetVersion) {
    	String sourceVersions[] = sourceVersion.split("\\."); //$NON-NLS-1$
       	String targetVersions[] = targetVersion.split("\\."); //$NON-NLS-1$
        if (sourceVersions.length<VERSION_LEVELS || targetVersions.length<VERSION_LEVELS) {
        	logger.warning("The version format is invalid. sourceVersion: "+ sourceVersion + " targetVersion: " + targetVersion);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
        }
     
        // Only the first three dot-separated fields are parsed. A version with fewer fields throws
        // ArrayIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException.
        // Callers in this class catch both as Exception.
        for (int i=0; i<3; i++) {
           int sourceBuildNum =   Integer.parseInt(sourceVersions[i]);
           int targetBuildNum =   Integer.parseInt(targetVersions[i]);
           if (sourceBuildNum < targetBuildNum ) {
               return true;    	
           } else if (sourceBuildNum > targetBuildNum ) {
               return false;
           }
	    }     
        // Versions equal in their first three fields do not count as earlier. For example,
        // "4.2.0.5.1" against "4.2.0.0.0" returns false.
        return false; // this does not compare major and minor builds.
    }
    
	private static String getLookupKey(String url, String userName) {
		if (!NullOrEmpty.nullOrEmpty(url) && !NullOrEmpty.nullOrEmpty(userName)) {
			// Both parts are uppercased, so the same url and user differing only in case share one
			// cache entry.
			return url.toUpperCase() + userName.toUpperCase();
		}
		return null;
	}	

    // Entry points to method to compute ORDS registry version
    public static String getORDSRegistryVersion(Connection connection) throws Exception{
        return getRegistryVersion(connection, GET_ORDS_REGISTRY_SQL, true);
    }

    // Entry points to  method to compute APEX registry version
    public static String getAPEXRegistryVersion(Connection connection) throws Exception {
        return getRegistryVersion(connection, GET_APEX_REGISTRY_SQL, false);
    }

    public static boolean canMigrateAPEXRest(String url, String userName, String password) {
    	boolean canMigrate = false;
    	if (!NullOrEmpty.nullOrEmpty(url) && !NullOrEmpty.nullOrEmpty(userName) && !NullOrEmpty.nullOrEmpty(password)) {
        	Connection connection = null;
        	// if a result is cached for this url and user, then return the same value
        	String lookup_key = getLookupKey(url,  userName);
        	if (lookup_key != null) {
        		String[] values = InstallDBUtils.lookUp_Version.get(lookup_key);
        		if (values != null) {
        			// Cached entries hold {product, version, canMigrate}, so index 2 is the stored
        			// boolean text.
        			return Boolean.parseBoolean(values[2]);
        		}
         	}
        	
           	// decrypt password if necessary
        	String pwd = password;
        	if (password.startsWith("@")) {  //$NON-NLS-1$
        		pwd = Passwords.comingIn(password.substring(1));    
        	}
        	try {
        		connection = DriverManager.getConnection(url, userName, pwd);
	            String actual_version = getAPEXRegistryVersion(connection);
	            if (actual_version == null|| actual_version.isEmpty()) {
	                String[] values= {APEX, "", Boolean.toString(false)}; //$NON-NLS-1$
	            	// An APEX installation that is absent from the registry is cached as not
	            	// migratable. The key is non-null here because url and userName were checked
	            	// above.
	            	InstallDBUtils.lookUp_Version.put(lookup_key, values);
	  	        	return false;
	            }

	            // Migration needs an APEX version of at least 4.2 in its first three fields, and
	            // the version must not start with "5". For example, "4.2.6.00.03" compares 4,2,6
	            // against 4,2,0 and passes, while "4.1.1.00.23" is earlier and fails.
	            canMigrate = (!isEarlierVersion(actual_version, MIN_APEX_REST_VERSION) &&  !actual_version.startsWith("5"));  //$NON-NLS-1$
	            if (canMigrate) {
	            	List<String>users = getNames(connection, GET_APEX_USERS_SQL);   
	            	// determine if both users are present in the connected schema.
	            	if (!users.contains("APEX_LISTENER") || !users.contains("APEX_REST_PUBLIC_USER")) { //$NON-NLS-1$ //$NON-NLS-2$
	            		// A missing APEX_LISTENER or APEX_REST_PUBLIC_USER is not cached, so the
	            		// next call connects and checks again.
	            		canMigrate = false;
	            	}
	            	else {
		                String[] values= {APEX, actual_version, Boolean.toString(canMigrate)};
		            	InstallDBUtils.lookUp_Version.put(lookup_key, values);
	            	}
	            }
         		
        	} catch (Exception ex) {  
        		logger.log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
        		// Any failure, including a bad version format, gives false and leaves the cache
        		// untouched.
        		canMigrate = false;
        	} finally {
        		try {
        		  if (connection != null && !connection.isClosed()) {
        		     connection.close();
        		  }
        		} catch (SQLException e) { connection = null; }
        	}
    	}
		return canMigrate;
    }

    
    private static String getUserStatusQuery(String[] users) {
		// This assumes that users.length has already been tested.
    	if (users !=null) {
    	    StringBuilder buf = new StringBuilder();
    	    buf.append("select username, account_status from sys.dba_users where username in (");    //$NON-NLS-1$
    	    for (int i = 0; i < users.length; i++) {
    	        // single quotes are doubled so a name cannot end the literal
        	    buf.append("'").append(String.valueOf(users[i]).replace("'", "''")).append("'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    	        // Commas go only between elements, so {"A","B"} gives in ('A','B').
    	        if (i+1 < users.length) {
    	        	buf.append(",");  //$NON-NLS-1$
 	     	    }
    	     }
    	     buf.append(")");    //$NON-NLS-1$
    	     return buf.toString();
    	}
    	return null;
	}
    
    public static String validateConnection(String url, String userName, String password) {
    	Connection connection = null;
    	String errorMessage = null;
    	String pwd = password;
       	// decrypt password if necessary
    	if (pwd.startsWith("@")) {  //$NON-NLS-1$
    		pwd = Passwords.comingIn(pwd.substring(1));    
    	}
    	try {
    		connection = DriverManager.getConnection(url, userName, pwd);
    	} catch (Exception ex) {  
    		errorMessage = ex.getLocalizedMessage();
    	} finally {
    		try {
    		  if (connection != null && !connection.isClosed()) {
    		     connection.close();
    		  }
    		  connection = null;
    		} catch (SQLException e) { }	    		
    	}
		// Null means the connection opened; otherwise this holds the driver's localized message.
		return errorMessage;
    	
    }
    
    public static String getDBAUsername(String userName) {
		// The comparison trims and uppercases, but the untrimmed original is returned. For
		// example, " sys" gives " sys AS SYSDBA". A null userName throws.
		if (userName.trim().toUpperCase().equals(SYS_USER)) {
			return userName + " AS SYSDBA";   //$NON-NLS-1$
		}
		return userName;
	}


    
    public static List<String> getORDSDBUsers(Connection connection) {
    	return getNames(connection, GET_ORDS_USERS_SQL);
    }


	public static boolean hasSYSDBAPrivileges(Connection connection) {
		String value = DBUtil.getInstance(connection).executeReturnOneCol(GET_SYSDBA_PRIV_SQL);
		// A row exists only when the session holds SYSDBA, so no row gives null and returns false.
		if (value != null && value.equals("SYSDBA")) {
		    return true;
		}
		return false;
	}
    
    

    /**
     * The connect string of the install wizard's connection properties: a basic connection
     * (db.hostname, db.port, db.servicename or db.sid), a TNS alias (db.tnsAliasName, resolved in
     * db.tnsDirectory) or a custom URL (db.customURL).
     */
    public static String getUrl(Properties props) {
        String type = props.getProperty("db.connectionType"); //$NON-NLS-1$
        if ("tns".equals(type)) { //$NON-NLS-1$
            return "jdbc:oracle:thin:@" + props.getProperty("db.tnsAliasName"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if ("customurl".equals(type)) { //$NON-NLS-1$
            return props.getProperty("db.customURL"); //$NON-NLS-1$
        }
        return getUrl(props.getProperty("db.hostname"), props.getProperty("db.port"), //$NON-NLS-1$ //$NON-NLS-2$
                props.getProperty("db.sid"), props.getProperty("db.servicename")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * True for the user name getDBAUsername gives SYS: "SYS AS SYSDBA", in any case.
     */
    public static boolean isSysAsSysDba(String userName) {
        return userName != null && userName.trim().toUpperCase().replaceAll("\\s+", " ").equals(SYS_USER + " AS SYSDBA"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Whether each of the users that exist is a common user of the container database.
     *
     * @return map key - name, Value - YES or NO; users not found are absent
     */
    public static Map<String, String> getUsersCommonIndicator(Connection connection, String[] users) {
        Map<String, String> common = new HashMap<String, String>();
        List<String> binds = new ArrayList<String>();
        StringBuilder sql = new StringBuilder("select username, common from sys.dba_users where username in ("); //$NON-NLS-1$
        for (int i = 0; i < users.length; i++) {
            sql.append(i == 0 ? "?" : ",?"); //$NON-NLS-1$ //$NON-NLS-2$
            binds.add(users[i]);
        }
        sql.append(")"); //$NON-NLS-1$
        try {
            if (Connections.getInstance().lock(connection)) {
                ResultSet rs = null;
                try {
                    rs = DBUtil.getInstance(connection).executeQuery(sql.toString(), binds);
                    while (rs != null && rs.next()) {
                        common.put(rs.getString(1), rs.getString(2));
                    }
                } finally {
                    Connections.getInstance().unlock(connection);
                    DBUtil.closeResultSet(rs);
                }
            }
        } catch (SQLException e) {
            logger.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        return common;
    }

    /**
     * The tablespaces of each pluggable database: the query's rows are (container name,
     * tablespace name).
     */
    public static Map<String, List<String>> getPdbsTablespaces(Connection connection, String sql) {
        Map<String, List<String>> pdbs = new HashMap<String, List<String>>();
        try {
            if (Connections.getInstance().lock(connection)) {
                ResultSet rs = null;
                try {
                    rs = DBUtil.getInstance(connection).executeQuery(sql, new HashMap<String, Object>());
                    while (rs != null && rs.next()) {
                        pdbs.computeIfAbsent(rs.getString(1), k -> new ArrayList<String>()).add(rs.getString(2));
                    }
                } finally {
                    Connections.getInstance().unlock(connection);
                    DBUtil.closeResultSet(rs);
                }
            }
        } catch (SQLException e) {
            logger.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        return pdbs;
    }

    // The forms that take the TNS directory: a TNS alias is resolved there (oracle.net.tns_admin)
    // while the call runs; the previous setting is put back afterwards.
    private interface TnsCall<T> {
        T call() throws Exception;
    }

    private static <T> T withTnsAdmin(String tnsPath, TnsCall<T> call) throws Exception {
        String old = System.getProperty("oracle.net.tns_admin"); //$NON-NLS-1$
        if (!NullOrEmpty.nullOrEmpty(tnsPath)) {
            System.setProperty("oracle.net.tns_admin", tnsPath); //$NON-NLS-1$
        }
        try {
            return call.call();
        } finally {
            if (!NullOrEmpty.nullOrEmpty(tnsPath)) {
                if (old == null) {
                    System.clearProperty("oracle.net.tns_admin"); //$NON-NLS-1$
                } else {
                    System.setProperty("oracle.net.tns_admin", old); //$NON-NLS-1$
                }
            }
        }
    }

    public static Map<String, String> getUserStatus(String url, String tnsPath, String userName, String password,
            String[] users) throws Exception {
        return withTnsAdmin(tnsPath, () -> getUserStatus(url, userName, password, users));
    }

    public static String validateConnection(String url, String userName, String password, String tnsPath) {
        try {
            return withTnsAdmin(tnsPath, () -> validateConnection(url, userName, password));
        } catch (Exception e) {
            return e.getLocalizedMessage();
        }
    }

    /**
     * canMigrateAPEXRest for the product version being installed, with the TNS directory.
     */
    public static boolean canMigrateAPEXRest(String url, String tnsPath, String userName, String password,
            String productVersion) {
        try {
            return withTnsAdmin(tnsPath, () -> canMigrateAPEXRest(url, userName, password));
        } catch (Exception e) {
            logger.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            return false;
        }
    }

    /**
     * The APEX version found by the last canMigrateAPEXRest of this url and user, or null.
     */
    public static String getAPEXVersion(String url, String userName, String productVersion) {
        String key = getLookupKey(url, userName);
        String[] values = key == null ? null : lookUp_Version.get(key);
        return values == null || NullOrEmpty.nullOrEmpty(values[1]) ? null : values[1];
    }
}
