/*
 * Runs SQL through a REST SQL endpoint rather than a wire protocol. Each execute method posts a
 * JSON body to the connection's URI plus "_/sql" and reads back a JSON reply. executeInternal and
 * executeUpdateInternal build the body and send it under a lock on the connection, using basic or
 * OCI authentication as the connection's basic_auth flag selects. createJsonNode parses the reply,
 * handleErrors turns an error item into an SQLException, and getResult or createIntArray pull out
 * update counts; executeQuery instead hands the raw response to a ResultSet. The fields sql,
 * updateCount, batch, cmds and fetchSize are shared between these steps and shape later requests.
 */
package oracle.dbtools.jdbc;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.jr.ob.JSON;
import com.fasterxml.jackson.jr.stree.JacksonJrsTreeCodec;
import com.fasterxml.jackson.jr.stree.JrsArray;
import com.fasterxml.jackson.jr.stree.JrsNumber;
import com.fasterxml.jackson.jr.stree.JrsString;
import com.fasterxml.jackson.jr.stree.JrsValue;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.http.Session;
import oracle.dbtools.http.SessionException;
import oracle.dbtools.http.auth.AuthenticationFailedException;
import oracle.dbtools.jdbc.util.ExceptionUtil;
import oracle.dbtools.jdbc.util.LogUtil;
import oracle.dbtools.jdbc.util.RestJdbcNotImplementedException;
import oracle.dbtools.jdbc.util.RestJdbcUnsupportedException;
import oracle.dbtools.jdbc.util.RestjdbcResources;
import oracle.dbtools.jdbc.util.SQLStateMapping;
import oracle.dbtools.oci.OCIRESTClient;
import oracle.dbtools.oci.OCIRequest;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.StringEntity;

public class Statement implements java.sql.Statement {
    /**
     * An instance field, so every Statement looks up the class-named logger; Logger.getLogger
     * hands back the same logger for the same name.
     */
    Logger LOGGER = Logger.getLogger(Statement.class.getName());
    
    protected Connection conn = null;
    /**
     * Set only by executeQuery. execute and executeUpdate leave it alone, so getResultSet can
     * still return the set from an earlier query.
     */
    private java.sql.ResultSet currentResultSet;
    /**
     * Set once by close and never cleared; ensureOpen checks it before most operations.
     */
    private boolean closed = false;
    /**
     * Set by setFetchDirection for reverse or unknown directions, cleared by clearWarnings and
     * returned by getWarnings.
     */
    SQLWarning sqlWarning;
    /**
     * Only stored and reported, and reset to 0 by close; the request bodies built here carry no
     * row cap taken from it.
     */
    private long maxRows= 0;
    /**
     * Holds the last text passed to executeInternal or executeUpdateInternal; executeBatch passes
     * it back in, and getSqlString exposes it.
     */
    protected String sql = null;
    private boolean isCloseOnCompletion = false;
    /**
     * Incremented once per executeQuery call, before the request is sent, so failed queries are
     * counted too.
     */
    protected long rsCount = 0;
    /**
     * When true, generatePost sends cmds instead of the sql argument, and executeInternal skips
     * its empty-SQL check. addBatch sets it; clearBatch and executeBatch reset it.
     */
    protected boolean batch = false;
    /**
     * Keeps batch statements in the order addBatch received them; that order becomes the order of
     * the JSON array sent.
     */
    protected ArrayList<String> cmds = new ArrayList<String>();
    /**
     * -1 means no update count is available. execute and executeUpdate set it from the reply,
     * executeQuery resets it to -1, and executeBatch sets it to the number of counts returned.
     */
    protected int updateCount = -1;
    
    /**
     * Leaves conn null, so setConn must be called before any execute or ensureOpen call, since
     * these dereference conn.
     */
    public Statement() { 
    }

    public Statement(Connection conn){
        setConn(conn);
        this.closed = false;
    }
    
