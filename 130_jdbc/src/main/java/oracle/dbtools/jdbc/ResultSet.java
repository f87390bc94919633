/*
 * Implements a forward-only, read-only JDBC result set over the JSON body of a REST SQL response,
 * reading that body one byte at a time instead of parsing it whole. A constructor takes the
 * statement's settings and scans the start of the body for the time zone entry, a resultSet or
 * errorCode key, and the column metadata, which becomes a Jackson jr tree behind getMetaData. Each
 * next() cuts one row object out of the items array, parses it, and stores its fields by 1-based
 * position in rowData and by name in colNames, where the getters read them. When the items array
 * closes, a fixed-width value after it decides whether a new POST with a larger offset fetches
 * another batch, whose header is scanned the same way on the new stream. These steps share the
 * stream and the current byte in c, so they must run in this order. Every update method throws as
 * unsupported, and so do beforeFirst, afterLast, first, last, relative and previous.
 */
package oracle.dbtools.jdbc;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.jr.ob.JSON;
import com.fasterxml.jackson.jr.ob.JSONObjectException;
import com.fasterxml.jackson.jr.stree.JacksonJrsTreeCodec;
import com.fasterxml.jackson.jr.stree.JrsNumber;
import com.fasterxml.jackson.jr.stree.JrsObject;
import com.fasterxml.jackson.jr.stree.JrsString;
import com.fasterxml.jackson.jr.stree.JrsValue;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.AbstractMap;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import oracle.dbtools.http.Session;
import oracle.dbtools.http.SessionException;
import oracle.dbtools.jdbc.util.DateTimestampsUtil;
import oracle.dbtools.jdbc.util.ExceptionUtil;
import oracle.dbtools.jdbc.util.LogUtil;
import oracle.dbtools.jdbc.util.RestJdbcNotImplementedException;
import oracle.dbtools.jdbc.util.RestJdbcUnsupportedException;
import oracle.dbtools.jdbc.util.RestjdbcResources;
import oracle.dbtools.jdbc.util.SQLStateMapping;
import oracle.dbtools.oci.OCIRESTClient;
import oracle.dbtools.oci.OCIRequest;
import oracle.sql.TIMESTAMPTZ;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.StringEntity;

public class ResultSet implements java.sql.ResultSet  {		
	
	/**
	 * Logger for parse progress and for the failures that several scanning methods log instead of
	 * throwing.
	 */
	Logger LOGGER = Logger.getLogger(ResultSet.class.getName());
	
	/**
	 * Key of the array that holds the row objects; startResults looks for it as a quoted string.
	 */
	private static final String TOKEN_START_STR = "items";
	/**
	 * Key of the column metadata array; startMetaData stops right after it, and createMetadataTree
	 * writes it back as the key of the JSON object it rebuilds.
	 */
	private static final String TOKEN_START_METADATA = "metadata";
	/**
	 * Key that marks a failure; isResultSetSection and startMetaData both branch on it, and
	 * handleErrors reads its numeric value as the error code.
	 */
	private final String TOKEN_ERR = "errorCode";
	/**
	 * Key of a message array that startMetaData hands to processResponse, which logs the text or
	 * throws it.
	 */
	private static final String TOKEN_RESPONSE = "response";
	
	//character codes used while parsing the response payload
	private static final int QUOTES = 34;
	/**
	 * Matched inside quoted text so that an escaped character is not taken for a delimiter.
	 */
	private static final int BACKSLASH = 92;
	/**
	 * Compared with the byte after a backslash to spot the \n escape, which processError and
	 * processResponse turn into System.lineSeparator().
	 */
	private static final int NEWLINE = 110;
	
	private static final int SPACE = 32;
	/**
	 * The brace and bracket codes drive the depth counters in createMetadataTree and walkRow,
	 * which decide where the metadata array and each row object end.
	 */
	private static final int START_OBJECT = 123;
	private static final int END_OBJECT = 125;
	private static final int START_ARRAY = 91;
	private static final int END_ARRAY = 93;
	
	private boolean debug = false;
	private boolean isResultsStarted = false;
	private boolean isResultsEnded = false;
	/**
	 * Most recent byte read from stream, shared by getTimeZoneID, isResultSetSection,
	 * startMetaData, createMetadataTree, startResults and walkRow; startResults and walkRow begin
	 * from the value left here, and -1 means the stream has ended, which stops the loops whose
	 * condition is c > -1.
	 */
	private int c;
	/**
	 * Column name to 1-based position. extractColIndex fills it from the metadata on first use and
	 * next() adds each row's keys; as a LinkedHashMap, a name put again keeps its first place in
	 * iteration while its value is overwritten.
	 */
	protected LinkedHashMap<String, Integer> colNames = new LinkedHashMap<String, Integer>();
	/**
	 * Set once extractColIndex has copied the metadata column names into colNames, so that copy
	 * runs only once.
	 */
	protected boolean colNamesExtracted = false;
	/**
	 * Values of the current row keyed by 1-based position, overwritten field by field on each
	 * successful next(); getRowStr, getBoolean and getObjectHelper read from here.
	 */
	private Map<Integer, TreeNode> rowData = new HashMap<Integer, TreeNode>(); 
	/**
	 * Parsed object of the form {"metadata": [...]}; column type names are looked up in it at
	 * column index minus one, and getMetaData wraps it.
	 */
	private TreeNode rsMetadataTree = null;
	/**
	 * Body of the current batch response; startNewFetch closes it and puts the next batch's body
	 * in its place.
	 */
	private InputStream stream = null;
	/**
	 * True once a resultSet key has been found in the current batch; getMetaData refuses to answer
	 * while it is false.
	 */
	private boolean metadata = false;
	/**
	 * Set when no resultSet key is found or the items array is empty; next() then returns false
	 * and getRowStr rejects in-range columns.
	 */
	private boolean emptyResultSet = false;
	/**
	 * At most one of stmt, pstmt and cstmt is set, by whichever constructor ran; getStatement
	 * returns it, and executeInternal uses stmt or pstmt to build the next batch request.
	 */
	private Statement stmt = null;
	private PreparedStatement pstmt = null;
	private CallableStatement cstmt = null;
	/**
	 * Set together with closed by close().
	 */
	private boolean isResultSetClosed = false;
	/**
	 * Row limit taken from the statement; 0 means no limit, and next() and startNewFetch compare
	 * rowCount with it.
	 */
	private long maxRows = 0;
	protected boolean closed = false;
	/**
	 * Row offset of the latest request, advanced by fetchSize before each follow-up request is
	 * built.
	 */
	private int offset = 0;
	/**
	 * SQL text sent again with each follow-up request; the Statement constructor reads it from the
	 * statement and the PreparedStatement constructor takes it as an argument.
	 */
	private String sql = null;
	/**
	 * Whether the last value read through getRowStr was SQL NULL, as wasNull() reports it.
	 */
	protected boolean wasNull = false;
	protected Connection conn = null;
	/**
	 * Bind data, types and out types start as empty maps and are replaced by the prepared or
	 * callable statement's maps in those constructors.
	 */
	protected Map<Object,LinkedList<Object>> data = new HashMap<Object,LinkedList<Object>>();
	protected Map<Object,String> types =  new HashMap<Object,String>();
	private Map<Object, Integer> outTypes = new HashMap<Object, Integer>();
	/**
	 * Zone name read from the defaultTimeZone entry of the body, passed to DateTimestampsUtil when
	 * date and time values are converted.
	 */
	private String timeZoneID = null;
	/**
	 * Set by the first call to next() that passes the closed check; nextCalled() rejects getters
	 * until then.
	 */
	private boolean next = false;
	/**
	 * Failure of the last batch request, thrown by the next call to next().
	 */
	private SQLException fetchError = null;
	
	/**
	 * This constructor is called when executeQuery is called in Statement
	 * @param response
	 * @param stmt
	 * @throws SQLException
	 */
	public ResultSet(CloseableHttpResponse response, Statement stmt, Connection conn) throws SQLException {
		HttpEntity entity  = response.getEntity();
		this.conn = conn;
		sql =  stmt.getSqlString();
		// fetchSize and maxRows are copied as plain values, so later changes on the statement do
		// not reach this result set, and setFetchSize here changes only this copy.
		fetchSize = stmt.getFetchSize();
		this.stmt = stmt;
		pstmt = null;
		cstmt = null;
		try {
			maxRows = stmt.getMaxRows();
			stream = entity.getContent();	
			// metadataCreated is still false here; the same check runs in startNewFetch after it
			// is reset. If isResultSetSection returns false, metadataCreated stays false and
			// next() returns false at once.
			if (!metadataCreated && isResultSetSection()) {
				startMetaData();
				createMetadataTree();
				metadataCreated = true;
			}
			
		} catch (IllegalStateException|IOException e) {
			// An IllegalStateException or IOException from getContent is only logged;
			// metadataCreated stays false, so next() will return false.
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		} 
	}
	
	/**
	 * This constructor is called when executeQuery is called in prepared statement
	 * @param response
	 * @param stmt
	 * @param conn
	 * @param sql
	 * @throws SQLException
	 */
	public ResultSet(CloseableHttpResponse response, PreparedStatement stmt, Connection conn, String sql) throws SQLException {
		HttpEntity entity  = response.getEntity();
		// sql comes from the argument rather than the statement, and the bind types and data are
		// taken as getTypes and getData return them.
		this.sql = sql;
		this.conn = conn;
		pstmt = stmt;
		this.stmt = null;
		cstmt = null;
		fetchSize = stmt.getFetchSize();
		types = stmt.getTypes();		
		data = stmt.getData();
		try {
			maxRows = stmt.getMaxRows();
			stream = entity.getContent();	
			
			if (!metadataCreated && isResultSetSection()) {
				startMetaData();
				createMetadataTree();
				metadataCreated = true;
			}
		} catch (IllegalStateException |IOException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		} 
		
	}
	
	/**
	 * This constructor is called when executeQuery is called in callable statement
	 * @param response
	 * @param stmt
	 * @param conn
	 * @throws SQLException
	 */
	public ResultSet(CloseableHttpResponse response, CallableStatement stmt, Connection conn) throws SQLException {
		HttpEntity entity  = response.getEntity();
		this.conn = conn;
		cstmt = stmt;
		pstmt = null;
		this.stmt = null;
		fetchSize = stmt.getFetchSize();
		types = stmt.getTypes();		
		data = stmt.getData();
		// outTypes is taken only by the two callable constructors.
		outTypes = stmt.getOutTypes();
		try {
			maxRows = stmt.getMaxRows();
			stream = entity.getContent();	
			if (!metadataCreated && isResultSetSection()) {
				startMetaData();
				createMetadataTree();
				metadataCreated = true;
			}
		} catch (IllegalStateException|IOException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		} 
		
	}
	
