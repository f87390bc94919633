package oracle.dbtools.jdbc;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URI;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Struct;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.http.Session;
import oracle.dbtools.http.SessionCreator;
import oracle.dbtools.http.SessionException;
import oracle.dbtools.http.SessionInfo;
import oracle.dbtools.oci.OCIProfiles;
import oracle.dbtools.oci.OCIRESTClient;
import oracle.dbtools.jdbc.util.JDBCClient;
import oracle.dbtools.jdbc.util.JDBCSessionType;
import oracle.dbtools.jdbc.util.LogUtil;
import oracle.dbtools.jdbc.util.RestJdbcNotImplementedException;
import oracle.dbtools.jdbc.util.RestJdbcUnsupportedException;
import oracle.dbtools.jdbc.util.RestjdbcResources;
import oracle.dbtools.jdbc.util.RestjdbcSqlWarnings;
import oracle.dbtools.jdbc.util.SQLStateMapping;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.InputStreamEntity;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.message.BasicClassicHttpResponse;

/**
 * Implementation of REST connection
 */
public class Connection implements java.sql.Connection {

    private static String DRIVER_NAME = "Oracle REST JDBC driver";
    Logger LOGGER = Logger.getLogger(Connection.class.getName());

    private String        db_url        = null;                        // Base for all operations
    private String        full_url      = null;                        // including parameters
    private Properties    info          = null;
    private Session       jdbcSession   = null;
    private java.sql.DatabaseMetaData databaseMetaData = null; // database meta data
    public  boolean       debug         = true;
    private String        token         = null;                        // OAuth2 token, if any
    private SQLWarning    sqlWarn       = null;                        // Warning retrieved from user_users record if close to expiry account

    private boolean       muteWarnings  = false;                       // once these are checked we do not need to go back to the DB

	private static final String ADHOC_ENDPOINT = "_/sql";
	
	private boolean isClosed = false;

	/**
	 * Requests sign in with the connection's user and password (HTTP Basic); nothing here selects
	 * the other way, signing them with the OCI profile's key ({@link #getOCIRESTClient()}).
	 */
	public static boolean basic_auth = true;
    
	/**
     * constructor for Connection class (called by driver)
     * @param url - the URL to connect to
     * @param info - the connection properties
     * @throws SQLException - Exception
     */    
    public Connection(String url, Properties info) throws SQLException {
        this.info = info;

        // full_url keeps the URL exactly as given. The merged URL below becomes db_url, the base
        // for every request.
        this.full_url=url;
        // If we put oracle.dbtools.url as a property, 
        // since this possible we should merge thise details to the URL before we reduce it to base
        url=LogUtil.getUrlProperties(url,this.info);
        
        try {
            String user=null;
            char[] pwd=new char[0];        	
			// User and password must both be present and non-null, or the connection fails before
			// any network work. The user is checked first.
			if (!info.containsKey("user") || info.get("user")==null)     throw new SQLException(RestjdbcResources.getString("RESTJDBC_001"));
        	user = (String) info.get("user");
			if (!info.containsKey("password") || info.get("password")==null) throw new SQLException(RestjdbcResources.getString("RESTJDBC_002"));
			String password = (String) info.get("password");
			pwd=password.toCharArray();
			
	        this.db_url = url;
	        // Only SessionException is caught below, so a malformed URL surfaces as the exception
	        // URI.create throws, not as an SQLException.
	        URI root = URI.create(db_url);

	        JDBCSessionType jdbcSessionType = new JDBCSessionType(); 
	        JDBCClient client = new JDBCClient(jdbcSessionType);
	        String sessionInfo_name = "jdbc_session";	
	        SessionInfo jdbc_sessionInfo = new SessionInfo(sessionInfo_name, root, null, user, pwd);
	    	SessionCreator sessionCreator = SessionCreator.createSessionCreator(client);
	        jdbcSession = sessionCreator.createSession(jdbc_sessionInfo);
        

        }  catch (SessionException e) {
        	// debug is initialised to true, and field initialisers run before the constructor
        	// body, so the stack trace is printed here.
        	if (debug) {
        	  e.printStackTrace();
        	}
			// The message depends on the scheme of the merged URL: jdbc:oraclerest URLs get
			// RESTJDBC_009 and all others get RESTJDBC_008. The cause is chained in both cases.
			if (url.startsWith("jdbc:oraclerest"))  throw new SQLException(RestjdbcResources.get("RESTJDBC_009"),e);
			throw new SQLException(RestjdbcResources.get("RESTJDBC_008"),e);
		}
    }
    
