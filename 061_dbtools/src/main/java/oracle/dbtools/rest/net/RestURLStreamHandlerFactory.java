/*
 * Maps the sqldev.rest protocol named in RestURLFileSystemHelper to a RestURLHandler; for any
 * other protocol it returns null, which under the URLStreamHandlerFactory contract lets the JVM
 * look up its usual handler.
 */
package oracle.dbtools.rest.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import oracle.ide.net.AbstractURLStreamHandler;

public class RestURLStreamHandlerFactory implements URLStreamHandlerFactory {
    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (protocol.equals(RestURLFileSystemHelper.PROTOCOL))
            return new RestURLHandler();
        else
            return null;
    }

    static class RestURLHandler extends AbstractURLStreamHandler {
        @Override
        public URLConnection openConnection(URL url) throws IOException {
            return null;
        }
    }
}