	/**
	 * This constructor reads the ResultSet of a CallableStatement from a stream
	 * @param is
	 * @param stmt
	 * @throws SQLException
	 */
	public ResultSet(InputStream is, CallableStatement stmt) throws SQLException {
		// Works like the callable constructor but reads an already open stream and sets no
		// connection, so conn stays null and ensureOpen skips its connection check.
		cstmt = stmt;
		pstmt = null;
		this.stmt = null;
		fetchSize = stmt.getFetchSize();
		types = stmt.getTypes();		
		data = stmt.getData();
		outTypes = stmt.getOutTypes();
		try {
			maxRows = stmt.getMaxRows();
			stream = is;	
			if (!metadataCreated && isResultSetSection()) {
				startMetaData();
				createMetadataTree();
				metadataCreated = true;
			}
		} catch (IllegalStateException e) {
			// Only IllegalStateException is caught here; an SQLException from the header scan
			// reaches the caller.
			LOGGER.log(Level.SEVERE, e.getCause().toString());
		} 
	}
	
	/**
	 * Creates a ResultSet from an already extracted metadata tree
	 * @param metadata
	 * @param items
	 * @throws SQLException
	 */
	public ResultSet(TreeNode metadata, String items) throws SQLException{
		
		// Only the metadata tree is stored; with metadataCreated and metadata both false, next()
		// returns false and getMetaData throws error 17283.
		this.rsMetadataTree = metadata;
	}
	
	
	/**
	 * extract the ResultSetMetadata
	 * JRSTree
	 * @throws SQLException
	 */

	protected void createMetadataTree() throws SQLException {
		
		//no metadata tree is created for an empty ResultSet
		if (emptyResultSet) {
			throw new SQLException(RestjdbcResources.getString("RESTJDBC_007"));
		}
		LOGGER.info("Extracting ResultSet metadata");
		// Entered right after the closing quote of the metadata key, so the bytes read are the
		// separator and the array; they are appended to a buffer that already holds {"metadata" to
		// rebuild one JSON object.
		boolean metadataEnded = false;	
		StringBuilder sb = new StringBuilder();
		int innerJsonObj = 0;
		int innerJsonArray = 0;
		sb.append('{');
		sb.append("\"");
		sb.append(TOKEN_START_METADATA);
		sb.append("\"");

		// Every brace and bracket is counted, and the loop stops at the first ']' that brings both
		// counts to zero. For :[{"a":[1]},{}] the counts reach zero on a ']' only at the last
		// character, which closes the metadata array.
		while(!metadataEnded){
			try {
				c = stream.read();
				// A stream that ends before the array closes raises EOFException, which the catch
				// below turns into an SQLException.
				if (c == -1) {
					throw new EOFException();
				}
				if (c == START_OBJECT) {
					innerJsonObj++;
				} else if ((c == START_ARRAY)) {
					innerJsonArray++;
				} else if (c == END_OBJECT) {
					innerJsonObj--;
				} else if (c == END_ARRAY ) {
					innerJsonArray--;
				}
				
				if (innerJsonArray == 0 && innerJsonObj ==0 ){
					if (c == END_ARRAY) {
						metadataEnded = true;
						// The byte after the closing bracket is read and dropped, so the scans
						// that follow start past it.
						stream.read();
					}
				}
					
				// Each byte is widened to a char of the same value, 0 to 255; decoding to UTF-8
				// happens once the whole text is collected.
				sb.append((char)c);	
			} catch (IOException e) {
				Logger.getLogger(getClass().getName()).log(Level.INFO, e.getMessage(), e);
				throw new SQLException(e.getMessage(), e);
			}
		}
		sb.append('}');
		
		//creating the metadata tree using jackson jr
		JSON json = JSON.std.with(new JacksonJrsTreeCodec());
		TreeNode node = null;
		try {
			// ISO-8859-1 maps each char back to the byte it came from, so decoding those bytes as
			// UTF-8 restores multi-byte text: é arrives as bytes C3 A9, is held as the chars Ã and
			// ©, and comes back as é.
			rsMetadataTree = json.treeFrom(new String(sb.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)); // the answer's UTF-8 bytes
			sb = null;
		} catch (IOException e) {
			// A parse failure is only logged, and rsMetadataTree keeps its previous value, null on
			// the first batch.
			Logger.getLogger(getClass().getName()).log(Level.INFO, e.getMessage(), e);
		}
		
		
	}
	/**
	 * method for extracting the time zone.
	 * ex: "defaultTimeZone":"Etc/UTC"
	 */
	private String getTimeZoneID() {
		// Collects the text between each pair of quotes and compares it with defaultTimeZone; on a
		// match the next quoted string is returned. For "defaultTimeZone":"Etc/UTC" the inner loop
		// skips the colon, collects Etc/UTC between its two quotes and returns it. If the stream
		// ends first, the result is null and c is left at -1.
		StringBuilder sb = new StringBuilder();
		String tzToken = "defaultTimeZone";
		String timeZoneID = null;
		boolean getEnv = false;
		int quotes = 0;
		
		while(!getEnv && c > -1) {
			try {
				c = stream.read();				
				if(c == QUOTES) {						
					quotes++;								
				} else if (quotes == 1) {
					sb.append((char)c);
				}
				if (quotes == 2) {						
					quotes = 0;						
					// Keys and values are compared alike, so any quoted string equal to
					// defaultTimeZone counts as the match.
					if(sb.toString().equals(tzToken)) {						
						getEnv = true;
						int q = 0;
						sb.setLength(0);
						
						while(q != 2) {
							c = stream.read();
							if(c == QUOTES) {						
								q++;								
							} else if (q == 1) {
								sb.append((char)c);
							}
						}
						timeZoneID = sb.toString();
					} 
					else {
						sb.setLength(0);
					}					
				}
			} catch (IOException e) {
				LOGGER.severe(e.getMessage());
			}			
		}
		return timeZoneID;
	}
	