    /**
     * get timeZoneId for the schema on the REST DB.
     * @return the time zone id
     * @throws SQLException
     */
	protected String getTimeZoneID() throws SQLException {
		String timeZoneID = null;
		try {

			// The statement's result is not used. The time zone comes from the env section of the
			// response, so any trivial statement serves.
			String sql = "select 1 from dual";

			Session session = jdbcSession;
			StringBuilder uri = new StringBuilder();
			// db_url must end with a slash, since the endpoint is appended without one.
			uri.append(db_url).append(ADHOC_ENDPOINT); // https://your-server/suburl/schema/_/sql
			URI root = URI.create(uri.toString());

			HttpPost post = session.createPost(root);

			// Set header data and post data
			post.addHeader("Content-Type", "application/json");
			
 			post.setEntity(new StringEntity(generatePost(sql)));
			
			
			// Execute the POST
			CloseableHttpResponse response = session.executeRequest(post);					
			
			JsonNode node = createJsonNode(response);
            handleErrors(node);
            // findValue searches the whole response tree and takes the first field with each name.
            timeZoneID = node.findValue("env").findValue("defaultTimeZone").asText();

		} catch (IllegalStateException | IOException | SessionException e) {
			// Transport and state failures are logged and yield null. Errors reported by the
			// server still propagate as SQLException from handleErrors, and unreadable responses
			// propagate from createJsonNode.
			LOGGER.log(Level.SEVERE, e.getMessage());

		}
		return timeZoneID;
	}

	public String getDriverName() {
		return DRIVER_NAME;
	}
    
    
    
	/**
	 * Method for generating body of the POST request
	 * @param sql - the sql/request
	 * @return - the body/text to be posted
	 * @throws SQLException - if there is an issue in converting to JSON text to be posted
	 * @throws IOException - if there is an error writing to list (should not occur)
	 */
	protected String generatePost(String sql) throws SQLException, IOException {
		
		  // Builds the request body for the ad-hoc SQL endpoint. For "select 1 from dual" it
		  // yields {"statementText":"select 1 from dual","offset":0,"limit":25}. The generator
		  // escapes quotes and other special characters in sql.
		  JsonFactory f = new JsonFactory();
		  Writer writer = new StringWriter();
		  JsonGenerator g = f.createGenerator(writer);

		  g.writeStartObject();
		  g.writeStringField("statementText", sql);
		  g.writeNumberField("offset", 0);
		  // Results start at the first row, and at most 25 rows are asked for per request.
		  g.writeNumberField("limit", 25);
		  g.writeEndObject();
		  // Closing the generator flushes its buffer into the writer. Reading the writer before
		  // this can return an incomplete body.
		  g.close();
		  
		  return writer.toString();
	}

