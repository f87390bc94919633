/*
 * Supplies the URL stream handler for the sqldev.scheduler protocol, so URLs with that scheme can
 * be created. Any other protocol gets null, the factory contract's signal that it has no handler
 * for it. The handler opens no connection.
 */
package oracle.dbtools.scheduler.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import oracle.ide.net.AbstractURLStreamHandler;

public class SchedulerUrlStreamHandlerFactory implements URLStreamHandlerFactory {
    public SchedulerUrlStreamHandlerFactory() {
        super();
    }
    
    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        // Matching is exact and case-sensitive, and a null protocol would throw here.
        if (protocol.equals("sqldev.scheduler")) {
            return new SchedulerURLHandler();
        }
        return null;
    }
    
    static class SchedulerURLHandler extends AbstractURLStreamHandler {
        public SchedulerURLHandler() {
            super();
        }
        
        // Scheduler URLs have no content to stream.
        @Override
        public URLConnection openConnection(URL url) throws IOException {
            return null;
        }
    }
}
