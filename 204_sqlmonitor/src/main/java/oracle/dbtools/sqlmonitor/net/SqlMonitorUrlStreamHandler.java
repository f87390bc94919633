/*
 * Factory that maps the sqldev.sqlmonitor protocol to a new SqlMonitorURLHandler on each call and
 * returns null for any other protocol, so other handlers can claim it.
 */
package oracle.dbtools.sqlmonitor.net;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class SqlMonitorUrlStreamHandler implements URLStreamHandlerFactory {

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		if (protocol.equals(SqlMonitorUrlFileSystemHelper.PROTOCOL)) {
            return new SqlMonitorURLHandler();
        }
        return null;
	}

}
