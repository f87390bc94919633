/*
 * Creates a named connection from the parsed connection details: it builds a property set that
 * depends on the database type, tests it, and then adds it to the connection store. An existing
 * connection with the same name, compared case-insensitively after qualification, is deleted first
 * so that it is recreated. For the "mkrepouser" type, it first runs user-creation SQL through a
 * super connection. It then copies that super connection's properties and swaps in the new
 * username and password. Both constructors mark the command as not needing the persistence
 * manager.
 */
package oracle.dbtools.migration.command_line;

import java.util.Properties;

import oracle.dbtools.raptor.connections.OracleConnectionType;
import oracle.dbtools.raptor.standalone.connection.ConnectionUtils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.thirdparty.sqlserver.SQLServerBrowserAddin;
import oracle.dbtools.thirdparty.sqlserver.SQLServerConnectionPanel;
import oracle.dbtools.thirdparty.sybase.SybaseBrowserAddin;
import oracle.dbtools.thirdparty.sybase.SybaseConnectionPanel;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.DatabaseConnections;

/**
 * Uses the information parsed in ConnectionCmd class to create a connection within SQL Developer.
 */
public class MkConnCmd extends ConnectionCmd{

    /**
     * MigrationDetails also uses this name as an action key, which places mkconn after info and
     * before init in the execution order.
     */
    public static final String CMDNAME = "mkconn";
    /**
     * The placeholders are filled in by executeImpl, which produces three statements separated by
     * ";".
     */
    public static final String MIGREPOSQL = "CREATE USER <USERNAME> IDENTIFIED BY <PASSWORD>;"+
    "GRANT CREATE SESSION,RESOURCE,CONNECT,CREATE VIEW,CREATE MATERIALIZED VIEW TO <USERNAME>;"+
    "ALTER USER <USERNAME> QUOTA UNLIMITED ON USERS;";
	public MkConnCmd(MigrationDetails details,CMDOut out, boolean isClientSilent) {
		super(CMDNAME, details, out, isClientSilent);
		this.m_isPersistenceManagerRequired = false;
	}
	
	public MkConnCmd(String ci,CMDOut out, boolean isClientSilent) {
		super(CMDNAME, ci,out, isClientSilent);
		this.m_isPersistenceManagerRequired = false;
	}