    /**
     * Generates the JSON needed to make the REST call to the ORDS
     * @param sql - SQL statement
     * @param offset - The offset into the result set from where to start 
     * @return the JsonGenerator together with the Writer holding the JSON
     * @throws SQLException 
     */
    protected AbstractMap.SimpleEntry<JsonGenerator,Writer> generatePost(String sql, int offset)
            throws SQLException {
        
    //build JSON
        JsonFactory f = new JsonFactory();
        // The caller reads the finished body through this writer's toString once the generator has
        // been closed.
        Writer writer = new StringWriter();
        JsonGenerator g = null;
        
        try { 
            g = f.createGenerator(writer);
            // For a plain statement with no fetch size set, the body is {"statementText":"select 1
            // from dual","emulate":"jdbc","offset":0,"limit":25}.
            g.writeStartObject();
            if(batch == false)
                g.writeStringField("statementText", sql);
            else{
                // In batch mode the sql argument is ignored and statementText becomes an array.
                // For example, two queued inserts give ["insert ...","insert ..."] in addBatch
                // order.
                g.writeArrayFieldStart("statementText");
                for(String sqlStmt: cmds)
                    g.writeString(sqlStmt);
                g.writeEndArray();
                
            }
            g.writeStringField("emulate", "jdbc");
            g.writeNumberField("offset", offset);
            // The limit is the fetch size when it is positive and 25 otherwise, matching
            // getFetchSize's default. For example, setFetchSize(100) sends "limit":100.
            if (fetchSize > 0)
                g.writeNumberField("limit", fetchSize);
            else
                g.writeNumberField("limit", 25);
            g.writeEndObject();
            // Closing the generator flushes the buffered JSON into the writer; before this the
            // writer may be incomplete.
            g.close();
        }
        catch (IOException e){
            // Write failures are only logged, so an entry is still returned; its generator is null
            // if createGenerator itself failed.
            LOGGER.log(Level.SEVERE, e.getMessage());
        }
        
        // SimpleEntry is used as a plain pair so the caller gets both the generator and the writer
        // holding the text.
        return new AbstractMap.SimpleEntry<JsonGenerator,Writer>(g, writer);
    }
    
    /**
     * Gets the CloseableHttpResponse when basic authentication is used
     * @param postWriter - Writer with JSON
     * @param root - URI
     * @return CloseableHttpResponse
     * @throws SessionException
     */
    protected CloseableHttpResponse getBasicAuthResponse(Writer postWriter, URI root) throws SessionException {
        CloseableHttpResponse response = null;
        
        // The JSON text is sent as a UTF-8 entity, independent of the platform's default charset.
        StringEntity strEntity = new StringEntity(postWriter.toString(), StandardCharsets.UTF_8);
        Session session = this.conn.getSession();
        // The session builds and executes the POST. A SessionException is left to executeInternal
        // or executeUpdateInternal, which map it to an SQLException.
        HttpPost post= session.createPost(root);
        post.addHeader("Content-Type", "application/json");
        post.setEntity(strEntity);
        response = session.executeRequest(post);
        
        return response;
    }
    
    /**
     * Gets the CloseableHttpResponse when OCI authentication is used
     * @param postWriter - Writer with JSON
     * @param root - URI
     * @return CloseableHttpResponse
     * @throws SessionException, GeneralSecurityException, IOException 
     */
    protected CloseableHttpResponse getOCIAuthResponse(Writer postWriter, URI root) throws SessionException, 
                    GeneralSecurityException, IOException {
        CloseableHttpResponse response = null;
        
        OCIRESTClient client = this.conn.getOCIRESTClient();
        // Only the host and path of root go into the request; its scheme, port and query are not
        // passed to the builder.
        OCIRequest request = new OCIRequest.Builder()
                .host(root.getHost())
                .method("post")
                .body(postWriter.toString())
                .target(root.getPath())
                .contentType("application/json")
                .build();
         
        // the OCI client answers with HttpClient 4's response
        response = Connection.ociAnswer(client.getResponse(request));
        return response;
    }
    
