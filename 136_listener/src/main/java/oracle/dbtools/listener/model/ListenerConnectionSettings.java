/*
 * Stores the connection, pool and account settings for one listener configuration as plain mutable
 * fields with defaults, read and written through getters and setters. The two nested enums each
 * pair a stored code string with a display label fetched from ListenerArb. clone() is a
 * field-by-field copy. Every field is a String, an enum constant or an int, so the copy holds no
 * mutable object in common with the original.
 */
package oracle.dbtools.listener.model;

import oracle.dbtools.listener.ListenerArb;

public class ListenerConnectionSettings implements Cloneable {
	/**
	 * Three of these names are the starting values of the REST, listener and public account name
	 * fields declared at the end of the class.
	 */
	public static final String APEX_LISTENER_USERNAME = "APEX_LISTENER"; //$NON-NLS-1$
	public static final String APEX_REST_PUBLIC_USERNAME = "APEX_REST_PUBLIC_USER"; //$NON-NLS-1$
	public static final String ORDS_PUBLIC_USERNAME = "ORDS_PUBLIC_USER"; //$NON-NLS-1$
	public static final String GATEWAY_USER = "GATEWAY_USER"; //$NON-NLS-1$
	
	
	/**
	 * These are the same code strings that the enum constants below hold in their type field;
	 * ADVANCED carries the customurl code.
	 */
	public static final String CONN_TYPE_BASIC = "basic"; //$NON-NLS-1$
	public static final String CONN_TYPE_TNS = "tns"; //$NON-NLS-1$
	public static final String CONN_TYPE_CUSTOMURL = "customurl"; //$NON-NLS-1$
	public static final String DRIVERTYPE_THIN = "thin"; //$NON-NLS-1$
	public static final String DRIVERTYPE_OCI8 = "oci8"; //$NON-NLS-1$
	
	public static final int APEX_LISTENER_USER = 1;
	public static final int APEX_REST_USER = 2;
	
	/**
	 * getType() returns the code string and getNLSName() returns the label. The label is fetched
	 * once, when the enum class is initialized, so it keeps whatever ListenerArb returned at that
	 * moment.
	 */
	public static enum CONNECTION_TYPES {
		BASIC ("basic", ListenerArb.getString("CONN_TYPE_BASIC")), 
		TNS ("tns", ListenerArb.getString("CONN_TYPE_TNS")), 
		ADVANCED ("customurl", ListenerArb.getString("CONN_TYPE_ADVANCED"));
		private String type;
		private String nlsName;

		CONNECTION_TYPES (String type, String nlsName) {
			this.type = type;
			this.nlsName = nlsName;
		}

		public String getType() {
			return type;
		}

		public String getNLSName() {
			return nlsName;
		}
	}

	/**
	 * Built the same way as CONNECTION_TYPES: THIN carries the thin code and OCI carries the oci8
	 * code, each with a label fixed at class initialization.
	 */
	public static enum JDBC_DRIVER_TYPES {
		THIN ("thin", ListenerArb.getString("JDBC_DRIVER_THIN")),
		OCI ("oci8", ListenerArb.getString("JDBC_DRIVER_OCI"));

		private String type;
		private String nlsName;

		JDBC_DRIVER_TYPES (String type, String nlsName) {
			this.type = type;
			this.nlsName = nlsName;
		}

		public String getType() {
			return type;
		}

		public String getNLSName() {
			return nlsName;
		}
	}
	
	public void setUserName(String value) {
		_userName = value;
	}
	
	public String getUserName() {
		return _userName;
	}
	
	public void setPassword(String value) {
		_password = value;
	}
	
	public String getPassword() {
		return _password;
	}
	
	public void setHost(String value) {
		_host = value;
	}
	
	public String getHost() {
		return _host;
	}
	
	/**
	 * The port is kept as text and is never parsed here, so any string is accepted, including an
	 * empty or non-numeric one.
	 */
	public void setPort(String value) {
		_port = value;
	}
	
	public String getPort() {
		return _port;
	}
	
	public void setSid(String value) {
		_sid = value;
	}
	
	public String getSid() {
		return _sid;
	}
	
	public void setServiceName(String value) {
		_serviceName = value;
	}
	
	public String getServiceName() {
		return _serviceName;
	}
	
	public void setTNSAliasName(String value) {
		_tnsAliasName = value;
	}
	
	public String getTNSAliasName() {
		return _tnsAliasName;
	}
	
	public void setTNSDirectory(String value) {
		_tnsDirectory = value;
	}
	
	public String getTNSDirectory() {
		return _tnsDirectory;
	}
	
	public void setCustomJDBCURL(String value) {
		_customJDBC_URL = value;
	}
	