    @Override
    protected void executeImpl() throws CMDLineError {
    	// The context class loader is set before setup so that code resolving classes through the
    	// thread's loader uses this class's loader.
    	Thread.currentThread().setContextClassLoader(MkConnCmd.class.getClassLoader());
    	MigrationCmdRunner.setupSQLDeveloper();
    	Properties props = null;
		String customName =  null;
		if(isNameAlreadyUsed(m_connectionDetails.getConnName())){
			getCmdout().printMessage("Warning: Name already used: Connection "+m_connectionDetails.getConnName()+" recreated");
    		DelConnCmd.deleteConnection(new String[] {m_connectionDetails.getConnName()});
    	}
		// A type matching none of these branches leaves props null; only a super connection
		// supplies them below.
		if(m_connectionDetails.getDbType().equalsIgnoreCase("oracle")){
	        props = getOracleProperties();
		} else if(m_connectionDetails.getDbType().equalsIgnoreCase("sybase")){
	        props = getSybaseProperties();
	        props.setProperty("customUrl",((String)props.get("customUrl"))+";maxStatements=0");
		} else if(m_connectionDetails.getDbType().equalsIgnoreCase("sqlserver")){
	        // The "sqlserver" type reuses the Sybase properties, then rewrites the URL prefix,
	        // subtype and connection type.
	        props = getSybaseProperties();
	        props.setProperty("customUrl",((String)props.get("customUrl")).replace("jdbc:jtds:sybase://", "jdbc:jtds:sqlserver://"));
	        props.setProperty("subtype", SQLServerBrowserAddin.SUBTYPE_SQL_SERVER);
	        Object defaultPC = props.get(SybaseConnectionPanel.SYBASE_DEFAULT_PASSWORD);
	        props.remove(SybaseConnectionPanel.SYBASE_DEFAULT_PASSWORD);
	        // The default-password flag keeps its value but moves from the Sybase key to the SQL
	        // Server key.
	        props.put(SQLServerConnectionPanel.SQLSERVER_DEFAULT_PASSWORD, defaultPC);
	        props.setProperty("RaptorConnectionType", "Microsoft SQL Server");
		} else if(m_connectionDetails.getDbType().equalsIgnoreCase("mkrepouser")){
			String initConnName = m_connectionDetails.getSuperConn();
			String rawSql="";
			try{
		        // For example, user mig and password pw give: CREATE USER mig IDENTIFIED BY
		        // "pw";GRANT ... TO mig;ALTER USER mig QUOTA UNLIMITED ON USERS;
		        rawSql = MIGREPOSQL
		        		.replace("<USERNAME>", m_connectionDetails.getUsername())
		        		.replace("<PASSWORD>", "\"" + m_connectionDetails.getPassword() + "\""); // quoted: a ';' or blank stays in it
		        RunSQLCmd runsql = new RunSQLCmd(initConnName,rawSql,getCmdout(),isSilent());
		        runsql.execute();
			}catch(Exception exe){
				// Any failure while running the SQL is reported as a CMDLineError for this
				// command.
				throw new CMDLineError(CMDNAME,"Problem creating the new user and its privileges",exe);
			}
		}
        try{
            // When a super connection is named, its stored properties replace any built above,
            // whatever the type; only user, password and SavePassword are changed.
            if (m_connectionDetails.getSuperConn() != null){
                String unnnqualifiedName = CMDUtil.getQualifiedName(m_connectionDetails.getSuperConn());
                // fetching connection information
                props = Connections.getInstance().getConnectionInfo(unnnqualifiedName);
                // sets the new user's username and password
                props.put("user", m_connectionDetails.getUsername());
                props.put("password", m_connectionDetails.getPassword());
                props.put("SavePassword", Boolean.TRUE.toString());
            }
            // The connection is tested before it is stored, so an unreachable connection is not
            // saved; a ConnectionException from either call becomes a CMDLineError.
            DatabaseConnections.getInstance().testConnection(props);
            // customName is always null at this point.
            ConnectionUtils.addConnToStore(m_connectionDetails.getConnName(), props, customName);
        }catch(ConnectionException e){
            throw new CMDLineError(CMDNAME, "Problem creating connection", e);
        }
    }
    
    private boolean isNameAlreadyUsed(String name){
    	String qualifiedName =CMDUtil.getQualifiedName(name);
    	// Checks the qualified name against every known connection name, ignoring case.
    	String[] connections = Connections.getInstance().getConnNames();
    	for(String conn:connections){
    		if(qualifiedName.equalsIgnoreCase(conn)){
    			return true;
    		}
    	}
    	return false;
    }

	private Properties getSybaseProperties() {
        Properties props = new Properties();
        String customUrl = null;
        props.setProperty("user", m_connectionDetails.getUsername());
        if (m_connectionDetails.getPassword() != null) props.setProperty("password", m_connectionDetails.getPassword());
        // With the default password, an empty password is stored, the default-password flag is set
        // to true, and NoPasswordConnection is set to "FALSE".
        if(m_connectionDetails.isDefaultPasswordUsed()){
            props.put(SybaseConnectionPanel.SYBASE_DEFAULT_PASSWORD, Boolean.TRUE.toString());
            props.setProperty("password", "");
            props.setProperty("NoPasswordConnection",Boolean.FALSE.toString());
        }else{
            if (m_connectionDetails.getPassword() != null){
                props.setProperty("password", m_connectionDetails.getPassword());
                props.setProperty("SavePassword", Boolean.TRUE.toString());
            }else{
                props.setProperty("SavePassword", Boolean.FALSE.toString());
            }
            props.put(SybaseConnectionPanel.SYBASE_DEFAULT_PASSWORD, Boolean.FALSE.toString());
            props.setProperty("NoPasswordConnection", Boolean.TRUE.toString());
        }
        props.setProperty("subtype",SybaseBrowserAddin.SUBTYPE_SYBASE);
		props.setProperty("driver", "net.sourceforge.jtds.jdbc.Driver");
        props.setProperty("RaptorConnectionType", "Sybase");
        if (m_connectionDetails.getHost() !=null) props.setProperty("hostname", m_connectionDetails.getHost());
        if (m_connectionDetails.getPort() !=null) props.setProperty("port", m_connectionDetails.getPort());
        if (m_connectionDetails.getSid() ==null){
        	  customUrl = "jdbc:jtds:sybase://" + m_connectionDetails.getHost() + ":" + m_connectionDetails.getPort() + "/";
        }else{
        	  customUrl = "jdbc:jtds:sybase://" + m_connectionDetails.getHost() + ":" + m_connectionDetails.getPort() + "/" + m_connectionDetails.getSid();
        }
        props.setProperty("customUrl", customUrl);
		return props;
	}
    