    /**
     * Execute a SQL statement and retrieves the response. 
     * This is used by both executeQuery and execute 
     * @param sql - SQL statement
     * @return CloseableHttpResponse
     * @throws SQLException 
     */
    protected CloseableHttpResponse executeInternal(String sql) throws SQLException {
        // The emptiness check applies only outside batch mode, because a batch body comes from
        // cmds and the sql argument may be null then.
        if(batch == false && (sql == null || sql.isEmpty())) {
            int error_code = 17104;
            throw new SQLException(RestjdbcResources.getString("ORA_17104"), SQLStateMapping.getSQLState(error_code), error_code);
        }
        this.sql = sql;
        StringBuilder uri = new StringBuilder();
        CloseableHttpResponse response = null;
        
        // Locking on the shared connection makes statements that use one connection send their
        // requests one at a time. Reading the reply happens after the lock is released, in the
        // caller.
        synchronized(conn) {
            uri.append(getConn().getUri());
            // getUri's text is joined directly, so "_/sql" is appended with no separator of its
            // own.
            uri.append("_/sql");
            URI root = URI.create(uri.toString());
            try {
                // Every execution starts at offset 0, meaning the first row of the result.
                AbstractMap.SimpleEntry<JsonGenerator, Writer> simpleEntry = generatePost(sql, 0);
                JsonGenerator g = simpleEntry.getKey();
                Writer writer = simpleEntry.getValue();
                g.close();

                // basic_auth on the connection picks the request path: a session POST for basic
                // authentication, an OCI request otherwise.
                if(conn.basic_auth)
                    response = getBasicAuthResponse(writer, root);
                else
                    response = getOCIAuthResponse(writer, root);
            } catch (SessionException e) {
                // refused throws RESTJDBC_008 when the cause is an authentication failure; any
                // other session failure falls through to the 17002 exception.
                refused(e);
                // no answer to go on with
                ExceptionUtil.throwSQLException(17002, e);
            } catch (IllegalStateException | IOException e) {
                LOGGER.log(Level.SEVERE, e.getMessage());
                // no answer to go on with (a closed connection's client is shut down)
                ExceptionUtil.throwSQLException(17002, e);
            } catch (GeneralSecurityException e) {
                LOGGER.log(Level.SEVERE, e.getMessage());
                throw new SQLException(e.getMessage(), e);
            }    
        // The response is returned unclosed; the calling execute method or ResultSet must close
        // it.
        return response;
        }
    }
    
    /**
     * A session the service refused (its credentials) is reported as the connection reports a
     * refused session.
     */
    protected static void refused(SessionException e) throws SQLException {
        // Returns normally for any other cause, so the caller goes on to throw its own connection
        // error.
        if (e.getCause() instanceof AuthenticationFailedException) {
            throw new SQLException(RestjdbcResources.get("RESTJDBC_008"), e);
        }
    }

    /**
     * Process any errors in the response from the executed SQL statement
     * @param node 
     */
    protected void handleErrors(TreeNode node) throws SQLException {
        // Only the first element of items is inspected, and at least one element is expected,
        // since next() on an empty iterator throws NoSuchElementException.
        JrsArray arr = ((JrsArray)node.get("items"));
        Iterator<JrsValue> elements =  arr.elements();
        JrsValue value = elements.next();
        // With an errorCode, the SQLException carries errorDetails as its message, an SQLState
        // mapped from the code, and the code itself as the vendor code. For example, errorCode 942
        // gives vendor code 942.
        if (value.get("errorCode") != null) {
            JrsNumber n = (JrsNumber)value.get("errorCode");
            int error_code = n.getValue().intValue();
            JrsString s = (JrsString)value.get("errorDetails");
            String error_details = s.getValue();
            throw new SQLException(error_details, SQLStateMapping.getSQLState(error_code), error_code);
        } else if (value.get("errorDetails") != null) {
            JrsNumber n = (JrsNumber)value.get("errorCode");
            int error_code = n != null ? n.getValue().intValue() : 0;
            JrsString s = (JrsString)value.get("errorDetails");
            String error_details = s.getValue();
            throw new SQLException(error_details);
        }
        
    }
    
    /**
     * Creates and returns a Json Node
     * @param response
     * @return TreeNode
     * @throws SQLException
     */
    protected TreeNode createJsonNode(CloseableHttpResponse response) throws SQLException {
        // The whole content stream is read into a jackson-jr tree. Any failure, whether in reading
        // or parsing, becomes the 17001 exception, and the original exception is only logged, not
        // chained.
        HttpEntity entity = response.getEntity();
        JSON json = JSON.std.with(new JacksonJrsTreeCodec());
        TreeNode r = null;
        try {
            InputStream is = entity.getContent();
            r = json.treeFrom(is);
        } catch (Exception e) {
            LOGGER.severe(e.getMessage());
            int error_code = 17001;
            throw new SQLException(RestjdbcResources.getString("ORA_17001"), SQLStateMapping.getSQLState(error_code), error_code);
        }
        return r;
    }
    