	/**
	 * Method for handling any errors output for Adhoc sql.  
	 * @param node - the response text json node
	 * @throws SQLException - if there is a error
	 */
	protected void handleErrors(JsonNode node) throws SQLException {
		// errorCode is checked before error, so a response carrying both is reported with the
		// vendor code and its mapped SQLState. findValue matches these fields at any depth, and a
		// response with neither passes silently.
		if (node.findValue("errorCode") != null) {
			int error_code = node.findValue("errorCode").asInt();
    	    node.findValue("errorLine").asInt(); 
    	    node.findValue("errorColumn").asInt(); 
    	    String error_details = node.findValue("errorDetails").asText(); 
    	    
			throw new SQLException(error_details,SQLStateMapping.getSQLState(error_code),error_code);
		} else if (node.findValue("error") != null) {
			// A plain error field gives an SQLException with no SQLState and no vendor code.
			throw new SQLException(node.findValue("error").asText()); 

		}
		
		
	}

	
	/**
	 * Convert the http response to JsonNode
	 * @param response - the response
	 * @return JsonNode
	 * @throws SQLException - if there is a error handling input stream or reading Json Nodes
	 */
	protected JsonNode createJsonNode(CloseableHttpResponse response) throws SQLException {		 
		HttpEntity entity = response.getEntity();
		JsonNode node = null;								
		try {
			InputStream is = entity.getContent();
			ObjectMapper mapper = new ObjectMapper();
			node = mapper.readTree(is);
			
		} catch (Exception e) {
			// Any failure, including an unreadable stream or malformed JSON, is reported as
			// ORA_17001 with vendor code 17001. The original exception is only logged, not
			// chained.
			LOGGER.severe(e.getMessage());
			int error_code = 17001;
			throw new SQLException(RestjdbcResources.getString("ORA_17001"),SQLStateMapping.getSQLState(error_code),error_code);
		} 
		return node;
	}
	
    
	/**
	 * Create a Statement. Can only be called on a connection that is open.
	 * @return Statement
	 */
	public java.sql.Statement createStatement() throws SQLException {
		ensureOpen();

		return new Statement(this);
	}

	/**
	 * Get a PreparedStatement.
	 *
	 * @param sql - the sql to parse
	 * @return PreparedStatement
	 */
	public java.sql.PreparedStatement prepareStatement(String sql) throws SQLException {

		return new PreparedStatement(this, sql);
	}
	/**
	 * Method for getting Connection
	 * @return implementation of Connection
	 */
	public Connection getConnection() {
		return this;
	}
    
	/**
	 * Method for getting/retrieving the Session
	 * @return Session
	 */
	protected Session getSession() {
		return jdbcSession;
	}
    
    /**
     * The client that signs requests with the key of the OCI profile DEFAULT (~/.oci/config).
     * @return OCIRESTClient
     * @throws IOException when the profiles cannot be read
     */
    protected OCIRESTClient getOCIRESTClient() throws IOException {
    	return new OCIProfiles().getOciClient("DEFAULT");
    }

    /**
     * The OCI client's answer (HttpClient 4's response) as the statements read answers: its
     * status and body.
     */
    static CloseableHttpResponse ociAnswer(org.apache.http.HttpResponse signed) throws IOException {
    	BasicClassicHttpResponse answer = new BasicClassicHttpResponse(signed.getStatusLine().getStatusCode());
    	answer.setEntity(new InputStreamEntity(signed.getEntity().getContent(), ContentType.APPLICATION_JSON));
    	return CloseableHttpResponse.adapt(answer);
    }

    /**
     * Convenience method for getting the url for the ORDS instance
     * @return String db url
     */
    public String getUri () {
    	return db_url;
    }

    /**
     * Convenience method for getting the oauth2 token if exists (otherwise null)
     * @return String token
     */
    public String getOauth2Token () {
    	return token;
    }
    
    /**
     * Close the connection.
     */
    public void close() throws SQLException {
		// isClosed is set only after the session closes without throwing.
		jdbcSession.close();			
		// info is cleared, so getInfo returns null after close.
		this.info = null;
		isClosed = true;
    }
   
   

    /**
     * Every operation that must refuse a closed connection calls this first. It reports ORA_17008
     * with vendor code 17008.
     */
    private void ensureOpen() throws SQLException{
    	if (isClosed) {
			int errorCode=17008;
			throw new SQLException(RestjdbcResources.getString("ORA_17008"), SQLStateMapping.getSQLState(errorCode),errorCode);
    	}
    }
    
