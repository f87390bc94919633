/*
 * Stream handler that the factory returns for the sqldev.sqlmonitor protocol; opening a connection
 * on such a URL yields null, not a stream.
 */
package oracle.dbtools.sqlmonitor.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import oracle.ide.net.AbstractURLStreamHandler;

class SqlMonitorURLHandler extends AbstractURLStreamHandler {

	
    public SqlMonitorURLHandler() {
        super();
    }

    @Override
    public URLConnection openConnection(URL url) throws IOException {
        return null;
    }
}