	/**
	 * Method to check if a ResultSet section exists in the response payload
	 * @return true/false
	 * @throws SQLException
	 */
	private boolean isResultSetSection() throws SQLException {
		LOGGER.finer("Checking for a ResultSet section in the response");
		
		// The time zone scan runs first and consumes bytes, so a resultSet key before the
		// defaultTimeZone entry would be passed over; if that scan reaches the end, c is -1, the
		// loop below does not run and the answer is false.
		timeZoneID = getTimeZoneID();
		boolean result = false;	
		int quotes = 0;
		StringBuilder sb = new StringBuilder();
		boolean rsSection = false;
		String resultSetToken = "resultSet";
		StringBuilder error = new StringBuilder();
		error.append('{');
		boolean isError = false;
		try {
			// Quoted strings are compared one by one with resultSet and errorCode; on resultSet
			// the loop stops just after its closing quote, leaving the stream there for
			// startMetaData.
			while (!rsSection && c > -1) {
				c = stream.read();	
				if (isError) {
					error.append((char)c);
				} else if (c == BACKSLASH && quotes == 1) {
					c = stream.read(); // an escaped character (a quote too) is text
				} else if(c == QUOTES) {
					quotes++;
				} 
				else if (quotes == 1) 
				{
					sb.append((char)c);
				}
				if(!isError && quotes == 2){
					quotes = 0;
					if (sb.toString().equals(resultSetToken)) {
						rsSection = true;
						metadata=true;
						result = true;
					}else if(sb.toString().equals(TOKEN_ERR)){
						metadata=false;
						error.append("\"");
						error.append(TOKEN_ERR);
						error.append("\"");
						isError = true;
					}
					else {
						sb.setLength(0);
					}
				}
			}
			if (isError) {
				error.delete(error.length()-3, error.length());
				JSON json = JSON.std.with(new JacksonJrsTreeCodec());
				TreeNode errorNode = json.treeFrom(new String(error.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				// handleErrors throws when the object carries errorCode or error; otherwise the
				// method carries on and reports no result set.
				handleErrors(errorNode);
			}
			// Without a resultSet key the result set is marked empty and its metadata hidden from
			// getMetaData.
			if (result == false) {
				emptyResultSet = true;
				metadata = false;
			}
			
		} catch (IOException e) {
			LOGGER.log(Level.WARNING,"isResultSetSection(): "+e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * extract the ResultSetMetadata
	 * @throws SQLException 
	 */
	protected void startMetaData() throws SQLException{
		// Continues from where isResultSetSection stopped and reads quoted strings until the
		// metadata key, leaving the stream just after its closing quote for createMetadataTree. A
		// response key hands the rest to processResponse and an errorCode key to processError, and
		// the method ends there without reaching the metadata key.
		boolean metadata_started = false;		
		LOGGER.finer("Extracting the metadata for the ResultSet");
		int quotes = 0;
		StringBuilder sb   = new StringBuilder();
		
		while(!metadata_started && c > -1 ){
			try {
				c = stream.read();		
				
				if (c == QUOTES) {
					quotes++;
				}else if(quotes == 1){
					sb.append((char)c);
				}
				if (quotes == 2) {	
					quotes = 0;
					if (sb.toString().equals(TOKEN_START_METADATA)) {
						metadata_started =true;
						metadata=true;
						break;		
					}
					else if(sb.toString().equals(TOKEN_RESPONSE)) {
						processResponse();
						return;
					}else if(sb.toString().contains(TOKEN_ERR)){						
						processError();
						return;
					}
					
					sb.setLength(0);
				}
			}
			catch(SQLException se) {
				throw se;
			}
			catch(Exception e) {
				if(e.getMessage() != null) {
					LOGGER.log(Level.SEVERE,"startMetaData()" + e.getMessage());					
				}
				else {
					LOGGER.log(Level.SEVERE,"startMetaData(): Error in reading ResultSetMetadata");					
				} 

			}
		}
		sb.setLength(0);
	}
	
	/**
	 * Process the error message in the payload
	 * @throws SQLException
	 * @throws IOException
	 */
	private void processError() throws SQLException, IOException {

		// The first byte after the key's closing quote is skipped. Bytes are then collected,
		// quotes left out, until two quotes have been seen, and the byte after that raises an
		// SQLException whose message is the collected text; the loop has no other way to end.
		StringBuilder sb = new StringBuilder();
		stream.read();
		boolean endErr = false;
		// A local c is used, so the shared cursor field keeps the value it had when the errorCode
		// key was found.
		int c;
		int count = 0;    
		while (!endErr) {
			try {
				c = stream.read();
				if (c == QUOTES ) {
					count++;
				} else if (count < 2) {
					//replace the '\n' with a line break
					if ((c == BACKSLASH) && (stream.read() == NEWLINE)) {
						sb.append(System.lineSeparator());
					} else {
						sb.append((char) c);
					}
				} else {
					String exception = sb.toString();
					throw new SQLException(exception);
				} 
			} catch (IOException e) {
				LOGGER.log(Level.WARNING, e.getCause().toString()); 
			}
		}
	}
	
	/**
	 * Method to log non-error response messages
	 * @throws SQLException
	 */
	private void processResponse() throws SQLException {
		// Logs or throws the text of the array that follows the response key. The first content
		// byte triggers a read of the next five bytes as the word s; later bytes are appended, and
		// if s equals Error ignoring case the text is thrown as an SQLException instead of logged
		// at INFO.
		boolean endErr = false;
		boolean firstwordRead = false;
		int c;
		int array = 0 ;
		boolean entered = false;
		String s = null;
		StringBuilder sb = new StringBuilder();
		boolean error = false;
		
		try {
			while (!endErr) {
				c = stream.read();
				if (c == START_ARRAY) {
					array++;
					// These two reads skip the bytes right after the opening bracket before
					// copying starts.
					c = stream.read();
					c = stream.read();
					entered = true;
				}
				else if (c == END_ARRAY) {
					array--;
				}
				else if (array >= 1){
					// The assignment keeps the byte after a backslash in c, so when it is not n
					// the else branch copies that byte and the backslash itself is dropped.
					if ((c == BACKSLASH) && ((c = stream.read()) == NEWLINE)) {
							sb.append(System.lineSeparator());
					} 
					else {
						if (!firstwordRead) {
							//read the first 5 bytes to detect an "Error" message
							byte[] b = new byte[5];
							stream.read(b);
							s = new String(b);
							sb.append(s);
							firstwordRead = true;
						} else {
							if(s.equalsIgnoreCase("Error")) {
								error = true;
							}
							sb.append((char) c);
						}
					}
				}
				// Once the depth returns to zero after an array was entered, the last collected
				// character is cut off and the text is logged, or thrown when the first word was
				// Error.
				if (array == 0 && entered) {
					endErr = true;
					if(error == false) {
						LOGGER.info(sb.toString().substring(0, sb.toString().length()-1));
					}
					else {
						throw new SQLException(sb.toString().substring(0, sb.toString().length()-1));
					}
				}	
			}
		}
		catch(IOException e) {
			LOGGER.log(Level.WARNING,"processResponse()"+e.toString());
		}
	}
	
	/**
	 * Rows handed out so far; next() increments it before comparing with maxRows, and getRow
	 * returns it. It is not reset between batches, so the maxRows limit spans all of them.
	 */
	private int rowCount = 0;
	/**
	 * True once the header of the current batch has been parsed; startNewFetch resets it before
	 * reading a new batch, and next() returns false while it is false.
	 */
	private boolean metadataCreated = false;
	
	/**
	 * A closed result set throws, and a failure saved by startNewFetch is thrown by this and every
	 * later call. Otherwise the start of the items array is found once per batch, the row limit is
	 * applied, and one row object is read and parsed into rowData and colNames.
	 */
	@Override
	public boolean next() throws SQLException {
		if(closed) {
			int errorCode = 17010;
			throw new SQLException(RestjdbcResources.getString("ORA_"+errorCode)+ ": next", SQLStateMapping.getSQLState(errorCode), errorCode);
		}
		// Set before the checks below, so even a call that returns false or throws fetchError lets
		// later getters pass nextCalled().
		next = true;
		if (fetchError != null) {
			throw fetchError;
		}
		if(!metadataCreated) {
			return false;
		}
		else {
			// startResults runs once per batch, since startNewFetch clears isResultsStarted when
			// it loads a new batch.
			if(!isResultsStarted) {
				startResults();
				isResultsStarted = true;
			}
			if (emptyResultSet) {
				LOGGER.log(Level.INFO, RestjdbcResources.getString("RESTJDBC_014"));
				return false;
			}
			if (isResultsStarted && !isResultsEnded) {
				rowCount++;
				// With maxRows 0 there is no limit; with maxRows 2 the third call sees rowCount 3
				// and returns false; a negative maxRows makes every call that reaches here return
				// false.
				if (maxRows != 0 && (maxRows <= 0 || rowCount > maxRows)) {
					return false;
				} else {
					// walkRow may call startNewFetch when this row is the last of its items array,
					// which can swap in the next batch's stream before this row is parsed.
					String row = walkRow();	
					row = new String(row.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8); // walkRow gives the answer's UTF-8 bytes
					// A codec is built for each row; the flag set below decides how fractional
					// numbers are held, which getRowStr and getBigDecimal rely on.
					JacksonJrsTreeCodec codec = new JacksonJrsTreeCodec();
					// the service's numbers keep their digits (read as doubles, 1234567890123456789.12 was 1234567890123456770)
					codec.setUseBigDecimalForDouble(true);
					JSON json = JSON.std.with(codec);
					TreeNode root= null;
					Iterator<Map.Entry<String, JrsValue>> iterator = null;
					int count ;
					try {
						// The row must be a JSON object; a parse failure becomes error 17089 with
						// the parser's message.
						JrsObject node = (JrsObject)json.treeFrom(row);
						iterator = node.fields();
						row = null;
						count = 0;
					} catch (JSONObjectException e){
						int error_code = 17089;
						throw new SQLException(e.getMessage(), SQLStateMapping.getSQLState(error_code), error_code);
					} catch (IOException e) {
						int error_code = 17089;
						throw new SQLException(e.getMessage(), SQLStateMapping.getSQLState(error_code), error_code);
					}
	
					// Fields are numbered from 1 in their order in the row object, so
					// {"ID":7,"NAME":"x"} puts 7 at 1 and "x" at 2 in rowData, and ID → 1, NAME →
					// 2 in colNames.
					while (iterator.hasNext()) {
						count++;
						Map.Entry<String, JrsValue> entry=iterator.next();
						TreeNode rowData_node = (TreeNode) entry.getValue();
						JSON.std.with(new JacksonJrsTreeCodec());
	
						rowData.put(count, rowData_node);
						colNames.put(entry.getKey(), count);
					}
					return true;
				}
			}
			// Reached once isResultsEnded is set, after the last row of the last batch.
			return false;
		}
	}
	
	/**
	 * Method to get the response entity for REST response
	 * @param postWriter
	 * @param root
	 * @return
	 * @throws SessionException
	 */
	protected CloseableHttpResponse getBasicAuthResponse(Writer postWriter, URI root) throws SessionException {
		// Posts the writer's text as application/json to root through the connection's Session and
		// returns the raw response, whose entity startNewFetch reads.
		StringEntity strEntity = new StringEntity(postWriter.toString());
		Session session = conn.getSession();
		HttpPost post = session.createPost(root);
		post.addHeader("Content-Type", "application/json");
		post.setEntity(strEntity);
		CloseableHttpResponse response = session.executeRequest(post);
		
		return response;  
	}
	
	/**
	 * Method to get the response entity for REST response using OCI
	 * @param postWriter
	 * @param root
	 * @return
	 * @throws SessionException
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	protected CloseableHttpResponse getOCIAuthResponse(Writer postWriter, URI root) throws SessionException, GeneralSecurityException, IOException {
		// Builds the same POST for OCIRESTClient, with host and path taken from root and the same
		// body and content type as the Session variant.
		OCIRESTClient client = conn.getOCIRESTClient();
        OCIRequest request = new OCIRequest.Builder()
        	.host(root.getHost())
           	.method("post")
           	.body(postWriter.toString())
         	.target(root.getPath())
         	.contentType("application/json")
         	.build();
        // the OCI client answers with HttpClient 4's response
        CloseableHttpResponse response = Connection.ociAnswer(client.getResponse(request));
        return response;
	}
	
	/**
	 * Method to process and fetch the more data using offset and fetchSize
	 * @return
	 * @throws SQLException
	 */
	private CloseableHttpResponse executeInternal() throws SQLException {
		// Builds the request for the next batch: the endpoint is the connection URI with _/sql
		// appended, and offset grows by fetchSize before the body is generated, so with fetchSize
		// 50 the first follow-up uses offset 50 and the second 100.
		CloseableHttpResponse response = null; 
		StringBuilder uri = new StringBuilder();
		uri.append(this.conn.getUri());
		uri.append("_/sql");
		URI root = URI.create(uri.toString());
		offset = offset + fetchSize;
		
		try {
			Writer writer = null;
			
			if(stmt != null) {
				// Closing the generator flushes the JSON it has written into the writer, so
				// writer.toString() in the send methods sees the whole body.
				AbstractMap.SimpleEntry<JsonGenerator,Writer> simpleEntry = stmt.generatePost(sql, offset);
				JsonGenerator  g     = simpleEntry.getKey();				
				g.close();
				writer = simpleEntry.getValue();
			}
			else if(pstmt != null) {
				AbstractMap.SimpleEntry<JsonGenerator,Writer> simpleEntry = pstmt.generatePost(sql, offset);
				JsonGenerator  g ;
				
				// processSets is used when batchIndex is 0 and processBatchSets otherwise; the
				// generator each returns is the one closed below.
				if (pstmt.batchIndex == 0) {
				    g = pstmt.processSets(simpleEntry.getKey());
				} else {
				    g = pstmt.processBatchSets(simpleEntry.getKey());
				}
				g.close();
				writer = simpleEntry.getValue();
			}
			else if(cstmt != null) {
				
			}
			
			// Connection.basic_auth chooses between the Session POST and the OCIRESTClient
			// request.
			if (Connection.basic_auth) {
				response = getBasicAuthResponse(writer, root);
			}
			else {
				response = getOCIAuthResponse(writer, root);
		    }			
		} 
		catch (IllegalStateException| IOException | SessionException| GeneralSecurityException e) 
		{
			// Transport and security failures are logged and null is returned; startNewFetch then
			// fails on the null response and keeps that failure in fetchError.
			LOGGER.log(Level.SEVERE, e.getMessage());
		}
		catch(SQLException e) {
			throw e;
		}
		return response;
	}
	
	/**
	 * Method to start fetching more data next(batch) if available
	 */
	private void startNewFetch() {
		CloseableHttpResponse response = null;
		
		try {
			// Runs right after the items array closes. It reads the fixed-width field that follows
			// and uses its value to decide whether another batch is requested. Every exception is
			// logged and kept for next() to throw, leaving the end flags as they were.
			stream.read();
			byte [] buffer1 = new byte[9];
			stream.read(buffer1);
			String hasMore = "";
			for (byte b : buffer1) {
				hasMore = hasMore + (char) b;
			}			
			buffer1 = null;
			
			byte [] buffer2 = new byte[5];
			stream.read();
			stream.read(buffer2);
			String value = "";
			for (byte b : buffer2) {
				value = value + (char) b;
			}
			// The five bytes are searched, not compared: false fills them exactly, while true
			// matches with one more byte after it; any other value leaves isResultsEnded as it
			// was.
			if (value.contains("false")){
				isResultsEnded = true;
			} else {
				if (value.contains("true")) {
					// A follow-up is requested only while rowCount has not passed maxRows or there
					// is no limit; the old stream is closed before the new response takes its
					// place.
					if(rowCount <= maxRows || maxRows == 0) {
						this.stream.close();
						response = executeInternal();
						HttpEntity entity = response.getEntity();
						stream = entity.getContent();
						isResultsEnded = false;
						// Clearing these flags makes the next call to next() run startResults on
						// the new stream, once the header scan below has rebuilt the metadata
						// tree.
						isResultsStarted = false;
						metadataCreated = false;
						if (!metadataCreated && isResultSetSection()) {
							startMetaData();
							createMetadataTree();
							metadataCreated = true;
						}
					}
				}
			}
		}
		catch(Exception e) {
			fetchError = new SQLException(e.getMessage(), e);
			LOGGER.severe(e.getMessage());			
		}

	}
	
	/**
	 * Method fetch the next row from the items
	 * @return next row in the iterator of ResultSet items
	 */
	protected String walkRow() {
		// Copies one row object from the stream, starting with the byte already in c, which
		// startResults leaves on the first row's opening brace. When a closing brace brings both
		// depth counts to zero the row is complete, and the byte after it is read: a ']' there
		// means the items array has ended and startNewFetch runs. The text is returned undecoded,
		// one char per byte.
		boolean hasRowEnded = false;
		StringBuilder row= new StringBuilder();
		int innerJsonObj = 0;
		int innerJsonArray = 0;
		boolean inText = false; // a brace or bracket inside a quoted name or value is text
		boolean escaped = false;

		while (!hasRowEnded && !isResultsEnded) {
			try {
				if (c != -1) {
					//logic to differentiate between the { } for the json object and '{}' for the items value
					if (inText) {
						// While in text only an unescaped quote leaves it. For "a\"b" the
						// backslash sets escaped, the quote after it stays text and clears
						// escaped, and only the final quote ends the text; a doubled backslash
						// cancels itself, so "\\" ends at its last quote.
						inText = escaped || c != QUOTES;
						escaped = !escaped && c == BACKSLASH;
					} else if (c == QUOTES) {
						inText = true;
					} else if (c == START_OBJECT) {
						innerJsonObj++;
					} else if (c == START_ARRAY) {
						innerJsonArray++;
					} else if (c == END_OBJECT) {
						innerJsonObj--;
					} else if (c == END_ARRAY) {
						innerJsonArray--;
					} 
					if (innerJsonArray == 0 && innerJsonObj == 0) {
						if (c == END_OBJECT) {
							hasRowEnded = true;
							// The byte after the closing brace is read before the brace is
							// appended, so a ']' right after the row can be recognised as the end
							// of the items array.
							int s = stream.read();
							row.append((char) c);
							if (s == END_ARRAY) {
								startNewFetch();
							}
						} else { 
							row.append((char) c);
						}
					} 
					else {
						row.append((char) c);
					}
					// Reading at the end of each pass keeps c on the next unprocessed byte, for
					// this loop and for the next call.
					c = stream.read();
				} 
				else {
					// A stream that ends mid-row returns the text collected so far.
					return row.toString();
				} 
			} catch (IOException e) {
				LOGGER.log(Level.INFO, e.getMessage(), e);
			}
		}
		return row.toString();
	} 
	
	/**
	 * extract the ResultSet items
	 * @throws SQLException 
	 */
	public void startResults() throws SQLException{		
		
		// Finds the items key and leaves c on the first row's opening brace. The current c is
		// examined before any read, and the quotes == 2 test runs on the byte after the closing
		// quote, since the quote itself only raises the count. For "items":[{"A":1}] the colon
		// triggers the match and c ends on {; for "items":[] c ends on ] and emptyResultSet is
		// set.
		int quotes = 0;
		StringBuilder sb   = new StringBuilder();
		while(!isResultsStarted && c > -1){
		
			try {				
				if(c == QUOTES) {						
					quotes++;								
				} else if (quotes == 1) {
					sb.append((char)c);
				} else if (quotes == 2) {						
						quotes = 0; //reset quotes
						if(sb.toString().equals(TOKEN_START_STR)) {
							while(c != START_ARRAY && c > -1) {
								c = stream.read();
							}
							c = stream.read();
							//for empty response ex:select * from employee where employee_id = 30000;
							if (c == END_ARRAY) {
								emptyResultSet = true;
							} else {
								// Bytes between the bracket and the first brace are skipped.
								while(c != START_OBJECT) {
									c = stream.read();
								}
							}
							isResultsStarted = true;
							return;
						} else {
							sb.setLength(0);
						}		
				}
				//reads and stores next integer in Input Stream
				c = stream.read();				
			}catch(Exception e) {
				if(e.getMessage() != null) {
					LOGGER.log(Level.SEVERE,e.getMessage());					
				}
				else {
					LOGGER.log(Level.SEVERE,"Exception: "+"Error reading ResultSet");					
				}
			}
		}
	}

	/**
	 * @param map 
	 * @param columnLabel
	 * @param methodName
	 * @return column index for column name in ResultSet
	 * @throws SQLException if columnLabel not valid
	 */
	private int extractColIndex(LinkedHashMap<String, Integer> map,String columnLabel, String methodName) throws SQLException {
		// Resolves a label to a 1-based index by a case-insensitive scan in insertion order,
		// returning the first match, so ename finds ENAME. The metadata names are added on first
		// use; an unknown label throws error 17006.
		ensureOpen(methodName);
		if(!colNamesExtracted) {
			for(int i = 1; i<=getMetaData().getColumnCount();i++) {
				colNames.put(getMetaData().getColumnName(i), i);
			}
			colNamesExtracted =  true;
		}
	    for (Map.Entry<String, Integer> entry : map.entrySet()) {
	    	if(entry.getKey().equalsIgnoreCase(columnLabel)) {
	    		return entry.getValue();
	    	}
	    }
		int errorCode = 17006;
		throw new SQLException(RestjdbcResources.getString("ORA_"+errorCode),SQLStateMapping.getSQLState(errorCode), errorCode);
	}
	
	/**
	 * Method to ensure next is called before call getXXX for the first time
	 * @throws SQLException
	 */
	private void nextCalled() throws SQLException {
		// Checks only that next() has been called on this object at least once, not that the last
		// call returned a row.
		if(!next) {
			int errorCode = 17014;
			throw new SQLException(RestjdbcResources.getString("ORA_"+errorCode),SQLStateMapping.getSQLState(errorCode), errorCode);
		}
	}
	
	/**
	 * A closed result set throws through closedrsException; an open one whose connection reports
	 * closed throws error 17008 through ExceptionUtil.
	 */
	private void ensureOpen(String methodName) throws SQLException {
        if (this.closed) {
            closedrsException(methodName);
        }
        if (conn != null && conn.isClosed()) {
            ExceptionUtil.throwSQLException(17008);
        }	
	}
	
	/**
	 * Maps the metadata column type to a getter: NUMERIC gives BigDecimal, the binary double and
	 * float types Double and Float, character types String, DATE and TIMESTAMP Timestamp, TIME
	 * Time and CLOB a Clob. Any type not listed falls through to error 17005.
	 */
	private Object getObjectHelper(int columnIndex) throws SQLException {
		try {
			ResultSetMetaData rsmd = getMetaData();
	        int columnType = rsmd.getColumnType(columnIndex);
	        
	    	// A field absent from the row reads as SQL NULL; an index with no entry in rowData
	    	// throws NullPointerException here, reported as error 17003.
	    	if (rowData.get(columnIndex).isMissingNode()) {
	            return null;
	        }
	    	if(columnType == java.sql.Types.NUMERIC) {
	    	  		return getBigDecimal(columnIndex);
	    	}
	    	if(columnType == oracle.jdbc.OracleTypes.BINARY_DOUBLE) {
	    		return getDouble(columnIndex);
	    	}
	    	if(columnType == oracle.jdbc.OracleTypes.BINARY_FLOAT) {
	    		return getFloat(columnIndex);		    	
    	}
	    	if(columnType == java.sql.Types.LONGVARCHAR || columnType == java.sql.Types.CHAR || columnType == java.sql.Types.VARCHAR) {
	    		return getString(columnIndex);
	    	}
	    	if(columnType == java.sql.Types.DATE) {
	    		Timestamp date_value = getTimestamp(columnIndex);
	    		return date_value;
	    	}
	    	if(columnType == java.sql.Types.TIMESTAMP) {
	    		Timestamp timestamp_value = getTimestamp(columnIndex);
	    		return timestamp_value;
	    	}
	    	if(columnType == java.sql.Types.TIME) {
	    		Time time_value = getTime(columnIndex);
	    		return time_value;
	    	}
	    	if(columnType == oracle.jdbc.OracleTypes.TIMESTAMPTZ) {
	    		return getTIMESTAMPTZ(columnIndex);
	    	}
	    	
	    	if(columnType == java.sql.Types.CLOB) {	    		
	    		return getClob(columnIndex);
	    	}
		} catch(NullPointerException ne) {
		    if(ne.getMessage() != null) {
		        LOGGER.log(Level.SEVERE, ne.getMessage());
		    }
		    int error_code = 17003;
		    throw new SQLException(RestjdbcResources.getString("ORA_"+error_code),SQLStateMapping.getSQLState(error_code), error_code);
		} catch(SQLException e) {
			// An SQLException from a getter is rethrown with the same message, state and code; one
			// without a message falls through to the 17005 error below.
			if(e.getMessage() != null) {
			    throw new SQLException(e.getMessage(), e.getSQLState(), e.getErrorCode());
		    }
		}
		throw new SQLException(RestjdbcResources.getString("ORA_17005"),SQLStateMapping.getSQLState(17005), 17005);
	}
	
	/**
	 * Method to get the row in String
	 * @param columnInd
	 * @return String value of the column from the ResultSet
	 * @throws SQLException
	 */
	private String getRowStr(int columnInd) throws SQLException {
		// SQL NULL gives null and sets wasNull, a string value gives its unescaped text, and any
		// other value gives its JSON text, such as 42 or true. When emptyResultSet is set,
		// getMetaData is consulted first, so an empty items array gives 17289 for in-range indexes
		// while a response without a resultSet key fails in getMetaData with 17283.
		if (columnInd <= 0) {
			int errorCode = 17003;
			throw new SQLException(RestjdbcResources.getString("ORA_"+errorCode),SQLStateMapping.getSQLState(errorCode), errorCode);
		}
		
		if (emptyResultSet && (columnInd > 0 && columnInd <= getMetaData().getColumnCount())) {
			int errorCode = 17289;
			throw new SQLException(RestjdbcResources.getString("ORA_"+errorCode),SQLStateMapping.getSQLState(errorCode), errorCode);
		}
		String row = null;
		try {
			if (rowData.get(columnInd).isMissingNode()) {
				wasNull = true;	
				return null;
			}
			JSON json = JSON.std.with(new JacksonJrsTreeCodec());
			try {
				// asString writes the node back as JSON, so a string keeps its quotes and escapes
				// while a number or boolean comes out bare.
				row = json.asString(rowData.get(columnInd));
			} catch(IOException e) {
				throw new SQLException(e);
			}
		}
		catch(NullPointerException ne) {
			if(ne.getMessage() != null) {
				LOGGER.log(Level.SEVERE, ne.getMessage());
			}
			int error_code = 17003;
			throw new SQLException(RestjdbcResources.getString("ORA_"+error_code),SQLStateMapping.getSQLState(error_code), error_code);
		}
		// A JSON null prints as null without quotes, while a text column holding the word null
		// prints with quotes, so only the former counts as SQL NULL.
		wasNull = row.equals("null"); // the service gives a NULL as null
		int last_index = row.length() -1;
		//strip first and last character only if they are double quotes
		if(!row.equals("null") && row.charAt(0)== (char) QUOTES && row.charAt(last_index) == (char) QUOTES)
		{
			return ((JrsString) rowData.get(columnInd)).getValue(); // the text itself, not its JSON escapes
		} else if (row.equals("null")) {
			return null;
		}
		return row;
	}	
	
	public TIMESTAMPTZ getTIMESTAMPTZ(int columnIndex) throws SQLException {
		return null;
	}
	
	/**
	 * Checks the state, then leaves the type choice to getObjectHelper.
	 */
	@Override
	public Object getObject(int columnIndex) throws SQLException {
		ensureOpen("getObject(int columnIndex)");
        nextCalled();
        return getObjectHelper(columnIndex);
	}

	/**
	 * The label is resolved against colNames, and the index variant then repeats its own checks.
	 */
	@Override
	public Object getObject(String columnLabel) throws SQLException {
		ensureOpen("getObject(String columnLabel)");
        nextCalled();
        int columnIndex = extractColIndex(colNames, columnLabel, "getObject(String columnLabel)");
        return getObject(columnIndex);
	}

	/**
	 * DATE and TIMESTAMP columns come back as Timestamp.toString() text in JDBC timestamp escape
	 * format rather than the service's text; NULL stays null through Objects.toString.
	 */
	@Override
	public String getString(int columnIndex) throws SQLException {
		ensureOpen("getString(int columnIndex)");
		nextCalled();
		ResultSetMetaData rsmd = getMetaData();
		int columnType = rsmd.getColumnType(columnIndex);
		//converts date/timestamp to string
		if (columnType == java.sql.Types.DATE || columnType == java.sql.Types.TIMESTAMP) {
			return java.util.Objects.toString(getTimestamp(columnIndex), null);
		}
		return getRowStr(columnIndex);
	}

	/**
	 * NULL gives 0. The text is parsed as a double and truncated, so 12.9 gives 12; for NUMBER
	 * columns a value outside -32768 to 32767 raises error 17026, and text that is not numeric
	 * raises 17004.
	 */
	@Override
	public short getShort(int columnIndex) throws SQLException {
		ensureOpen("getShort(int columnIndex)");
        nextCalled();
		try {
			if (getRowStr(columnIndex) == null)
			{
				return 0;
			}
			double d = Double.parseDouble(getRowStr(columnIndex));
	        if ((d < Short.MIN_VALUE || d > Short.MAX_VALUE) && getMetaData().getColumnTypeName(columnIndex).equals("NUMBER")) {
	        	int errorCode = 17026;
	        	throw new SQLException(RestjdbcResources.get("ORA_"+errorCode),SQLStateMapping.getSQLState(errorCode), errorCode);
	        }
			return (new Double(d)).shortValue();		
		}
    	catch(NumberFormatException e) {
	        	int error_code = 17004;
				throw new SQLException(RestjdbcResources.format("ORA_"+error_code,"getShort"),SQLStateMapping.getSQLState(error_code), error_code);
			}	
	}
	
	/**
	 * NULL gives 0; otherwise the text is parsed as a double and truncated toward zero, so 3.99
	 * gives 3, -3.99 gives -3 and 1e3 gives 1000.
	 */
	@Override
	public int getInt(int columnIndex) throws SQLException {
		ensureOpen("getInt(int columnIndex)");
        nextCalled();

		try {			
			if (getRowStr(columnIndex) == null)
			{		
				return 0;
			}
			return (new Double(Double.parseDouble(getRowStr(columnIndex)))).intValue();		
		}catch(NumberFormatException e) {
			int error_code = 17004;
			throw new SQLException(RestjdbcResources.format("ORA_"+error_code,"getInt"),SQLStateMapping.getSQLState(error_code), error_code);
		}
	}

	/**
	 * NULL gives 0 and non-numeric text fails in the BigDecimal constructor with 17004. For LONG,
	 * longValue drops any fraction, so 7.9 gives 7; other types pass through double, whose 53-bit
	 * precision turns 9007199254740993 into 9007199254740992.
	 */
	@Override
	public long getLong(int columnIndex) throws SQLException {
		ensureOpen("getLong(int columnIndex)");
        nextCalled();

		try {
			if (getRowStr(columnIndex) == null)
			{
				return 0L;
			}
			BigDecimal bigD = new BigDecimal(getRowStr(columnIndex));
			// Columns whose type name is LONG are converted through BigDecimal and rejected when
			// out of range; all others go through double below.
			if ((bigD.compareTo(new BigDecimal(Long.MAX_VALUE)) <= 0 && bigD.compareTo(new BigDecimal(Long.MIN_VALUE)) >= 0 ) && getMetaData().getColumnTypeName(columnIndex).equals("LONG")) 
			{
				return bigD.longValue();
			}
			if (getMetaData().getColumnTypeName(columnIndex).equals("LONG")) {
				int errorCode = 17026;
				throw new SQLException(RestjdbcResources.get("ORA_"+errorCode),SQLStateMapping.getSQLState(errorCode), errorCode);
			}
			return (new Double(Double.parseDouble(getRowStr(columnIndex)))).longValue();					
		}
    	catch(NumberFormatException e) {
	        	int error_code = 17004;
				throw new SQLException(RestjdbcResources.format("ORA_"+error_code,"getLong"),SQLStateMapping.getSQLState(error_code), error_code);
			}
	}
	

	/**
	 * NULL gives 0.0f; otherwise Float.parseFloat rounds the text to float precision, and
	 * non-numeric text raises 17004.
	 */
	@Override
	public float getFloat(int columnIndex) throws SQLException {
		ensureOpen("getFloat(int columnIndex)");
        nextCalled();

		try {
			if (getRowStr(columnIndex) == null)
			{
				return 0.0f;
			}
			return Float.parseFloat(getRowStr(columnIndex));
		}
    	catch(NumberFormatException e) {
	        	int error_code = 17004;
				throw new SQLException(RestjdbcResources.format("ORA_"+error_code,"getFloat"),SQLStateMapping.getSQLState(error_code), error_code);
			}
	}

	/**
	 * NULL gives 0.0; the text is read again through getRowStr and parsed with Double.parseDouble.
	 */
	@Override
	public double getDouble(int columnIndex) throws SQLException {
		ensureOpen("getDouble(int columnIndex)");
        nextCalled();

		try {
			if (getRowStr(columnIndex) == null)
			{
				return 0.0;
			}
			return Double.parseDouble(getRowStr(columnIndex));
		}
    	catch(NumberFormatException e) {
	        	int error_code = 17004;
				throw new SQLException(RestjdbcResources.format("ORA_"+error_code,"getDouble"),SQLStateMapping.getSQLState(error_code), error_code);
			}
	}

	/**
	 * The open and next() checks run before the unsupported exception, so a closed result set
	 * reports that instead.
	 */
	@Override
	public byte[] getBytes(int columnIndex) throws SQLException {
		ensureOpen("getBytes(int columnIndex)");
        nextCalled();

		throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","getBytes(int columnIndex)",this.getClass().getSimpleName()));
	}

	@Override
	public byte[] getBytes(String columnLabel) throws SQLException {
		ensureOpen("getBytes(String columnLabel)");
        nextCalled();

		throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","getBytes(String columnLabel)",this.getClass().getSimpleName()));
	}
	
	/**
	 * Method to check the input format and return the index of the string in the array given
	 * @param tsStr
	 * @param methodName
	 * @param patterns
	 * @return index
	 * @throws SQLException
	 */
	private int checkFormat(String tsStr, String methodName, String[] patterns) throws SQLException {
		// Tries every pattern and keeps the index of the last full match, so where patterns
		// overlap the later one wins; no match raises 17004 naming the caller. Pattern.matches
		// needs the whole string to match, and the dot before the three fraction digits accepts
		// any character.
		int index = -1;
		for (int i = 0; i < patterns.length; i++) {
			if (Pattern.matches(patterns[i], tsStr)) {
				index = i;
			}
		}
		if (index > -1 ) {
			return index;
		} else {
			int error_code =17004;
			throw new SQLException(RestjdbcResources.format("ORA_"+error_code,methodName),SQLStateMapping.getSQLState(error_code), error_code);
		}
	}

	/**
	 * Index 0 is a date and time with T, an optional three-digit fraction and a final Z, converted
	 * with timeZoneID; index 1 is a plain date with a four-digit year, converted without a zone.
	 * Other text raises 17004 through checkFormat, as does an IllegalArgumentException from
	 * DateTimestampsUtil.
	 */
	@Override
	public Date getDate(int columnIndex) throws SQLException {
		ensureOpen("getDate(int columnIndex)");
        nextCalled();

		String rowStr = getRowStr(columnIndex);
		try {
			
			if (rowStr == null)
			{
				return null;
			}
			String[] patterns = {"^\\d{4}-[0-1][0-9]-[0-3][0-9]T[0-2][0-9]:[0-6][0-9]:[0-6][0-9](.\\d{3})?Z","^\\d{4}-[0-1][0-9]-[0-3][0-9]"};
			int index = checkFormat(rowStr,"getDate", patterns);
       
			DateTimestampsUtil dtsUtil = new DateTimestampsUtil();
			if (index == 1) {//yyyy-[m]m-[d]d
				return dtsUtil.getDate(rowStr);
			} else {//yyyy-[m]m-[d]dThh:mm:ss[.f...] zzzzz				
				return dtsUtil.getDate(rowStr, timeZoneID);
			}
		} 
		catch(IllegalArgumentException e) {
			int error_code =17004;
			throw new SQLException(RestjdbcResources.format("ORA_"+error_code,"getDate"),SQLStateMapping.getSQLState(error_code), error_code);
		}
	}

	/**
	 * Accepts the same date and time form ending in Z, converted with timeZoneID and a Calendar in
	 * the JVM default zone, or a bare hh:mm:ss with optional fraction, converted without a zone.
	 */
	@Override
	public Time getTime(int columnIndex) throws SQLException {
		ensureOpen("getTime(int columnIndex)");
        nextCalled();

		String rowStr = getRowStr(columnIndex);
		try {
			if (rowStr == null)
			{
				return null;
			}
			String[] patterns = {"^\\d{4}-[0-1][0-9]-[0-3][0-9]T[0-2][0-9]:[0-6][0-9]:[0-6][0-9](.\\d{3})?Z","[0-2][0-9]:[0-6][0-9]:[0-6][0-9](.\\d{3})?"};
			int index = checkFormat(rowStr,"getTime", patterns);
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
								
			DateTimestampsUtil dtsUtil = new DateTimestampsUtil();
			if (index == 1) { //hh:mm:ss[.f...]
				return dtsUtil.getTime(rowStr);
			} else { //yyyy-[m]m-[d]dThh:mm:ss[.f...] zzzzz				
				return dtsUtil.getTime(rowStr, timeZoneID, cal);
			}
		} 
		catch(IllegalArgumentException e) {
			int error_code =17004;
			throw new SQLException(RestjdbcResources.format("ORA_"+error_code,"getTime"),SQLStateMapping.getSQLState(error_code), error_code);
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * Only the date and time form ending in Z is accepted; a plain date or time raises 17004.
	 */
	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		ensureOpen("getTimestamp(int columnIndex)");
        nextCalled();

		String rowStr = getRowStr(columnIndex);
		try {
			if (rowStr == null)
			{
				return null;
			}
			String[] patterns = {"^\\d{4}-[0-1][0-9]-[0-3][0-9]T[0-2][0-9]:[0-6][0-9]:[0-6][0-9](.\\d{3})?Z"};
			checkFormat(rowStr,"getTimestamp", patterns);

			DateTimestampsUtil ts = new DateTimestampsUtil();
			return ts.getTimestamp(rowStr, timeZoneID);
		} 
		catch(IllegalArgumentException e) {
			int error_code =17004;
			throw new SQLException(RestjdbcResources.format("ORA_"+error_code,"getTimestamp"),SQLStateMapping.getSQLState(error_code), error_code);
		}
	}
	
	/**
	 * The stream, blob and array getters by index throw at once, without the open or next()
	 * checks.
	 */
	@Override
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED","getAsciiStream(int columnIndex)",this.getClass().getSimpleName()));
	}

	@Override
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED","getUnicodeStream(int columnIndex)",this.getClass().getSimpleName()));
	}

	@Override
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED","getBinaryStream(int columnIndex)",this.getClass().getSimpleName()));
	}

	@Override
	public Blob getBlob(int columnIndex) throws SQLException {
		throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED","getBlob(int columnIndex)",this.getClass().getSimpleName()));
	}

	/**
	 * NULL gives null; otherwise the column text is wrapped in CLOB.
	 */
	@Override
	public Clob getClob(int columnIndex) throws SQLException {
		ensureOpen("getClob(int columnIndex)");
        nextCalled();

		if (getRowStr(columnIndex) == null) {
			return null;
		}
		return new CLOB(getRowStr(columnIndex));
	}

	@Override
	public Clob getClob(String columnLabel) throws SQLException {
		ensureOpen("getClob(String columnLabel)");
        nextCalled();

		int columnIndex = extractColIndex(colNames, columnLabel, "getClob(String columnLabel)");
		if (getRowStr(columnIndex) == null) {
			return null;
		}
		return new CLOB(getRowStr(columnIndex));
	}

	@Override
	public Array getArray(int columnIndex) throws SQLException {
		throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED","getArray(int columnIndex)",this.getClass().getSimpleName()));
	}
	
       /**
        * Returns a StringReader over the column text, or null for SQL NULL.
        */
       @Override
       public Reader getCharacterStream(int columnIndex) throws SQLException {
               String value = getRowStr(columnIndex);
               if (value == null) {
                       return null;
               }
               Reader result = new StringReader(value);
               return result;
       }
	
       /**
        * Resolves the label, then wraps the column text in a StringReader.
        */
       @Override
       public Reader getCharacterStream(String columnLabel) throws SQLException {
               int colIndex = extractColIndex(colNames, columnLabel,"getCharacterStream(String columnLabel)");
               Reader result = new StringReader(getRowStr(colIndex));
               return result;
       }

	@Override
	public Blob getBlob(String columnLabel)throws SQLException {
		throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED","getBlob(String columnLabel)",this.getClass().getSimpleName()));
	}
	
	@Override
	public Array getArray(String columnLabel)throws SQLException {
		throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED","getArray(String columnLabel)",this.getClass().getSimpleName()));
	}

	/**
	 * The text is encoded as UTF-8, so a character outside ASCII becomes several bytes in the
	 * stream.
	 */
	@Override
	public InputStream getAsciiStream(String columnLabel) throws SQLException {
	    int colIndex = extractColIndex(colNames, columnLabel,"getAsciiStream(String columnLabel)");
		InputStream is = new ByteArrayInputStream(getRowStr(colIndex).getBytes(StandardCharsets.UTF_8));
		return is;
	}

	@Override
	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED","getUnicodeStream(String columnLabel)",this.getClass().getSimpleName()));
	}

	@Override
	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		throw new RestJdbcNotImplementedException(RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED","getBinaryStream(String columnLabel)",this.getClass().getSimpleName()));
	}

	/**
	 * The label getters check next() and resolve the index, then delegate; the index getters
	 * repeat the open and next() checks.
	 */
	@Override
	public String getString(String columnLabel) throws SQLException {
		nextCalled();

		int columnIndex = extractColIndex(colNames, columnLabel, "getString(String columnLabel)");
		return getString(columnIndex);
	}

	@Override
	public short getShort(String columnLabel) throws SQLException {
		nextCalled();

		int columnIndex = extractColIndex(colNames, columnLabel, "getShort(String columnLabel)");
		return getShort(columnIndex);
	}

	@Override
	public int getInt(String columnLabel) throws SQLException {
		nextCalled();

		int columnIndex = extractColIndex(colNames, columnLabel, "getInt(String columnLabel)");
		return getInt(columnIndex);
	}

	@Override
	public long getLong(String columnLabel) throws SQLException {
		nextCalled();

		int columnIndex = extractColIndex(colNames, columnLabel, "getLong(String columnLabel)");
		return getLong(columnIndex);
	}

	@Override
	public float getFloat(String columnLabel) throws SQLException {
		nextCalled();

		int columnIndex = extractColIndex(colNames, columnLabel, "getFloat(String columnLabel)");
		return getFloat(columnIndex);
	}

	@Override
	public double getDouble(String columnLabel) throws SQLException {
		nextCalled();

		int columnIndex = extractColIndex(colNames, columnLabel, "getDouble(String columnLabel)");
		return getDouble(columnIndex);
	}

	/**
	 * The printed JSON text is parsed directly, so a number keeps every digit and its scale, for
	 * example 1234567890123456789.12 exactly. NULL gives null, text that is not a number raises
	 * 17004, and any other failure is logged and ends in RESTJDBC_010.
	 */
	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		ensureOpen("getBigDecimal(int columnIndex)");
        nextCalled();

		String rowStr = getRowStr(columnIndex);
		try {
			if (rowStr == null || rowStr.equals("null"))
			{
				return null;
			} else {
				return new BigDecimal(rowStr);
			}
		} 
		catch(NumberFormatException e) {
			int error_code =17004;
			throw new SQLException(RestjdbcResources.format("ORA_"+error_code,"getBigDecimal"),SQLStateMapping.getSQLState(error_code), error_code);
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getCause().toString());
		}
		throw new SQLException(RestjdbcResources.get("RESTJDBC_010"));
	}

