package oracle.dbtools.raptor.extendedtype;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.ide.net.URLFileSystem;

/**
 * AbstractExtendedType implements the core of all extended types
 */
public abstract class AbstractExtendedType implements ExtendedType<Object>{

	/**
	 * an SQL TYPE
	 */
	protected final int sqlType;
	/**
	 * the value
	 */
	private Object origValue = null;
	/**
	 * if the value is/should be NULL or not
	 */
	private boolean isNULL;

	/**
	 * the backing file, if any
	 */
	private URL loadFrom;

	/**
	 * Must be passed the defaults for the value
	 * @param sqlType an SQL TYPE
	 * @param origValue the value
	 */
	protected AbstractExtendedType(int sqlType, Object origValue) {
		// A null value is treated as NULL by default; the three-argument constructor allows a
		// non-null value flagged NULL or the reverse.
		this(sqlType, origValue, origValue==null);
	}

	/**
	 * Must be passed the defaults for the value
	 * @param sqlType an SQL TYPE
	 * @param origValue the value
	 * @param isNULL true for NULL
	 */
	protected AbstractExtendedType(int sqlType, Object origValue, boolean isNULL) {
		this.sqlType = sqlType;
		this.origValue = origValue;
		this.isNULL = isNULL;
		// A new instance never has a backing file; it must be set afterwards through
		// setLoadFromURL.
		loadFrom = null;
	}
	
	/**
	 * Set a value
	 * Note : the LoadFromURL is reset to null
	 * @param origValue the value
	 * @param isNULL true for NULL
	 */
	protected void setOrigValue(Object origValue, boolean isNULL) {
		// Setting a value always drops any backing file, so later reads go to the value rather
		// than a stale file.
		this.origValue = origValue;
		this.isNULL=isNULL;
		this.loadFrom = null;
	}
	/**
	 * Set a value
	 * Note : the LoadFromURL is reset to null
	 * @param origValue the value
	 */
	protected void setOrigValue(Object origValue) {
		setOrigValue(origValue, origValue==null);
	}

	/**
	 * @return the current value
	 */
	public Object getOrigValue() {
		return origValue;
	}
	
	/**
	 * @param isNULL true for NULL
	 */
	public void setNULL(boolean isNULL) {
		this.isNULL = isNULL;
		// Marking NULL clears the backing file, but clearing NULL leaves the URL untouched.
		if (this.isNULL) {
			this.loadFrom = null;		
		}
	}

	/**
	 * @return true if isNULL
	 */
	public boolean isSetNULL() {
		return isNULL;
	}

	/**
	 * @return the current URL of the backing file
	 */
	final public URL getLoadFromURL() {
		return loadFrom;
	}
	
	/**
	 * @param loadFrom URL to the backing file
	 */
	public void setLoadFromURL(URL loadFrom) {
		this.loadFrom = loadFrom;	
		if (loadFrom!=null) {
			// A backing file implies a non-NULL value; setting a null URL leaves the NULL flag as
			// it was.
			setNULL(false);
		}
	}
	
	//
	// below is the *generic* implementation
	// mostly to take care of the case when there is *no* native java value
	// but only a loadFromURL fallback
	//
	//
	// Data access methods
	//
	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.extendedtype.ExtendedType#getReader(java.lang.Boolean, java.lang.String)
	 */
	final public Reader getReader(String enc) throws Exception {
		return getReader(Boolean.TRUE, enc);
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.extendedtype.ExtendedType#getReader(java.lang.Boolean)
	 */
	final public Reader getReader(Boolean fromDb) throws Exception {
		return getReader(fromDb, null);
	}
	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.extendedtype.ExtendedType#getReader()
	 */
	final public Reader getReader() throws Exception {
		return getReader(Boolean.TRUE, null);
	}
	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.extendedtype.ExtendedType#getReader(java.lang.Boolean, java.lang.String)
	 */
	public Reader getReader(Boolean fromDb, String enc) throws Exception {
		InputStream is = null;
		// A null fromDb means "file if there is one, otherwise the value"; FALSE forces the file
		// and yields null when none is set; TRUE always uses getBinaryStream().
		if ((fromDb==null && loadFrom!=null) || (fromDb!=null && fromDb==false)) {
			if (loadFrom!=null) is = URLFileSystem.openInputStream(loadFrom);			
		} else {
			is = getBinaryStream();
		}
		if (is!=null) {
			if (enc!=null) {
				// Without an encoding, the reader uses the platform default charset.
				return new InputStreamReader(is, enc);
			} else {
				return new InputStreamReader(is);
			}
		} else {
			return null;
		}

	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.extendedtype.ExtendedType#getBinaryStream()
	 */
	final public InputStream getBinaryStream() throws SQLException {
		try {
			return getBinaryStream(Boolean.TRUE);
		} catch (SQLException sqle) {
			// Checked SQL and runtime exceptions pass through; only other checked exceptions are
			// logged and turned into a null stream.
			throw sqle;
		} catch (RuntimeException re) {
			throw re;
		} catch (Exception e) {
			// ext point impl should throw specific exceptions and not this catchall
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			return null;
		}
	}
	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.extendedtype.ExtendedType#getBinaryStream(java.lang.Boolean)
	 */
	public InputStream getBinaryStream(Boolean fromDb) throws Exception {
		InputStream is = null;
		// The base class only knows the file path; with fromDb TRUE, or null with no file, it
		// returns null and subclasses supply the database stream.
		if ((fromDb==null && loadFrom!=null) || (fromDb!=null && fromDb==false)) {
			if (loadFrom!=null) is = URLFileSystem.openInputStream(loadFrom);			
		}
		return is;
	}	

}