    /**
     * Gets the result (updateCount) from the REST call to the ORDS
     * @param node
     * @return int
     * @throws SQLException
     */
    protected int getResult(TreeNode node) throws SQLException {
        // Only the first item is read. For {"items":[{"result":3}]} this returns 3; an item
        // holding resultSet, or one with neither field, gives -1.
        int result = -1; // -1 when no update count is available
                
        JrsArray arr = ((JrsArray)node.get("items"));
        Iterator<JrsValue> elements =  arr.elements();
        JrsValue value = elements.next();
        JrsValue result2 = value.get("result");
        if (value.get("resultSet") != null) 
           return result;
        else if (value.get("result") != null) {
            JrsNumber n = (JrsNumber)value.get("result");
            result = n.getValue().intValue();
        }
        
        return result;
        
    }
    
    @Override
    public java.sql.ResultSet executeQuery(String sql) throws SQLException 
    {
        rsCount++;
        // The response is handed, unclosed, to the new ResultSet along with this statement and its
        // connection.
        CloseableHttpResponse response = executeInternal(sql);        
        ResultSet rs = new ResultSet (response, this, getConn());
        setCurrentResultSet(rs); 
        
        updateCount = -1; // SQL statement produces a ResultSet object
        return rs;
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        // Returns true whenever no exception is thrown, even for DML. Callers tell query from
        // update through getUpdateCount, which is -1 when the reply holds a result set.
        boolean result = false;
        CloseableHttpResponse response = null;
        TreeNode node = null;
        try {

            // default return value
            result = true;

            response = executeInternal(sql);  
            // The steps run in order: parse, then raise any error item, then record the count. A
            // reply with an error never sets updateCount.
            node = createJsonNode(response);

            handleErrors(node);

            updateCount = getResult(node);
        } catch(SQLException e) {
           throw e; 
        } finally {
            // The response is closed on both success and failure; a failure to close is only
            // logged, so it cannot hide the statement's own exception.
            if(response != null)
              try {
                response.close();
              }catch(IOException e) {
                LOGGER.log(Level.SEVERE, e.getMessage(), e.getStackTrace());
              }
        }
        return result;
    }
    
    /**
     * Execute a SQL statement and retrieves the response. 
     * This is used by executeUpdate 
     * @param sql - SQL statement
     * @return CloseableHttpResponse
     * @throws SQLException 
     */
    protected CloseableHttpResponse executeUpdateInternal(String sql) throws SQLException {
        // Unlike executeInternal, there is no batch exemption here. The body also has no emulate
        // field and a fixed limit of 1, regardless of fetchSize, so only one row of any result
        // comes back.
        if(sql == null || sql.isEmpty()) {
            int error_code = 17104;
            throw new SQLException(RestjdbcResources.getString("ORA_17104"), SQLStateMapping.getSQLState(error_code), error_code);
        }
        this.sql = sql;
        StringBuilder uri = new StringBuilder();
        CloseableHttpResponse response = null;
        synchronized(conn){
            Session session = this.conn.getSession();
            uri.append(getConn().getUri());
            uri.append("_/sql");
            URI root = URI.create(uri.toString());
            try {
                JsonFactory f = new JsonFactory();
                Writer writer = new StringWriter();
                JsonGenerator g = null;
                g = f.createGenerator(writer);
                g.writeStartObject();
                // For example: {"statementText":"update t set c=1","offset":0,"limit":1}.
                g.writeStringField("statementText", sql);
                g.writeNumberField("offset", 0);
                g.writeNumberField("limit", 1);
                g.writeEndObject();
                g.close();

                if(conn.basic_auth)
                    response = getBasicAuthResponse(writer, root);
                else
                    response = getOCIAuthResponse(writer, root);

            } catch (SessionException e) {
                refused(e);
                // no answer to go on with
                ExceptionUtil.throwSQLException(17002, e);
            } catch (IllegalStateException | IOException e) {
                LOGGER.log(Level.SEVERE, e.getMessage());
                // no answer to go on with (a closed connection's client is shut down)
                ExceptionUtil.throwSQLException(17002, e);
            } catch (GeneralSecurityException e) {
                LOGGER.log(Level.SEVERE, e.getMessage());
                throw new SQLException(e.getMessage(), e);
            }
        }
        return response;
    }
    
