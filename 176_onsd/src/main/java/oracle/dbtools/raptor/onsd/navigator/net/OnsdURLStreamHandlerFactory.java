/*
 * Supplies Java's URL machinery with a handler for the sqldev.onsd protocol, so URLs with that
 * scheme can be constructed. For any other protocol it returns null, which under the
 * URLStreamHandlerFactory contract sends the JVM on to its other handler lookups.
 */
package oracle.dbtools.raptor.onsd.navigator.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import oracle.ide.net.AbstractURLStreamHandler;

public class OnsdURLStreamHandlerFactory implements URLStreamHandlerFactory {
	private static class Handler extends AbstractURLStreamHandler {
		public URLConnection openConnection(URL u) throws IOException {
			return null;
		}
	}

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		if (OnsdURLFileSystemHelper.PROTOCOL.equals(protocol)) {
			return new Handler();
		}
		return null;
	}
    
}
