package oracle.dbtools.apex.cache;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import oracle.dbtools.apex.Header;

public class CacheInfo implements Serializable {
    
    /**
     * The serialVersionUID is used to help with the deserializaion of the cache store. If
     * the  structure of the current object has changed, this number can be incremented.
     * When the cache file is reloaded, it will be compared to make sure the version number matches.
     * If the version provide was saved along with an earlier version of the CacheInfo class,
     * the cache will be cleared (recreated).
     */
    private static final long serialVersionUID = 35L;
    
    public CacheInfo(String key, File file, ArrayList<Header> headers, String procedureName) {
        _key = key;
        _file = file;
        _headers = headers;
        _createdTime = System.currentTimeMillis();
        _procedureName = procedureName;
        
        // The pattern parses with the US locale, so the English day and month names of HTTP dates
        // parse. A header that does not parse leaves _lastModified at 0.
        SimpleDateFormat sf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        // headers must not be null. If several Last-Modified headers are present, the last one
        // that parses wins.
        for(Header h : headers) {
            if(h.matches("Last-Modified")) {
                try {
                    Date d = sf.parse(h.getValue());
                    _lastModified = d.getTime();
                } catch(ParseException pe) {
                    // do nothing, I won't be using last modified
                }
            }
        }
    }
    
    public String getLookupKey() {
        return _key;
    }
    
    public File getFile() {
        return _file;
    }
    
    public long getCreatedTime() {
        return _createdTime;
    }
    
    public long getLastModified() {
        return _lastModified;
    }
    
    public ArrayList<Header> getHeaders() {
        return _headers;
    }
    
    public String getProcedureName() {
        return _procedureName;
    }
    
    /********************* PRIVATE ********************************/
    private String    _key = null;
    private File      _file = null;
    private long      _createdTime = 0;
    private ArrayList<Header> _headers = null;
    /**
     * Epoch milliseconds of the Last-Modified header, or 0 when none was parsed.
     */
    private long      _lastModified;
    private static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss z";
    private String    _procedureName = null;
}
