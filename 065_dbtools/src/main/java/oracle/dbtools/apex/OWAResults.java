package oracle.dbtools.apex;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.dbtools.common.jdbc.ClobReader;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Log;

/**
 * <p>OWA execution results.</p>
 *
 */
public class OWAResults implements Closeable {


    /**
     * The CLOB holds the content, and idx is how many leading characters getCharacterStream skips.
     * headers must be non-null because setHeaders splits it.
     */
    OWAResults( final PreparedStatement stmt, final String headers, final Clob clob, final long idx ) {
        setHeaders( headers );
        _stmt = stmt;
        _clob = clob;
        _clobStart = idx;
    }
    
    /**
     * With no CLOB this relies on _body being non-null.
     */
    boolean hasBody() {
    	return _clob!=null || !_body.isEmpty();
    }
    
    /**
     * results must be non-null whenever headers is null.
     */
    OWAResults( final PreparedStatement stmt, final String headers, final String results ) {
        _stmt = stmt;
        _clob = null;
        initHeaders();
        if ( headers != null ) {
            setHeaders( headers );
            _body = results;
        } else {
            if (headers == null && results.indexOf("\n\n") > 0) {
                // Headers end at the first blank line, and the body starts after both newlines.
                // For example "Content-type: text/html\n\n<p>" gives that one header and body
                // "<p>". A blank line at index 0 or no blank line leaves no headers and the whole
                // text trimmed as body.
                int endHeaders = results.indexOf("\n\n");
                if (endHeaders > 0) {
                    setHeaders(results.substring(0,endHeaders));
                    _body = results.substring(endHeaders+2);
                }
            } else {
                _body = results.trim();
            }
        }
    }
    
    /* (non-Javadoc)
     * @see java.io.Closeable#close()
     */
    @Override
    public void close() throws IOException {
        // This closes the statement along with the CLOB, so any reader from getCharacterStream
        // cannot be used afterwards.
        Closeables.close( _clob, _stmt );
    }
    
    /**
     * <p>Returns a <code>Reader</code> which will provide the CLOB result contents.</p>
     * @return a `Reader` positioned past the first <code>_clobStart</code> characters of the CLOB.
     * @throws IOException 
     * @throws SQLException 
     */
    public Reader getCharacterStream() throws IOException, SQLException {
        // Each call builds a fresh reader from the start of the CLOB and skips again.
        final Reader r = new ClobReader( _clob );
        // OWA tends to have results which are clobs whose contents are actually just byte streams.  skip past the small part we're 
        // capturing as the 'body' to get at the rest of the content 
        char[] buff = new char[(int)_clobStart];
        r.read(buff);
        return r;
    }
    
    /**
     * <p>Returns the String body from an OWA call.</p>
     * @see {@link OWAResults#isClob()}
     */
    public String getContent() {
        return _body;
    }
    
    
    
    /**
     * <p>Get the first header value found for the matching name.</p>
     * @return <code>null</code> if a matching header cannot be found.
     */
    public String getHeader( final String name ) {
        // The loop keeps scanning, but only the first matching header is kept.
        String ret = null;
        for ( final Header h : _headers ) {
            if ( null == ret && h.matches( name ) ) {
                ret = h.getValue();
            }
        }
        return ret;
    }
    
    /**
     * <p>OWA headers associated with this result.</p>
     */
    public ArrayList<Header> getHeaders() {
        return _headers;
    }
    
    /**
     * <p>Provides the length of a clob or the content length</p>
     * @return length
     */
    public long getLength() {
    	if ( null != _clob) {
    		try {
				return _clob.length();
			} catch (SQLException e) {
				DbLimits.checkForDbLimitExceeded( e );
				LOG.severe( e );
				// -1 signals that the CLOB length could not be read.
				return -1;
			}
    	} else {
    		// This is a count of UTF-16 chars, not bytes.
    		return _body.length();
    	}
    }
    
    /**
     * <p>Has the call returned a clob?</p>
     */
    public boolean isClob() {
        return ( _clob != null );
    }
    
    public void setBody( final String body ) {
        _body = body;
    }
    
    // be sure headers have been initialized.
    private void initHeaders() {
        if ( _headers == null ) {
            _headers = new ArrayList<Header>();
        }
    }
    
    // not all headers are correct OWA headers (which is all we list for invalid header spans).
    // for the correct ones, store their values appropriately.
    // we can expect this gets called only once by the constructor for response headers.
    private void setHeaders( final java.lang.String allHeaders ) {
        initHeaders();
        String h = null;
        String v = null;
        for ( final String header : allHeaders.split( "\n" ) ) {
            int delimiter = header.indexOf(":");
            if (delimiter == -1) {
                LOG.finest("No header delimiter found for: <" + header.trim() + ">");
            } else {
                h = header.substring(0, delimiter).trim();
                v = header.substring(delimiter + 1).trim();
                    _headers.add( new Header( h, v) );
                }
            }
        
    };
    
    
    private String _body = null;
    private final PreparedStatement _stmt;
    private final Clob _clob;
    private long _clobStart;
    private ArrayList<Header> _headers = null;
    private static Log LOG = Log.get(OWAResults.class);



}
