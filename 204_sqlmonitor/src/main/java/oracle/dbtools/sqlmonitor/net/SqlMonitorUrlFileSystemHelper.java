/*
 * File-system helper for the sqldev.sqlmonitor URL scheme that reports every such URL's
 * last-modified time as Long.MAX_VALUE, so the resource never looks older than anything.
 */
package oracle.dbtools.sqlmonitor.net;

import java.net.URL;

import oracle.ide.net.URLFileSystemHelper;

public class SqlMonitorUrlFileSystemHelper extends URLFileSystemHelper {
	
	public SqlMonitorUrlFileSystemHelper() {
		super();
	}

	/**
	 * Scheme name shared by the stream handler factory and by the URLs that SqlMonitorEditorNode
	 * builds.
	 */
	public static final String PROTOCOL = "sqldev.sqlmonitor";

	    /* (non-Javadoc)
	     * @see oracle.ide.net.URLFileSystemHelper#lastModified(java.net.URL)
	     */
	    @Override
	    public long lastModified(URL url) {
	        // reported as always modified
	        return Long.MAX_VALUE;
	    }

	   
	}