    /**
     * Not implemented; always throws.
     * @return never returns normally
     * @throws SQLException if the connection is closed, otherwise a not implemented exception
    */
    public String getSchema() throws SQLException {
        ensureOpen();

        throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED", "getSchema()",getClass().getSimpleName()));
    }
    
    /**
     * Not implemented; always throws.
     *
     * @param schema the schema name
     */    
    public void setSchema(String schema) throws SQLException {
        // ensure that a closed exception is raised if connection is closed
    	ensureOpen();
    	
        throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED", "setSchema(String schema)",getClass().getSimpleName()));
    }

    /**
     * See <code>java.sql.Connection.unwrap()</code>.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {

    	// ensure that a closed exception is raised if connection is closed
    	ensureOpen();
    	
        throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED", "unwrap(Class<T> iface)",getClass().getSimpleName()));

    }

    /**
     * See <code>java.sql.Connection.isWrapperFor()</code>.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
    	// ensure that a closed exception is raised if connection is closed
    	ensureOpen();
    	
        throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED", "isWrapperFor(Class<T> iface)",getClass().getSimpleName()));
    }


	/// *********************************************************************************
	///
    /// 								SQL Connection statements
    ///
    /// *********************************************************************************

    public java.sql.CallableStatement prepareCall(String sql)  throws SQLException{
        ensureOpen();

        return new CallableStatement(this, sql);

    }

    public String nativeSQL(String sql) throws SQLException {
        ensureOpen();
    	throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED", "nativeSQL(String sql)",getClass().getSimpleName()));
	}

    /**
     * The argument is ignored. Auto-commit is always on, as getAutoCommit reports.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        ensureOpen();
		return;
    }

    public boolean getAutoCommit ()throws SQLException {
        ensureOpen();
		return true;
    }
    
    /**
     * Nothing is pending to commit, because the REST connection autocommits each request.
     */
    public void commit() throws SQLException {
        ensureOpen();
        return;
    }

    /**
     * See <code>java.sql.Connection.rollback()</code>
     */
    public void rollback() throws SQLException {
        ensureOpen();
        // Work already sent cannot be undone. LogUtil decides whether this is logged or raised.
        LogUtil.logOrException(this,null,"Rollback not supported (REST connection autocommits) - likely to be an error",null);
        return; 
    }

    /**
     * See <code>java.sql.Connection.isClosed()</code>
     */
    public boolean isClosed() throws SQLException {
    	return isClosed;
    }
    
    
	/**
	 * Returns the database meta data, creating it on first use.
	 * @return the database meta data
	 */
	public java.sql.DatabaseMetaData getMetaData() throws SQLException
	{
        ensureOpen();
        // Created on first use and then reused for the life of the connection.
        if (databaseMetaData==null) {
    		databaseMetaData = new DatabaseMetaData(this);
        } 
        return databaseMetaData;
	}
	
	public void setReadOnly(boolean readOnly)throws SQLException {
        ensureOpen();
    	throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED","setReadOnly(boolean readOnly)",this.getClass().getSimpleName()));
	}
		
	public boolean isReadOnly ()throws SQLException {
        ensureOpen();
    	throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED","isReadOnly()",this.getClass().getSimpleName()));
	}
	
	/// *********************************************************************************
	///
	/// 								SQL Catalog statements
	///
	/// *********************************************************************************