    @Override
    public int executeUpdate(String sql) throws SQLException {
        // Ends as the first item's result, or -1 when the reply has a resultSet or no result
        // field.
        int result = 0;
        CloseableHttpResponse response = null;
        TreeNode node = null;
        try {

            response = executeUpdateInternal(sql);     
            node = createJsonNode(response);

            handleErrors(node);

            result = getResult(node);
        } finally {
            if(response != null)
              try {
                response.close();
              }catch(IOException e) {
                LOGGER.log(Level.SEVERE, e.getMessage(), e.getStackTrace());
              }
        }
        // Reached only when no exception was thrown, so a failed update leaves the previous
        // updateCount in place.
        updateCount = result;
        return result;
    }

    @Override
    public void close() throws SQLException {
        // Only flips the flag and resets maxRows; neither the current result set nor the
        // connection is closed. A second call does nothing.
        if(!closed) {
            closed = true;
            maxRows = 0;
        }
    }

    @Override
    public java.sql.Connection getConnection() throws SQLException {
        ensureOpen();
        return conn;
    }
    
    /**
     * Verifies that both the statement and connection are not closed 
     * 
     * @throws SQLException
     */
    protected void ensureOpen() throws SQLException {
        // The statement is checked before the connection, so a closed statement on a closed
        // connection reports 17009.
        if(closed) {
            ExceptionUtil.throwSQLException(17009);  //Statement is closed
        }
        if(conn.isClosed()) {
            ExceptionUtil.throwSQLException(17008); // Connection is closed
        }
    }

    @Override
    public int getFetchDirection() throws SQLException {
        ensureOpen();
        return java.sql.ResultSet.FETCH_FORWARD;
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        
        // The connection lock is taken before ensureOpen, so the check and the warning update
        // happen together with respect to requests on the same connection.
        synchronized(getConn()){
       
            ensureOpen();
            switch(direction) {
                // Reverse and unknown directions are accepted with only a warning, and fetching
                // stays forward-only. Forward is a no-op, and any other value throws ORA_17308.
                case java.sql.ResultSet.FETCH_REVERSE:
                case java.sql.ResultSet.FETCH_UNKNOWN:
                {
                    sqlWarning = new SQLWarning(RestjdbcResources.get("RESTJDBC_007"));
                } break;
                case java.sql.ResultSet.FETCH_FORWARD: { } break;
                default:
                    throw new java.sql.SQLException(RestjdbcResources.getString("ORA_17308"));
                }
            }
    }

    @Override
    public int getMaxRows() throws SQLException {
         ensureOpen();
         // maxRows is a long but is only ever set from an int, so this cast never loses digits.
         return (int)this.maxRows;
    }

    
    @Override
      public void setMaxRows(int max) throws SQLException {
         ensureOpen();
         // Negative values are rejected with vendor code 17068 and its mapped SQLState; zero is
         // stored as given.
         if (max < 0)
         {
             int errorCode = 17068;
             throw new java.sql.SQLException(RestjdbcResources.getString("ORA_17068"), SQLStateMapping.getSQLState(errorCode), errorCode );
         }
         this.maxRows = max;
      }
    
    /**
     * 0 means unset. generatePost then sends a limit of 25, and getFetchSize reports 25.
     */
    protected long fetchSize = 0;

    @Override
    public void setFetchSize( int rows ) throws SQLException
    {
        ensureOpen();
        // Zero is accepted and restores the default limit of 25; only negative counts throw
        // ORA_17433.
        if (rows < 0) {
            throw new java.sql.SQLException( RestjdbcResources.getString("ORA_17433"));
        }
        this.fetchSize = rows;
    }
    
    /**
     * Retrieves the number of result set rows that is the default fetch size 
     * for <code>ResultSet</code> objects generated from this 
     * <code>Statement</code> object.
     * If this <code>Statement</code> object has not set
     * a fetch size by calling the method <code>setFetchSize</code>,
     * 25 is returned.
     * @return the default fetch size for result sets generated
     * from this <code>Statement</code> object
     * @exception SQLException if this method is called on a closed <code>Statement</code>
     * @see #setFetchSize
     */
    @Override
    public int getFetchSize() throws SQLException {
        ensureOpen();
          if(this.fetchSize == 0)
               return 25; 
          else
              return (int) this.fetchSize;
    }

@Override
public void closeOnCompletion() throws SQLException {
    ensureOpen();
    if(!closed)
        isCloseOnCompletion = true;
}

@Override
public boolean isCloseOnCompletion() throws SQLException {
    ensureOpen();
    return isCloseOnCompletion;
}

@Override
public boolean isClosed() throws SQLException {
    // Only reports the state; the statement is not closed here. This
    // check has no ensureOpen, so it also works after close.
    return this.closed;
}