	public String getCustomJDBCURL() {
		return _customJDBC_URL;
	}
	
	public void setConnectionType(CONNECTION_TYPES value) {
		_connectionType = value;
	}
	
	public CONNECTION_TYPES getConnectionType() {
		return _connectionType;
	}
	
	public void setJDBCDriver(JDBC_DRIVER_TYPES value) {
		_JDBCDriver = value;
	}
	
	public JDBC_DRIVER_TYPES getJDBCDriver() {
		return _JDBCDriver;
	}
	
	/**
	 * None of the pool setters check their values, so nothing enforces minimum <= initial <=
	 * maximum; the defaults are 2, 3 and 10.
	 */
	public void setInitialPoolSize(int value) {
		_initPoolSize = value;
	}
	
	public int getInitialPoolSize() {
		return _initPoolSize;
	}
	
	public void setMinimumConnections(int value) {
		_minConnections = value;
	}
	
	public int getMinimumConnections() {
		return _minConnections;
	}
	
	public void setMaximumConnections(int value) {
		_maxConnections = value;
	}
	
	public int getMaximumConnections() {
		return _maxConnections;
	}
	
	public void setMaximumStatements(int value) {
		_maxStatements = value;
	}
	
	public int getMaximumStatements() {
		return _maxStatements;
	}
	
	/**
	 * Both timeouts are stored as given, with no range check; they start at 1800 and 900.
	 */
	public void setInactivityTimeout(int value) {
		_inactivityTimeout = value;
	}
	
	public int getInactivityTimeout() {
		return _inactivityTimeout;
	}
	
	public void setAbandonedConnectionTimeout(int value) {
		_abandonedConnectionTimeout = value;
	}
	
	public int getAbandonedConnectionTimeout() {
		return _abandonedConnectionTimeout;
	}
	public void setRestUserName(String value) {
		_userNameRest = value;
	}
	
	public String getRestUserName() {
		return _userNameRest;
	}
	
	public void setRestPassword(String value) {
		_passwordRest = value;
	}
	
	public String getRestPassword() {
		return _passwordRest;
	}
	
	public void setListenerUsername(String value) {
		_userNameListener = value;
	}
	
	public String getListenerUsername() {
		return _userNameListener;
	}
	
	public void setListenerPassword(String value) {
		_passwordListener = value;
	}
	
	public String getListenerPassword() {
		return _passwordListener;
	}

	public String getPublicUsername() {
		return _userNamePublic;
	}
	public void setPublicUsername(String p_userNamePublic) {
		_userNamePublic = p_userNamePublic;
	}

	public String getPublicPassword() {
		return _passwordPublic;
	}

	public void setPublicPassword(String p_passwordPublic) {
		_passwordPublic = p_passwordPublic;
	}
	public String getDefaultPassword() {
		return _passwordDefault;
	}

	public void setDefaultPassword(String p_passwordDefault) {
		_passwordDefault = p_passwordDefault;
	}
	
	/**
	 * The return type is narrowed so callers need no cast. Because the class implements Cloneable,
	 * super.clone() copies every field instead of throwing.
	 */
	public  ListenerConnectionSettings clone() throws CloneNotSupportedException {
        return (ListenerConnectionSettings) super.clone();
	}

	private String _userName;
	private String _password;
	/**
	 * A new instance starts as a BASIC connection on port 1521 with the THIN driver.
	 */
	private ListenerConnectionSettings.CONNECTION_TYPES _connectionType = ListenerConnectionSettings.CONNECTION_TYPES.BASIC;
	private String _host;
	private String _port = "1521"; //$NON-NLS-1$
	private String _sid;
	private String _serviceName;
	private String _tnsAliasName;
	private String _tnsDirectory;
	private String _customJDBC_URL;
	private JDBC_DRIVER_TYPES _JDBCDriver = ListenerConnectionSettings.JDBC_DRIVER_TYPES.THIN;
	private int _initPoolSize = 3;
	private int _minConnections = 2;
	private int _maxConnections = 10;
	private int _maxStatements = 10;
	private int _inactivityTimeout = 1800;
	private int _abandonedConnectionTimeout = 900;
	private String _userNameRest = ListenerConnectionSettings.APEX_REST_PUBLIC_USERNAME;
	/**
	 * All password fields start as null, unlike the three account names, which start from the
	 * class constants.
	 */
	private String _passwordRest;
	private String _userNameListener = ListenerConnectionSettings.APEX_LISTENER_USERNAME;
	private String _passwordListener;
	private String _userNamePublic = ListenerConnectionSettings.ORDS_PUBLIC_USERNAME;
	private String _passwordPublic;
	private String _passwordDefault;
}
