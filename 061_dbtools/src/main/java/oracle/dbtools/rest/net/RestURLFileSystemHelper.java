/*
 * Supplies the sqldev.rest protocol name and reports Long.MAX_VALUE, the latest possible time, as
 * any URL's last-modified time.
 */
package oracle.dbtools.rest.net;

import java.net.URL;

import oracle.ide.net.URLFileSystemHelper;

public class RestURLFileSystemHelper extends URLFileSystemHelper {
	public static final String PROTOCOL = "sqldev.rest";
    @Override
    public long lastModified(URL url) {
        return Long.MAX_VALUE;
    }
}