	public void setCatalog(String catalog)throws SQLException {
        ensureOpen();
    	LogUtil.logOrException(this,Level.INFO,exceptionLogMessage(true,"setCatalog(String catalog)"),
				 new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","setCatalog(String catalog)",this.getClass().getSimpleName())));
	}
	public String getCatalog()throws SQLException {
        ensureOpen();
    	LogUtil.logOrException(this,Level.INFO,exceptionLogMessage(true,"getCatalog()"),
				 new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","getCatalog()",this.getClass().getSimpleName())));
    	// Reached only when logOrException logs instead of throwing. The caller then gets null,
    	// and the same applies to the other unsupported methods that return null or 0.
    	return null;
	}

	/// *********************************************************************************
	///
	/// 								SQL Transactional statements
	///
	/// *********************************************************************************

	public void setTransactionIsolation(int level) throws SQLException {
        ensureOpen();
    	LogUtil.logOrException(this,Level.INFO,exceptionLogMessage(true,"setTransactionIsolation(int level)"),
				 new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","setTransactionIsolation(int level)",this.getClass().getSimpleName())));
	}

	public int getTransactionIsolation() throws SQLException {
        ensureOpen();
    	LogUtil.logOrException(this,Level.INFO,exceptionLogMessage(true,"setTransactionIsolation(int level)"),
				 new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","setTransactionIsolation(int level)",this.getClass().getSimpleName())));
    	return 0;
	}

	/**
	 * General procedure is to return details if account expiring sooner rather than later.
	 * @return SQLWarning - if no warning then null
	 */
	public SQLWarning getWarnings()throws SQLException {
        ensureOpen();
		SQLWarning retVal=null;
		// Once muteWarnings is set, no query runs and null is returned, even if a warning was
		// cached earlier.
		if (!muteWarnings) {
			// A warning found once is cached and returned on every later call without going back
			// to the database.
			if (sqlWarn != null) {
				retVal=sqlWarn;
			} else {
				java.sql.Statement st =null;
				java.sql.ResultSet rs=null;
				try {
					st=this.createStatement();
					// The query returns one row for the current user: the account status, 1 when
					// expiry_date is null and 0 otherwise, and the days left rounded to a whole
					// number as text. Only an EXPIRED(GRACE) status produces a warning.
					rs=st.executeQuery("select account_status, case when expiry_date is null then 1 else 0 end ifnull,  case when expiry_date is null then null else TO_CHAR(ROUND(expiry_date - sysdate)) end daysleft from user_users where username=user"); 
		            if (rs.next()) {
		                String status=rs.getString(1);
		                int wasNull=rs.getInt(2);
		                String howLong = rs.getString(3);
		                if (status.trim().equals("EXPIRED(GRACE)")) {
		                	// With no expiry date there is no day count to report, so warning
		                	// 28011 is used instead of 28002.
		                	if (wasNull==1) {
		                		sqlWarn=new SQLWarning(RestjdbcSqlWarnings.getString("WARN_28011"),"99999",28011);
		                	}else {
		                		// ROUND gives "0" when expiry is less than half a day away, and
		                		// that is reported as one day so the message never says zero days.
		                		// For example, 0.4 days left rounds to "0" and is shown as "1".
		                		if (howLong.equals("0")) howLong = "1";
		                		sqlWarn=new SQLWarning(RestjdbcSqlWarnings.format("WARN_28002",howLong),"99999",28002);
		                	}
		                	retVal=sqlWarn;
		                } else {
		                	// Any status other than grace means no warning is due for this
		                	// connection, so lookups stop for good.
		                	muteWarnings=true;
		                }
		            } else {
		            	// No row for the user also stops further lookups.
		            	muteWarnings=true;
		            }
				} finally {
					// Close failures are only logged, so they do not replace the result or an
					// exception from the query.
					if (rs!=null) try {rs.close();} catch (SQLException e) {LOGGER.log(Level.INFO,e.toString()); }
					if (st!=null) try {st.close();} catch (SQLException e) {LOGGER.log(Level.INFO,e.toString()); }					
				}
			}
		}
		return retVal;
	}

	public void clearWarnings()throws SQLException {
        ensureOpen();
		// This also hides any warning already cached in sqlWarn, since getWarnings checks
		// muteWarnings first.
		muteWarnings=true; // warnings are not looked up again once cleared
		return;
	}

	
	
	
	/// *********************************************************************************
	///
	/// 								Simple SQL statements other parameters
	///
	/// *********************************************************************************

	public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        ensureOpen();
    	LogUtil.logOrException(this,Level.INFO,exceptionLogMessage(true,"createStatement(int resultSetType, int resultSetConcurrency)"),
				 new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","createStatement(int resultSetType, int resultSetConcurrency)",this.getClass().getSimpleName())));
    	return null;
	}
	
	public java.sql.PreparedStatement prepareStatement(String sql, int resultSetType,int resultSetConcurrency) throws SQLException{
        ensureOpen();
    	LogUtil.logOrException(this,Level.INFO,exceptionLogMessage(true,"prepareStatement(String sql, int resultSetType, int resultSetConcurrency)"),
				 new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","prepareStatement(String sql, int resultSetType, int resultSetConcurrency)",this.getClass().getSimpleName())));
    	return null;
	}

	public java.sql.CallableStatement prepareCall(String sql,int resultSetType, int resultSetConcurrency)throws SQLException {
        ensureOpen();
    	LogUtil.logOrException(this,Level.INFO,exceptionLogMessage(true,"prepareCall(String sql, int resultSetType, int resultSetConcurrency)"),
				 new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","prepareCall(String sql, int resultSetType, int resultSetConcurrency)",this.getClass().getSimpleName())));
    	return null;
	}
	
	/// *********************************************************************************
	///
	/// 								Type Mapping
	///
	/// *********************************************************************************

	public  Map<String,Class<?>>getTypeMap() throws SQLException {
        ensureOpen();
    	LogUtil.logOrException(this,Level.INFO,exceptionLogMessage(true,"getTypeMap()"),
				 new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","getTypeMap()",this.getClass().getSimpleName())));
    	return null;
	}
	
	public void setTypeMap(Map<String,Class<?>> map) throws SQLException {
        ensureOpen();
    	LogUtil.logOrException(this,Level.INFO,exceptionLogMessage(true,"setTypeMap(Map<String, Class<?>> map)"),
				 new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","setTypeMap(Map<String, Class<?>> map)",this.getClass().getSimpleName())));
		return;
	}

	/// *********************************************************************************
	///
	/// 								ResultSet handing
	///
	/// *********************************************************************************

	public void setHoldability(int holdability) throws SQLException {
        ensureOpen();
    	LogUtil.logOrException(this,Level.INFO,exceptionLogMessage(true,"setHoldability(int holdability)"),
				 new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","setHoldability(int holdability)",this.getClass().getSimpleName())));
	    
	}

	public int getHoldability() throws SQLException {
        ensureOpen();
    	LogUtil.logOrException(this,Level.INFO,exceptionLogMessage(true,"getHoldability()"),
				 new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","getHoldability()",this.getClass().getSimpleName())));
    	return 0;
	}

	/// *********************************************************************************
	///
	/// 						Savepoint (ie transactional control)
	///
	/// *********************************************************************************
	public Savepoint setSavepoint() throws SQLException {
        ensureOpen();
    	LogUtil.logOrException(this,Level.INFO,exceptionLogMessage(true,"setSavepoint()"),
				 new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","setSavepoint()",this.getClass().getSimpleName())));
    	return null;
	}

	public Savepoint setSavepoint(String name) throws SQLException {
        ensureOpen();
    	LogUtil.logOrException(this,Level.INFO,exceptionLogMessage(true,"setSavepoint(String name)"),
				 new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","setSavepoint(String name)",this.getClass().getSimpleName())));
    	return null;	
	}

	public void rollback(Savepoint savepoint)throws SQLException {
        ensureOpen();
    	throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED", "rollback(Savepoint savepoint)",getClass().getSimpleName()));
	}
	
	public void releaseSavepoint(Savepoint savepoint)throws SQLException {
        ensureOpen();
    	LogUtil.logOrException(this,Level.INFO,exceptionLogMessage(true,"releaseSavepoint(Savepoint savepoint)"),
				 new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","releaseSavepoint(Savepoint savepoint)",this.getClass().getSimpleName())));
	    
	}
	
	/// *********************************************************************************
	///
	/// 								 SQL with parameters
	///
	/// *********************************************************************************

	
	public java.sql.Statement createStatement(int resultSetType,int resultSetConcurrency,int resultSetHoldability) throws SQLException {
        ensureOpen();
    	LogUtil.logOrException(this,Level.INFO,exceptionLogMessage(true,"createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)"),
				 new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)",this.getClass().getSimpleName())));
		return null;	
	}
	
	
	public java.sql.PreparedStatement prepareStatement(String sql,int resultSetType,int resultSetConcurrency,int resultSetHoldability) throws SQLException {
        ensureOpen();
    	LogUtil.logOrException(this,Level.INFO,exceptionLogMessage(true,"prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)"),
				 new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)",this.getClass().getSimpleName())));
    	return null;
	}

	public java.sql.CallableStatement prepareCall(String sql, int resultSetType,int resultSetConcurrency, int resultSetHoldability) throws SQLException{
        ensureOpen();
    	LogUtil.logOrException(this,Level.INFO,exceptionLogMessage(true,"prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)"),
				 new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)",this.getClass().getSimpleName())));
    	return null;	
	}

	public java.sql.PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)throws SQLException{
        ensureOpen();
    	LogUtil.logOrException(this,Level.INFO,exceptionLogMessage(true,"prepareStatement(String sql, int autoGeneratedKeys)"),
				 new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","prepareStatement(String sql, int autoGeneratedKeys)",this.getClass().getSimpleName())));
    	return null;
	}
	
	public java.sql.PreparedStatement prepareStatement(String sql,int[] columnIndexes) throws SQLException {
        ensureOpen();
    	LogUtil.logOrException(this,Level.INFO,exceptionLogMessage(true,"prepareStatement(String sql,  int[] columnIndexes)"),
				 new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","prepareStatement(String sql, int[] columnIndexes)",this.getClass().getSimpleName())));
		return null;	
	}
	
	public java.sql.PreparedStatement prepareStatement(String sql,String[] columnNames) throws SQLException  {
        ensureOpen();
    	LogUtil.logOrException(this,Level.INFO,exceptionLogMessage(true,"prepareStatement(String sql,  String[] columnIndexes)"),
				 new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","prepareStatement(String sql, String[] columnIndexes)",this.getClass().getSimpleName())));
		return null;	
	}

	/// *********************************************************************************
	///
	/// 								 LOBs
	///
	/// *********************************************************************************

	public Clob createClob() throws SQLException {
        ensureOpen();
		return new CLOB();
	}

	public Blob createBlob() throws SQLException {
        ensureOpen();
		return new BLOB();
	}

	public NClob createNClob() throws SQLException {
        ensureOpen();
    	throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED", "createNClob()",getClass().getSimpleName()));

	}

	public SQLXML createSQLXML() throws SQLException {
        ensureOpen();
    	throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED", "createSQLXML()",getClass().getSimpleName()));

	}
	/// *********************************************************************************
	///
	/// 								 Various
	///
	/// *********************************************************************************

		

	public boolean isValid(int timeout) throws SQLException {
		// checks validity by running a trivial query and timing it
        long start=Calendar.getInstance().getTimeInMillis();
        Long end=null;
        // A negative timeout is rejected before any query runs. Zero means no limit.
        if (timeout<0)  throw new SQLException("timeout is negative");
        if (isClosed()) return false;
        java.sql.Statement stmt=null;
        ResultSet rs=null;
 		try {
            stmt=createStatement();
            stmt.setQueryTimeout(timeout);
            rs=(ResultSet)stmt.executeQuery("select 1 from dual");
            if (rs.next()) {
            	end=Calendar.getInstance().getTimeInMillis();
            }
        }catch (SQLException e) {
        	// place in relevant log file
            LOGGER.log(Level.SEVERE, e.getLocalizedMessage(), e);
            return false;
        } finally {
        	if (rs!=null) try {rs.close();}
        	catch (SQLException e) {
        		LOGGER.log(Level.SEVERE, e.getLocalizedMessage(), e);
        	}
        	if (stmt!=null) try {stmt.close();}
        	catch (SQLException e) {
        		LOGGER.log(Level.SEVERE, e.getLocalizedMessage(), e);
        	}
        	// A return inside finally replaces a pending return from the catch block. end is set
        	// only after a row is read, so a failed query still ends in false.
        	if (timeout==0 && end!=null)  return true; // no timeout
        	// timeout is in seconds and elapsed time is in milliseconds. For example, timeout 5
        	// allows up to 4999 ms: a 1200 ms round trip returns true and a 5000 ms one returns
        	// false.
        	if (end!=null &&  timeout!=0 && (timeout*1000)>(end-start))  return true; // finished before timeout
        }
        return false;
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED", "setClientInfo(String name, String value)",getClass().getSimpleName()));
	}

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
		// Replaces the whole properties object, so getInfo and getClientInfo return this one from
		// now on.
		info=properties;
    }


	public String getClientInfo (String name) throws SQLException {
        ensureOpen();
		throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED", "getClientInfo(String name)",getClass().getSimpleName()));

	}

	/**
	 * Method to retrieve info properties Properties object
	 *
	 * @return java.util.Properties the info properties
	 */
	public Properties getInfo()    {
		return info;
	}
	/**
	 * Method to retrieve info properties Properties object
	 *
	 * @return java.util.Properties the info properties
	 * @throws SQLException when connection closed
	 */
	public Properties getClientInfo() throws SQLException {
        ensureOpen();
        // should record all info received on add plus on constructor and return those
        // but for now return the info which is most likely to be the same
		return info;
	}
	
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED", "createArrayOf(String typeName, Object[] elements)",getClass().getSimpleName()));
	}
	
	public Struct createStruct(String typeName, Object[] attributes)throws SQLException {
		throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED", "createStruct(String typeName, Object[] attributes)",getClass().getSimpleName()));
	}
	
	public void abort(Executor executor) throws SQLException{
		throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED", "abort(Executor executor)",getClass().getSimpleName()));
	}
	
	public void setNetworkTimeout(Executor executor, int milliseconds)throws SQLException {
		throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED", "setNetworkTimeout(Executor executor, int milliseconds)",getClass().getSimpleName()));
	}
	
	public int getNetworkTimeout()throws SQLException {
		throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED", "getNetworkTimeout()",getClass().getSimpleName()));
	}

	  /* 
     * Simple methods to get and set the URL 
     * */
  
    /**
	 * Method for setting/updating the url.
	 *
	 * @param inURL base url (e.g. http://server.example:8040/ords/) or with suffix to pass on property and parameters to ords
	 */
    public void setURL(String inURL)  {
    	// Only full_url changes. Requests keep using the db_url set at construction.
    	full_url=inURL;
	}

    /**
	 * Method to retrieve the url with any parameters/base arguments
	 *
	 * @return String the full url
	 */
    public String getURL() throws SQLException {
        // Returns the URL as given or as last set, without the merged properties.
        return full_url;
    }
    
    
     /**
      * true selects the RESTJDBC_UNSUPPORTED message and false selects RESTJDBC_NOTIMPLEMENTED.
      * Both name the method and this class.
      */
     protected String exceptionLogMessage(boolean unsupport,String methodName) {
      	if (unsupport) {
     		return RestjdbcResources.format("RESTJDBC_UNSUPPORTED",methodName,this.getClass().getSimpleName());
    		
    	}
    	return RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED",methodName,this.getClass().getSimpleName());

     }

}