	@Override
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		nextCalled();

		int columnIndex = extractColIndex(colNames, columnLabel, "getBigDecimal(String columnLabel)");
		return getBigDecimal(columnIndex);
	}


	/**
	 * JSON text true or false, in any case, decides directly. Otherwise a NUMBER column gives true
	 * for a positive whole number, so 5 is true and 0 or -1 false; every exception inside the try,
	 * the 17004 one included, is logged and replaced by RESTJDBC_010. wasNull is not updated here.
	 */
	@Override
	public boolean getBoolean(int columnIndex) throws SQLException {
		ensureOpen("getBoolean(int columnIndex)");
        nextCalled();

		try {	
			TreeNode node = rowData.get(columnIndex);
			JSON json = JSON.std.with(new JacksonJrsTreeCodec());
			String bool = json.asString(node);
	
			//handle true/false type columns
			if (bool.equalsIgnoreCase("true")) 
			{
				return true;
			}
			if (bool.equalsIgnoreCase("false")) 
			{
				return false;
			}
			// The metadata array is 0-based while column indexes start at 1.
			JrsString s = (JrsString) rsMetadataTree.get(TOKEN_START_METADATA).get(columnIndex - 1).get("columnTypeName");
			String type = s.getValue();
					//handle number type, positive => true, otherwise false
			if (type.contains("NUMBER")) 
			{
				if (Long.parseLong(bool) > 0L) 
				{
					return true;
				}
				return false;
			} 
			else 
			{
				int error_code =17004;
				throw new SQLException(RestjdbcResources.format("ORA_"+error_code,"getBoolean"),SQLStateMapping.getSQLState(error_code), error_code);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, String.valueOf(e.getCause()));
		}
		throw new SQLException(RestjdbcResources.get("RESTJDBC_010"));
	}

	@Override
	public boolean getBoolean(String columnLabel) throws SQLException {
		nextCalled();

		int columnIndex = extractColIndex(colNames, columnLabel, "getBoolean(String columnLabel)");
		return getBoolean(columnIndex);
	}



	@Override
	public Date getDate(String columnLabel) throws SQLException {
		nextCalled();

		int columnIndex = extractColIndex(colNames, columnLabel, "getDate(String columnLabel)");
		return getDate(columnIndex);
	}

	@Override
	public Time getTime(String columnLabel) throws SQLException {
		nextCalled();

		int columnIndex = extractColIndex(colNames, columnLabel, "getTime(String columnLabel)");
		return getTime(columnIndex);
	}

	@Override
	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		nextCalled();

		int columnIndex = extractColIndex(colNames, columnLabel, "getTimestamp(String columnLabel)");
		return getTimestamp(columnIndex);
	}

	/**
	 * The closed flag is set first, so a second call does nothing and a failure closing the stream
	 * still leaves the object closed. The owning plain or prepared statement has its rsCount
	 * decremented.
	 */
	@Override
	public void close() throws SQLException{				
		try {
			if(!closed) {
				this.closed = true;
				this.isResultSetClosed = true;
				if (this.stream != null) {
					this.stream.close();
				}
				this.rsMetadataTree = null;
				this.colNames = null;
				this.rowData = null;
				if(stmt != null) {
					stmt.rsCount--;
				}
				else if(pstmt != null) {
					pstmt.rsCount--;	
				}
			}
		}
		catch(IOException e) {
			LOGGER.log(Level.SEVERE,e.toString());			
		}
	}
	
	/**
	 * Handle errors from the resultset after executing query
	 * @param node
	 * @throws SQLException
	 */
	protected void handleErrors(TreeNode node) throws SQLException {
		
		// Reads errorCode as a number and errorMessage as a string, maps the code to an SQLState
		// and appends a newline to the message; an object with only an error string gives a plain
		// SQLException. With neither key the method returns and the caller goes on.
		if(node.get(TOKEN_ERR) != null ) {
			JrsNumber n = (JrsNumber) node.get(TOKEN_ERR);
			int error_code =n.getValue().intValue();
			JrsString messageElem = (JrsString) node.get("errorMessage");
			String message = messageElem.getValue() + "\n";
			throw new SQLException(message,SQLStateMapping.getSQLState(error_code), error_code);
		}
		else if (node.get("error") != null ) {
			JrsString s = (JrsString) node.get("error");
			throw new SQLException(s.getValue());
		}
	}

	/**
	 * Builds a new ResultSetMetadata over the same tree on each call; it is refused with 17283
	 * when no resultSet key was found in the current batch.
	 */
	@Override
		public ResultSetMetaData getMetaData() throws SQLException {
			if(closed) {
				closedrsException("getMetaData");
			}
			if (metadata == false ) {
				int errorCode = 17283;
				throw new SQLException(RestjdbcResources.getString("ORA_"+errorCode),SQLStateMapping.getSQLState(errorCode), errorCode);
			}
			return new ResultSetMetadata(rsMetadataTree);
		}

		/**
		 * The return below is reached only if ExceptionUtil.logExceptionUnsupported returns
		 * normally; the other is-position methods work the same way.
		 */
		@Override
		public boolean isBeforeFirst() throws SQLException {
			this.throwUnsupportedException("isBeforeFirst()");
			return false;
		}

		@Override
		public boolean isAfterLast() throws SQLException {
			this.throwUnsupportedException("isAfterLast()");
			return false;
		}

		@Override
		public boolean isFirst() throws SQLException {
			this.throwUnsupportedException("isFirst()");
			return false;
		}

		@Override
		public boolean isLast() throws SQLException {
			this.throwUnsupportedException("isLast");
			return false;
		}

		/**
		 * Returns the one statement reference that is set; the constructor that takes only a
		 * metadata tree sets none, so that case ends in error 17001.
		 */
		@Override
		public java.sql.Statement getStatement() throws SQLException {
			ensureOpen("getStatement");
			try {
				if (isResultSetClosed) {
				    throw new SQLException(RestjdbcResources.getString("RESTJDBC_006"));
				}
				if (stmt != null && pstmt == null && cstmt == null) {
				    return stmt;
				} else if (stmt == null && pstmt != null && cstmt == null) {
					return pstmt; 
				} else if (stmt == null && pstmt == null && cstmt != null) {
					return cstmt;
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, e.getCause().toString());			
			} 
			throw new SQLException(RestjdbcResources.get("ORA_17001"));
		}

		@Override
		public <T> T unwrap(Class<T> iface) throws SQLException {
			this.throwUnsupportedException("unwrap(Class<T> iface)");
			return null;
		}

		@Override
		public boolean isWrapperFor(Class<?> iface) throws SQLException {
			this.throwUnsupportedException("isWrapperFor(Class<?> iface)");
			return false;
		}

		/**
		 * Reflects the last getRowStr call, which every text and number getter goes through.
		 */
		@Override
		public boolean wasNull() throws SQLException {
			return wasNull;
		}

		@Override
		public byte getByte(int columnIndex) throws SQLException {
			throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","getByte(int columnIndex)",this.getClass().getSimpleName()));
		}

		@Override
		public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
			throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","getBigDecimal(int columnIndex, int scale)",this.getClass().getSimpleName()));
		}

		@Override
		public byte getByte(String columnLabel) throws SQLException {
			throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","getByte(String columnLabel)",this.getClass().getSimpleName()));
		}

		@Override
		public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
			throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","getBigDecimal(String columnLabel, int scale)",this.getClass().getSimpleName()));
		}

		/**
		 * Goes through getStatement, so it needs an owning statement; after logging it returns
		 * null unless logOrException throws.
		 */
		@Override
		public SQLWarning getWarnings() throws SQLException {
			LogUtil.logOrException(this.getStatement().getConnection(), null, "ResultSet.getWarnings() not supported", null);
			return null;
		}

		@Override
		public void clearWarnings() throws SQLException {
			throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","clearWarnings()",this.getClass().getSimpleName()));
		}

		@Override
		public String getCursorName() throws SQLException {
			this.throwUnsupportedException("getCursorName()");
			return null;
		}

		/**
		 * Same case-insensitive lookup as the label getters, including the first-use copy of
		 * metadata names.
		 */
		@Override
		public int findColumn(String columnLabel) throws SQLException {
			return extractColIndex(colNames, columnLabel,"findColumn(String columnLabel)");
		}

		@Override
		public void beforeFirst() throws SQLException {
			throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","beforeFirst()",this.getClass().getSimpleName()));
		}

		@Override
		public void afterLast() throws SQLException {
			throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","afterLast()",this.getClass().getSimpleName()));
		}

		@Override
		public boolean first() throws SQLException {
			throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","first()",this.getClass().getSimpleName()));
		}

		@Override
		public boolean last() throws SQLException {
			throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","last()",this.getClass().getSimpleName()));
		}

		/**
		 * rowCount keeps counting across batches, so this is the position of the current row
		 * within the whole result.
		 */
		@Override
		public int getRow() throws SQLException {
			return rowCount;
		}

		/**
		 * Reported through ExceptionUtil with error 17075; the return is reached only if that call
		 * does not throw.
		 */
		@Override
		public boolean absolute(int row) throws SQLException {
			ExceptionUtil.throwSQLException(17075, "absolute");
			return false;
		}

		@Override
		public boolean relative(int rows) throws SQLException {
			throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","last()",this.getClass().getSimpleName()));
		}

		@Override
		public boolean previous() throws SQLException {
			throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","previous()",this.getClass().getSimpleName()));
		}
		
		/**
		 * Only FETCH_FORWARD is accepted; anything else goes to error 17308 and the stored value
		 * stays.
		 */
		private int fetchDirection = FETCH_FORWARD;
		@Override
		public void setFetchDirection(int direction) throws SQLException {
			if (this.closed) {
				this.closedrsException("setFetchDirection(int direction)");
			}
			if (direction != FETCH_FORWARD) {
				ExceptionUtil.throwSQLException(17308);
			}
			else {
				this.fetchDirection = direction;
			}
		}

		@Override
		public int getFetchDirection() throws SQLException {
			if (this.closed) {
				this.closedrsException("getFetchDirection()");
			}
			return fetchDirection;
		}
		
		/**
		 * Step added to offset for each follow-up request in executeInternal, taken from the
		 * statement at construction; setFetchSize rejects negatives and affects only later
		 * requests.
		 */
		public int fetchSize = 0 ;
		@Override
		public void setFetchSize(int rows) throws SQLException {
			if (this.closed) {
				this.closedrsException("setFetchSize(int rows)");
			}
			if (rows < 0) {
				throw new SQLException(RestjdbcResources.getString("ORA_17433"));
			}
			fetchSize = rows;
		}

		@Override
		public int getFetchSize() throws SQLException {
			if (this.closed) {
				this.closedrsException("getFetchSize()");
			}
			return fetchSize;
		}

		/**
		 * Always forward-only, matching the single pass over the stream.
		 */
		@Override
		public int getType() throws SQLException {
			ensureOpen("getType()");
			return TYPE_FORWARD_ONLY;
		}

		@Override
		public int getConcurrency() throws SQLException {
			throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","getConcurrency()",this.getClass().getSimpleName()));
		}

		@Override
		public boolean rowUpdated() throws SQLException {
			throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","rowUpdated()",this.getClass().getSimpleName()));
		}

		@Override
		public boolean rowInserted() throws SQLException {
			throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","rowInserted()",this.getClass().getSimpleName()));
		}

		@Override
		public boolean rowDeleted() throws SQLException {
			throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","rowDeleted()",this.getClass().getSimpleName()));
		}

		@Override
		public void insertRow() throws SQLException {
			throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","insertRow()",this.getClass().getSimpleName()));
		}

		@Override
		public void deleteRow() throws SQLException {
			throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","deleteRow()",this.getClass().getSimpleName()));
		}

		@Override
		public void refreshRow() throws SQLException {
			throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","refreshRow()",this.getClass().getSimpleName()));
		}

		@Override
		public void cancelRowUpdates() throws SQLException {
			throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","cancelRowUpdates()",this.getClass().getSimpleName()));
		}

		@Override
		public void moveToInsertRow() throws SQLException {
			throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","moveToInsertRow()",this.getClass().getSimpleName()));
		}

		@Override
		public void moveToCurrentRow() throws SQLException {
			throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","moveToCurrentRow()",this.getClass().getSimpleName()));
		}


		/**
		 * Uses the same type mapping as getObject(int).
		 */
		@Override
		public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
			ensureOpen("getObject(int columnIndex, Map<String, Class<?>> map)");
		    Object obj = getObjectHelper(columnIndex);
			return obj;
		}

		@Override
		public Ref getRef(int columnIndex) throws SQLException {
			throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","getRef(int columnIndex)",this.getClass().getSimpleName()));
		}

		@Override
		public Ref getRef(String columnLabel) throws SQLException {
			throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","getRef(String columnLabel)",this.getClass().getSimpleName()));
		}

		@Override
		public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
			ensureOpen("getObject(String columnLabel, Map<String, Class<?>> map)");
			int columnIndex = extractColIndex(colNames, columnLabel, "getObject(String columnLabel)");
			Object obj = getObjectHelper(columnIndex);
			return obj;
		}

		/**
		 * No pattern check runs here: the text, the payload's zone and the caller's Calendar all
		 * go to DateTimestampsUtil, whose IllegalArgumentException becomes 17004.
		 */
		@Override
		public Date getDate(int columnIndex, Calendar cal) throws SQLException {
			
			String rowStr = getRowStr(columnIndex);
			try {
				if (rowStr == null)
				{
					return null;
				}
				DateTimestampsUtil ts = new DateTimestampsUtil();
				return ts.getDate(rowStr, timeZoneID, cal);
			} catch(IllegalArgumentException e) {
				int error_code =17004;
				throw new SQLException(RestjdbcResources.format("ORA_"+error_code,"getDate"),SQLStateMapping.getSQLState(error_code), error_code);
			}
		}

		@Override
		public Date getDate(String columnLabel, Calendar cal) throws SQLException {
			int columnIndex = extractColIndex(colNames, columnLabel,"getDate(String columnLabel, Calendar cal)");
			return getDate(columnIndex,cal);
		}

		/**
		 * As with the Calendar variant of getDate, the text goes straight to DateTimestampsUtil
		 * with the payload's zone and the caller's Calendar.
		 */
		@Override
		public Time getTime(int columnIndex, Calendar cal) throws SQLException {
			String rowStr = getRowStr(columnIndex);
			try {
				if (rowStr == null)
				{
					return null;
				}
				DateTimestampsUtil ts = new DateTimestampsUtil();
				return ts.getTime(rowStr, timeZoneID, cal);
			} catch(IllegalArgumentException e) {
				int error_code =17004;
				throw new SQLException(RestjdbcResources.format("ORA_"+error_code,"getTime"),SQLStateMapping.getSQLState(error_code), error_code);
			}
		}

		@Override
		public Time getTime(String columnLabel, Calendar cal) throws SQLException {
			int columnIndex = extractColIndex(colNames, columnLabel,"getTime(String columnLabel, Calendar cal)");
			return getTime(columnIndex,cal);
		}

		/**
		 * The Calendar variant skips the pattern check too; an IllegalArgumentException from
		 * DateTimestampsUtil becomes 17004.
		 */
		@Override
		public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
			String rowStr = getRowStr(columnIndex);
			try {
				if (rowStr == null)
				{
					return null;
				}
				DateTimestampsUtil ts = new DateTimestampsUtil();
				return ts.getTimestamp(rowStr, timeZoneID, cal);
			} catch(IllegalArgumentException e) {
				int error_code =17004;
				throw new SQLException(RestjdbcResources.format("ORA_"+error_code,"getTimestamp"),SQLStateMapping.getSQLState(error_code), error_code);
			}
		}

		@Override
		public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
		    int columnIndex = extractColIndex(colNames, columnLabel,"getTimestamp(String columnLabel, Calendar cal)");
			return getTimestamp(columnIndex,cal);
		}

		/**
		 * The column text must parse as a URL with a protocol; MalformedURLException becomes
		 * 17004.
		 */
		@Override
		public URL getURL(int columnIndex) throws SQLException {
			try {
				if(this.closed) {
					this.closedrsException("getURL(int columnIndex)");
				}
				return new URL(getRowStr(columnIndex));
			} catch (MalformedURLException e) {
				int error_code =17004;
				throw new SQLException(RestjdbcResources.format("ORA_"+error_code,"getURL"),SQLStateMapping.getSQLState(error_code), error_code);
			}
		}

		@Override
		public URL getURL(String columnLabel) throws SQLException {
			int columnIndex = extractColIndex(colNames, columnLabel,"getURL(String columnLabel)");
			return getURL(columnIndex);
		}
		
		/**
		 * Accepts CHAR, VARCHAR2 and any type name ending in ROWID, such as UROWID; for other
		 * types 17004 is raised before a RowId is built.
		 */
		@Override
		public java.sql.RowId getRowId(int columnIndex) throws SQLException {
			this.ensureOpen("getRowId(int columnIndex)");
			try {
				
				JrsString s = (JrsString) rsMetadataTree.get(TOKEN_START_METADATA).get(columnIndex - 1).get("columnTypeName");
				String columnTypeName = s.getValue();
				String rowID = getRowStr(columnIndex);
	
				if (!columnTypeName.equals("CHAR") && !columnTypeName.equals("VARCHAR2") && !columnTypeName.endsWith("ROWID")) {
					int error_code =17004;
					throw new SQLException(RestjdbcResources.format("ORA_"+error_code,"getRowId"),SQLStateMapping.getSQLState(error_code), error_code);
				} 
				return new RowId(rowID);
			}
			catch(IllegalArgumentException e) {
				int error_code =17004;
				throw new SQLException(RestjdbcResources.format("ORA_"+error_code,"getRowId"),SQLStateMapping.getSQLState(error_code), error_code);
			}

		}

		@Override
		public java.sql.RowId getRowId(String columnLabel) throws SQLException {
			int columnIndex = extractColIndex(colNames, columnLabel,"getRowId(String columnLabel)");
			return getRowId(columnIndex);
		}

	    @Override
	    public int getHoldability() throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","getHoldability()",this.getClass().getSimpleName()));
	    }

	    @Override
	    public boolean isClosed() throws SQLException {
	       return closed;
	    }

	    @Override
	    public NClob getNClob(int columnIndex) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","getNClob(int columnIndex)",this.getClass().getSimpleName()));
	    }

	    @Override
	    public NClob getNClob(String columnLabel) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","getNClob(String columnLabel)",this.getClass().getSimpleName()));
	    }

	    @Override
	    public SQLXML getSQLXML(int columnIndex) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","getSQLXML(int columnIndex)",this.getClass().getSimpleName()));
	    }

	    @Override
	    public SQLXML getSQLXML(String columnLabel) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","getSQLXML(String columnLabel)",this.getClass().getSimpleName()));
	    }

	    @Override
	    public String getNString(int columnIndex) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","getNString(int columnIndex)",this.getClass().getSimpleName()));
	    }

	    @Override
	    public String getNString(String columnLabel) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","getNString(String columnLabel)",this.getClass().getSimpleName()));
	    }

	    @Override
	    public Reader getNCharacterStream(int columnIndex) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","getNCharacterStream(int columnIndex)",this.getClass().getSimpleName()));
	    }

	    @Override
	    public Reader getNCharacterStream(String columnLabel) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","getNCharacterStream(String columnLabel)",this.getClass().getSimpleName()));
	    }

	    @Override
	    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","getObject(int columnIndex, Class<T> type)",this.getClass().getSimpleName()));
	    }

	    @Override
	    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
	         throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED","getObject(String columnLabel, Class<T> type)",this.getClass().getSimpleName()));
	    }

		/**
		 * Always throws error 17010, with RESTJDBC_020 formatted with the calling method's name.
		 */
		protected void closedrsException(String methodName) throws SQLException {
			int error_code = 17010;
			throw new SQLException(RestjdbcResources.format("RESTJDBC_020", methodName), SQLStateMapping.getSQLState(error_code), error_code);		
		}
		
	    /**
	     * Like every update method below, throws RestJdbcUnsupportedException with the method
	     * signature and this class's simple name.
	     */
	    @Override
	    public void updateRow() throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateRow()", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateNull(int columnIndex) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateNull(int columnIndex)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateBoolean(int columnIndex, boolean x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateByte(int columnIndex, byte x) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateByte(int columnIndex, byte x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateShort(int columnIndex, short x) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateShort(int columnIndex, short x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateInt(int columnIndex, int x) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateInt(int columnIndex, int x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateLong(int columnIndex, long x) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateLong(int columnIndex, long x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateFloat(int columnIndex, float x) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateFloat(int columnIndex, float x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateDouble(int columnIndex, double x) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateDouble(int columnIndex, double x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateBigDecimal(int columnIndex, BigDecimal x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateString(int columnIndex, String x) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateString(int columnIndex, String x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateBytes(int columnIndex, byte[] x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateDate(int columnIndex, Date x) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateDate(int columnIndex, Date x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateTime(int columnIndex, Time x) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateTime(int columnIndex, Time x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateTimestamp(int columnIndex, Timestamp x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateAsciiStream(int columnIndex, InputStream x, int length)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateBinaryStream(int columnIndex, InputStream x, int length)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateCharacterStream(int columnIndex, Reader x, int length)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateObject(int columnIndex, Object x, int scaleOrLength)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateObject(int columnIndex, Object x) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateObject(int columnIndex, Object x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateNull(String columnLabel) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateNull(String columnLabel)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateBoolean(String columnLabel, boolean x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateByte(String columnLabel, byte x) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateByte(String columnLabel, byte x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateShort(String columnLabel, short x) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateShort(String columnLabel, short x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateInt(String columnLabel, int x) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateInt(String columnLabel, int x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateLong(String columnLabel, long x) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateLong(String columnLabel, long x", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateFloat(String columnLabel, float x) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateFloat(String columnLabel, float x", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateDouble(String columnLabel, double x) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateDouble(String columnLabel, double x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateBigDecimal(String columnLabel, BigDecimal x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateString(String columnLabel, String x) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateString(String columnLabel, String x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateBytes(String columnLabel, byte[] x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateDate(String columnLabel, Date x) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateDate(String columnLabel, Date x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateTime(String columnLabel, Time x) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateTime(String columnLabel, Time x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateTimestamp(String columnLabel, Timestamp x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateAsciiStream(String columnLabel, InputStream x, int length)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateBinaryStream(String columnLabel, InputStream x, int length)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateCharacterStream(String columnLabel, Reader reader, int length)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateObject(String columnLabel, Object x, int scaleOrLength)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateObject(String columnLabel, Object x) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateObject(String columnLabel, Object x", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateNCharacterStream(int columnIndex, Reader x, long length)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateNCharacterStream(String columnLabel, Reader reader, long length)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateAsciiStream(int columnIndex, InputStream x, long length)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateBinaryStream(int columnIndex, InputStream x, long length)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateCharacterStream(int columnIndex, Reader x, long length)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateAsciiStream(String columnLabel, InputStream x, long length)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateBinaryStream(String columnLabel, InputStream x, long length)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateCharacterStream(String columnLabel, Reader reader, long length) ", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateBlob(int columnIndex, InputStream inputStream, long length)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateBlob(String columnLabel, InputStream inputStream, long length) ", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateClob(int columnIndex, Reader reader, long length)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
	        throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateClob(String columnLabel, Reader reader, long length)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateNClob(int columnIndex, Reader reader, long length)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateNClob(String columnLabel, Reader reader, long length)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateNCharacterStream(int columnIndex, Reader x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateNCharacterStream(String columnLabel, Reader reader)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateAsciiStream(int columnIndex, InputStream x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateBinaryStream(int columnIndex, InputStream x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateCharacterStream(int columnIndex, Reader x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateAsciiStream(String columnLabel, InputStream x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateBinaryStream(String columnLabel, InputStream x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateCharacterStream(String columnLabel, Reader reader)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateBlob(int columnIndex, InputStream inputStream)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateBlob(String columnLabel, InputStream inputStream)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateClob(int columnIndex, Reader reader) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateClob(int columnIndex, Reader reader)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateClob(String columnLabel, Reader reader) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateClob(String columnLabel, Reader reader)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateNClob(int columnIndex, Reader reader)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateNClob(String columnLabel, Reader reader)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateSQLXML(int columnIndex, SQLXML xmlObject)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateNString(int columnIndex, String nString) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateNString(int columnIndex, String nString)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateNString(String columnLabel, String nString) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateNString(String columnLabel, String nString)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateNClob(int columnIndex, NClob nClob)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateNClob(String columnLabel, NClob nClob)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateRowId(int columnIndex, RowId x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateRowId(String columnLabel, RowId x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateRef(int columnIndex, Ref x) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateRef(int columnIndex, Ref x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateRef(String columnLabel, Ref x) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateRef(String columnLabel, Ref x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateBlob(int columnIndex, Blob x) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateBlob(int columnIndex, Blob x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateBlob(String columnLabel, Blob x) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateBlob(String columnLabel, Blob x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateClob(int columnIndex, Clob x) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateClob(int columnIndex, Clob x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateClob(String columnLabel, Clob x) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateClob(String columnLabel, Clob x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateArray(int columnIndex, Array x) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateArray(int columnIndex, Array x)", getClass().getSimpleName()));
	    }

	    @Override
	    public void updateArray(String columnLabel, Array x) throws SQLException {
	    	throw new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", "updateArray(String columnLabel, Array x)", getClass().getSimpleName()));
	    }
		
	    /**
	     * Formats RESTJDBC_UNSUPPORTED when unsupport is true and RESTJDBC_NOTIMPLEMENTED
	     * otherwise, each with the method name and this class's simple name.
	     */
	    protected String exceptionLogMessage(boolean unsupport,String methodName) {
	    	if(unsupport) {
	    		return RestjdbcResources.format("RESTJDBC_UNSUPPORTED",methodName,getClass().getSimpleName());
	    	}
	    	return RestjdbcResources.format("RESTJDBC_NOTIMPLEMENTED",methodName,getClass().getSimpleName());	
	    }
	    
	    /**
	     * Hands the connection and method name to ExceptionUtil.logExceptionUnsupported, which
	     * decides whether to log or throw.
	     */
	    private void throwUnsupportedException(String methodName) throws SQLException {
	    	ExceptionUtil.logExceptionUnsupported(this.conn, methodName, "ResultSet");
	    }
}