    @Override
    public java.sql.ResultSet getResultSet() throws SQLException {
        // Has no ensureOpen check, so it works after close too. It returns the set from the last
        // executeQuery, or null if none ran.
        return getCurrentResultSet();
    }

    @Override
    public void clearWarnings() throws SQLException {
        ensureOpen();
        sqlWarning = null;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        ensureOpen();
        LogUtil.logOrException(getConnection(), null, "Statement.getWarnings() not supported", null);
        return sqlWarning;
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        // Both query timeout methods throw RestJdbcNotImplementedException, so no per-statement
        // timeout is ever applied to the HTTP request.
        throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED", "getQueryTimeout()",  getClass().getSimpleName()));
    }

    @Override
    public void setQueryTimeout(int seconds) throws SQLException {
        throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED", "setQueryTimeout(int seconds)",  getClass().getSimpleName()));
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED", "unwrap(Class<T> iface)",  getClass().getSimpleName()));
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED", "isWrapperFor(Class<?> iface)",  getClass().getSimpleName()));
    }
    
    @Override
    public int getMaxFieldSize() throws SQLException {
            // Both field-size methods throw RestJdbcUnsupportedException, a different type from
            // the not-implemented exceptions used elsewhere here.
            throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "getMaxFieldSize()",  getClass().getSimpleName()));
    }

    @Override
    public void setMaxFieldSize(int max) throws SQLException {
            throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "setMaxFieldSize(int max)",  getClass().getSimpleName()));
    }

    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
            ensureOpen();
            // Only logged; SQL text is sent to the endpoint exactly as given.
            LogUtil.log(null, Level.INFO, "setEscapeProcessing does not affect the REST JDBC driver", null);
    }

    @Override
    public void cancel() throws SQLException {
            // No request is sent to stop work already running on the server; the call is only
            // reported through logExceptionUnsupported.
            ExceptionUtil.logExceptionUnsupported(this.conn, "cancel()",  getClass().getSimpleName());
    }

    @Override
    public void setCursorName(String name) throws SQLException {
            throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED", "setCursorName(String name)",  getClass().getSimpleName()));
    }

    @Override
    public int getUpdateCount() throws SQLException {
            ensureOpen();
            return this.updateCount;
    }

    @Override
    public boolean getMoreResults() throws SQLException {
            // This overload throws, while getMoreResults(int) logs and returns false.
            throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED", "getMoreResults()",  getClass().getSimpleName()));
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
            ExceptionUtil.logExceptionUnsupported(this.conn, "getResultSetConcurrency()",  getClass().getSimpleName());
            return 0;
    }

    /**
     * Result sets built from this statement are only reported as forward-only; no other type can
     * be selected.
     */
    @Override
    public int getResultSetType() throws SQLException {
            ensureOpen();
         // only forward-only result sets are supported
            return java.sql.ResultSet.TYPE_FORWARD_ONLY;
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        // Neither ensureOpen nor a null check runs here, so commands can be queued on a closed
        // statement and are only sent by executeBatch.
        batch = true;
        cmds.add(sql);
    }

    @Override
    public void clearBatch() throws SQLException {
        // Empties the queue and leaves batch mode, so the next execute sends the sql argument
        // again.
        batch = false;
        cmds.clear();
    }
    
    /**
     * Creates an array of updateCounts from the result of the REST call
     * @param node
     * @return int[]
     * @throws SQLException
     */
    protected int[] createIntArray(TreeNode node) throws SQLException {
        // Reads items[0].result, which is expected to be an array of numbers, one per batch
        // statement. For example, [1,1,0] becomes {1,1,0}.
        int i = 0;
        
        // Get the "items" array
        TreeNode resultNode = node.get("items")
                .get(0)              // only the first element is read
                .get("result");      // list of ints - i.e. updateCounts
        int[] result = new int[resultNode.size()];
        
        // The loop stops at the first index past the end, where get returns null. An element that
        // is not a number causes a ClassCastException, which is turned into the 17089 exception.
        while(resultNode.get(i) != null) {
            try {
                JrsNumber n = (JrsNumber)resultNode.get(i);
                result[i] = n.getValue().intValue();
                ++i;
            } catch(Exception e) {
                ExceptionUtil.throwSQLException(17089);
            }
        }          

        return result;
    }
    
    /**
     * Executes the batch statements
     */
    @Override
    public int[] executeBatch() throws SQLException {
    // With nothing queued no request is sent: the empty array is returned and updateCount becomes
    // 0.
    int[] result = {};
        if(batch == true){
            CloseableHttpResponse response = null;
            try {
                // The argument is the last single-statement text. In batch mode executeInternal
                // skips its emptiness check and generatePost ignores it, sending cmds instead.
                response = executeInternal(sql);  
                TreeNode node = createJsonNode(response);
                handleErrors(node);
                result = createIntArray(node);
            } finally {    
                // Batch state is reset in finally, so commands from a failed batch are also
                // discarded and are not resent.
                batch = false;
                cmds.clear();
                if(response != null)
                  try {
                    response.close();
                  }catch(IOException e) {
                    LOGGER.log(Level.SEVERE, e.getMessage(), e.getStackTrace());
                  }
            }
        }
        // updateCount becomes the number of counts returned, for example 3 for a three-statement
        // batch.
        updateCount = result.length;
        return result;
    }

    @Override
    public boolean getMoreResults(int current) throws SQLException {
            ExceptionUtil.logExceptionUnsupported(this.conn, "getMoreResults(int current)",  getClass().getSimpleName());
            return false;
    }

    @Override
    public java.sql.ResultSet getGeneratedKeys() throws SQLException {
            // Returns null after the unsupported call is reported, so callers get no generated
            // keys.
            ExceptionUtil.logExceptionUnsupported(this.conn, " getGeneratedKeys()",  getClass().getSimpleName());
            return null;
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
            // These overloads send nothing to the server; each reports the call as unsupported and
            // returns 0 or false.
            ExceptionUtil.logExceptionUnsupported(this.conn, "executeUpdate(String sql, int autoGeneratedKeys)",  getClass().getSimpleName());
            return 0;
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
            ExceptionUtil.logExceptionUnsupported(this.conn, "executeUpdate(String sql, int[] columnIndexes)",  getClass().getSimpleName());
            return 0;
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
            ExceptionUtil.logExceptionUnsupported(this.conn, "executeUpdate(String sql, String[] columnIndexes)",  getClass().getSimpleName());
            return 0;
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
            ExceptionUtil.logExceptionUnsupported(this.conn, "(String sql, int autoGeneratedKeys)",  getClass().getSimpleName());
            // Only this overload also resets updateCount, to 0; the other unsupported execute
            // overloads leave it as it was.
            updateCount = 0;        
            return false;
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
            ExceptionUtil.logExceptionUnsupported(this.conn, "(String sql, int[] columnIndexes)",  getClass().getSimpleName());
            return false;
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
            ExceptionUtil.logExceptionUnsupported(this.conn, "execute(String sql, String[] columnNames)",  getClass().getSimpleName());
            return false;
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
            ExceptionUtil.logExceptionUnsupported(this.conn, "getResultSetHoldability()",  getClass().getSimpleName());
            return 0;
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        ensureOpen();
        LogUtil.log(null, Level.INFO, "setPoolable does not affect the REST JDBC driver", null);
    }

    @Override
    public boolean isPoolable() throws SQLException {
        ensureOpen();
        // Always false, whatever setPoolable was given, since that call only logs.
        return false;
    }
    
    public String getSqlString(){
        return this.sql;
    }

    /**
     * Has no closed check, unlike getResultSet's neighbours that call ensureOpen.
     */
    public java.sql.ResultSet getCurrentResultSet() {
        return currentResultSet;
    }

    public void setCurrentResultSet(java.sql.ResultSet currentResultSet) {
        this.currentResultSet = currentResultSet;
    }

    public Connection getConn() {
        return conn;
    }

    public void setConn(Connection conn) {
        this.conn = conn;
    }
    
    /**
     * Public access to executeInternal
     * @param sql
     * @return CloseableHttpResponse
     * @throws SQLException
     */
    public CloseableHttpResponse orestExecuteInternal(String sql) throws SQLException {
        // Exposes executeInternal to callers outside the package. The caller takes over closing
        // the returned response.
        return executeInternal(sql);
    }
}
