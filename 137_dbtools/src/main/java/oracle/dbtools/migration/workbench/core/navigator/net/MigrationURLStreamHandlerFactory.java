package oracle.dbtools.migration.workbench.core.navigator.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import oracle.ide.net.AbstractURLStreamHandler;

/**
 * The handler of the migration navigator's URLs ({@code sqldev.migration:}, its projects, models
 * and folders): they name the repository's objects and are not read as streams. Other protocols
 * are left to the other factories.
 */
public class MigrationURLStreamHandlerFactory implements URLStreamHandlerFactory {
    private static class Handler extends AbstractURLStreamHandler {
        @Override
        public URLConnection openConnection(URL u) throws IOException {
            throw new IOException("not a stream URL: " + u); //$NON-NLS-1$
        }
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        return "sqldev.migration".equals(protocol) ? new Handler() : null; //$NON-NLS-1$
    }
}