    private Properties getOracleProperties(){
        String driver = "oracle.jdbc.OracleDriver";
        Properties props = new Properties();
        String customUrl = null;
        // A username of "/" selects the oci8 driver and sets no user or password properties.
        if (m_connectionDetails.getUsername().equals("/")){
            props.setProperty("oraDriverType", "oci8");
            customUrl = "jdbc:oracle:oci8:@";
        }else{
            customUrl = "jdbc:oracle:thin:@";
            props.setProperty("user", m_connectionDetails.getUsername());
            if (m_connectionDetails.getPassword() != null){
                props.setProperty("password", m_connectionDetails.getPassword());
                props.setProperty("SavePassword", Boolean.TRUE.toString());
            }else{
                props.setProperty("SavePassword", Boolean.FALSE.toString());
            }
            props.setProperty("oraDriverType", "thin");
        }
        // Host h, port 1521 and sid ORCL give "jdbc:oracle:thin:@h:1521:ORCL"; with service svc
        // instead, the URL is "...@h:1521/svc". A sid wins when both are given.
        if (m_connectionDetails.getHost() !=null) customUrl += m_connectionDetails.getHost();
        if (m_connectionDetails.getPort() !=null) customUrl += ":" + m_connectionDetails.getPort();
        if (m_connectionDetails.getSid() != null){
            customUrl += ":" + m_connectionDetails.getSid();
        }else if (m_connectionDetails.getService() != null){
            customUrl += "/" + m_connectionDetails.getService();
        }
        props.setProperty("subtype", "oraJDBC");
        props.setProperty("driver", driver);
        // The driver type is recomputed from the URL prefix, which overrides the value set
        // earlier.
        props.setProperty("oraDriverType", customUrl.startsWith("jdbc:oracle:oci8") ? "oci8" : "thin");
        props.setProperty("RaptorConnectionType", "Oracle");
        if (m_connectionDetails.getRole() != null) props.setProperty("role", m_connectionDetails.getRole());
        if (m_connectionDetails.getHost() !=null) props.setProperty("hostname", m_connectionDetails.getHost());
        if (m_connectionDetails.getPort() !=null) props.setProperty("port", m_connectionDetails.getPort());
        if (m_connectionDetails.getSid() != null){
            props.setProperty("sid", m_connectionDetails.getSid());
        }else if (m_connectionDetails.getService() != null){
            props.setProperty("serviceName", m_connectionDetails.getService());
        }
        props.setProperty("customUrl", customUrl);
        props.setProperty("OracleConnectionType", OracleConnectionType.BASIC.name());
        // OS authentication applies when the details ask for it or when the username is "/".
        if(m_connectionDetails.isOSAuthentication() || m_connectionDetails.getUsername().equals("/")){
        	props.setProperty("OS_AUTHENTICATION", "TRUE");
        	props.setProperty("NoPasswordConnection", "FALSE");
        }else {
        	props.setProperty("NoPasswordConnection", "TRUE");
        }
        return props;        
    }


}
