/*
 * Keeps one shared REST session chosen by the user and sends HTTP DELETE requests through it.
 * connect asks for a connection name in a selector, opens it through the connection factory and
 * remembers the name for the next prompt; disconnect closes it by name and clears the APEX flag.
 * delete runs a response handler that treats only 204 as success. Otherwise the handler records a
 * status message, with any detail that getErrorReasonDetails decodes from the Error-Reason header,
 * for getErrorMessage to return.
 */
package oracle.dbtools.rest.connection;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.http.Session;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.cloud.connection.rest.RestConnectionType;
import oracle.dbtools.raptor.cloud.controls.CloudConnectionSelector;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.ide.Ide;
import oracle.ide.controls.WaitCursor;

import org.apache.hc.client5.http.classic.methods.HttpDelete;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;

public class RestConnection {
    /**
     * Created lazily by the synchronized getInstance, so all callers share one session and one
     * error message.
     */
    private static RestConnection _instance;
    private oracle.dbtools.http.Session _connection = null;
    private String _connectionName;
    /**
     * Set only after a successful connect and offered to the selector as the preselected name on
     * the next prompt.
     */
    private String _prevConnName;
    /**
     * Written only by the delete response handler on a non-204 status; a later successful delete
     * does not clear it.
     */
    private String _errMsg;
    private boolean _isAPEXREST;
    
    private static final String ERR_REASON_DESCRIP = "error_description*=";    

    public synchronized static RestConnection getInstance() {
        if (_instance == null) {
            _instance = new RestConnection();
        }

        return _instance;
    }

    public boolean connect() {
        // The field is replaced by the selector result before the check, so a cancelled choice
        // leaves it null or empty.
        _connectionName = CloudConnectionSelector.getConnection(RestArb.getString("CONNECTION_TITLE"),
                RestArb.getString("SELECT_CONNECTION"), _prevConnName, RestConnectionType.getInstance());

        if (_connectionName == null || _connectionName.isEmpty()) {
            return false;
        }

        // The wait cursor is hidden in the finally block, so it goes away on success, failure and
        // exception alike.
        WaitCursor waitCursor = new WaitCursor(Ide.getMainWindow());
        try {
            waitCursor.show();
            // Get the connection from the connection factory
            _connection = CConnections
                    .getInstance(RestConnectionType.getInstance()).getConnection(_connectionName, true);
            // A null or closed session counts as failure; the field keeps that value, so
            // isConnectionOpen reports false afterwards.
            if (_connection == null || !(_connection.isOpen())) {
                _isAPEXREST = false;
                return false;
            }

            _prevConnName = _connectionName;
            return true;
        } catch (Exception e) {
            // The log message is the exception's top stack frame; the dialog then shows
            // CONNECT_FAILED with the name just chosen.
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            RestConnErrorDialog.displayMessage(RestArb.getString("CONNECT_ERROR_TITLE"),
                    RestArb.format("CONNECT_FAILED", getConnectionName()), e);
            return false;
        } finally {
            waitCursor.hide();
        }
    }

    public void disconnect() {

        // Nothing is closed unless the session is open; the _connection field itself is kept, so
        // later open state comes from the session's own isOpen.
        if (isConnectionOpen()) {
            if (_connectionName != null) {
                CConnections.getInstance(RestConnectionType.getInstance()).closeConnection(_connectionName);
                _connectionName = null;
            } else {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Connection name is null.");
            }
        }

        // The APEX flag is cleared on every call, even when no connection was open.
        setAPEXRestfulServices(false);
    }
    
     /**
     * Delete service or privilege at the indicated URL.
     * 
     * @param url                   for call
     * @param secondaryHttpMethod 	not used
     * @param relativeURL           shown in the error message
     */
    public boolean delete(String url, String secondaryHttpMethod, String relativeURL) {
        boolean bDeleted = false;
        try {
        	HttpDelete method = null;
            HttpClientResponseHandler<Boolean> dc=null;
         
        	// Only 204 No Content counts as deleted, and any other code, including 200, is a
        	// failure. For a 404 with reason phrase Not Found and Error-Reason
        	// "error_description*=UTF-8''No%20such%20module", the stored message is
        	// RESPONSE_STATUS filled with 404 and Not Found. A newline and "No such module" follow
        	// it.
        	dc = new HttpClientResponseHandler<Boolean>() {
                @Override
                public Boolean handleResponse(final ClassicHttpResponse response)  {
                	

                	int responseCode = response.getCode();
                	if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                		return new Boolean(true);
                	}
                        
                    String responseText = "";
                    Header errReasonAttr = response.getFirstHeader("Error-Reason");
                    if (errReasonAttr != null) {
                    	String errReason = errReasonAttr.getValue();
                        if (!RestUtils.emptyValue(errReason)) {
                        	errReason = getErrorReasonDetails(errReason);
                            if (!RestUtils.emptyValue(errReason)) {
                            	responseText = "\n" + errReason;
                            }
                        }
                    }
                    String errMsg = RestArb.format("RESPONSE_STATUS", Integer.toString(responseCode),response.getReasonPhrase());
                    errMsg += responseText;
                    setErrorMessage(errMsg);
                    // Inside the anonymous handler this.getClass() is the handler's own class, so
                    // this logger name differs from the one used elsewhere in the class.
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING, errMsg );
                    return new Boolean(false);
                }
            };    		

            // A malformed URL throws URISyntaxException and a missing session throws
            // NullPointerException. Both reach the catch below, which shows a dialog instead of
            // setting the error message.
            method = _connection.createDelete(new URI(url));
            // The handler's Boolean is unboxed, so the result is true only for a 204 response.
            bDeleted = (boolean) _connection.executeRequest(method,dc);
            
        } catch (Exception e) {
            String msg = RestArb.format("ERROR_DELETE_URL", relativeURL);
            RestConnErrorDialog.displayMessage(RestArb.getString("REST_ADMIN_TITLE"),
                    msg, e);
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),e);
            return false;
        }
        return bDeleted;
    }

    

    public boolean isConnectionOpen() {
        if ((_connection != null && _connection.isOpen())) {
            return true;
        } else {
            return false;
        }
    }

    public String getConnectionName() {
        return _connectionName;
    }
    
    private void setErrorMessage(String msg) {
        _errMsg = msg;
    }

    /**
     * Never returns null, so callers can append it directly; it stays empty until a delete has
     * failed.
     */
    public String getErrorMessage() {
        if (_errMsg != null) {
            return _errMsg;
        }
        
        return "";
    }    

    public URI getURI() {
        
        if (_connection != null) {
        	return _connection.getRoot();
        }

        return null;
    }
    
    public Session getConnection()
    {
    	return _connection;
    }
    
    /**
     * get a message for a failed connection 
     */
    public String getConnectionError(){
    	
    	// Gives NOT_CONNECTED when there is no session or no name, and otherwise CONNECT_FAILED
    	// with the name.
    	if(_connection == null || _connectionName == null){
    		
    		return RestArb.getString("NOT_CONNECTED");
    	}else{
    		return RestArb.format("CONNECT_FAILED", _connectionName);
    	}
    	
    }
    
    /**
     * 
     * Get the error reason details, 
     * 
     * This gets message from the Error-Reason header, supplied by the server
     * 
     * Checks for key error_description* in the error-reason and if found the text between the first two "'" quotes is the charset used and 
     * all the text after the second "'" quote is the message to decode using that charset (UTF-8 if empty)
     * . e.g 
	     * Error-Reason: error=invalid_request, error_description*=UTF-8''Referenced%20tables%20do%20not%20exist
     * 
     * @param pHeaderValue
     * @return error description or null. 
     */
    public String getErrorReasonDetails(String pHeaderValue) {
    	
    	if(RestUtils.emptyValue(pHeaderValue)) {
    		return null;
    	}
    	
    	String sMsg = null;
    	String sCharset = "";
    	String sDetails = "";
    	
    	
		// The key match is case-sensitive and must include the asterisk, so a plain
		// error_description= parameter makes the method return null.
		int nIdx = pHeaderValue.indexOf(ERR_REASON_DESCRIP);
		if(nIdx != -1) {
			// The quotes are searched from the end of the key, so a quote earlier in the header
			// is not taken as the charset delimiter.
			nIdx = nIdx + ERR_REASON_DESCRIP.length();
			int nStartIdx= pHeaderValue.indexOf('\'', nIdx);
			if(nStartIdx != -1) {
				int nEndIdx= pHeaderValue.indexOf('\'', nStartIdx+1);
				if(nEndIdx != -1) {
					// The text between the two quotes is the charset and everything after the
					// second quote is the encoded message. An empty charset, as in
					// "error_description*=''Bad%20input", decodes as UTF-8 to "Bad input".
					sCharset = pHeaderValue.substring(nStartIdx+1, nEndIdx);
					String sEncoded = pHeaderValue.substring(nEndIdx+1);
					try {
						if(!RestUtils.emptyValue(sEncoded)) {
							sDetails = URLDecoder.decode(sEncoded, RestUtils.emptyValue(sCharset)?"UTF-8":sCharset);
						}
					} catch (UnsupportedEncodingException e) {
						// An unknown charset is logged and leaves sDetails empty, so the method
						// returns an empty string rather than null.
						Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
					sMsg = RestUtils.emptyValue(sDetails)?"":sDetails ;
				}
			}
		}
		
		// Null means the key or one of its two quotes was missing; an empty string means they were
		// found but nothing was decoded.
		return sMsg; 
	}
	
    /**
     * Within this class the flag is cleared on disconnect and on a connect that yields no open
     * session.
     */
    public void setAPEXRestfulServices(boolean isAPEXREST) {
        _isAPEXREST = isAPEXREST;
    }

    public boolean isAPEXRestfulServices() {
        return _isAPEXREST;
    }
}
