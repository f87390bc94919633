package oracle.dbtools.standalone;

import java.net.URI;

import oracle.dbtools.common.version.Version;
import oracle.dbtools.plugin.api.logging.Log;

import org.eclipse.jetty.server.Server;

/**
 * A running standalone server: {@link #join()} waits until it stops, {@link #close()} stops it.
 */
public class StandaloneServer implements AutoCloseable {
    /**
     * @return a builder of the server's configuration
     */
    public static StandaloneConfiguration.Builder newServer() {
        return StandaloneConfiguration.builder();
    }

    StandaloneServer(final Log log, final URI base, final Server server) {
        this.log = log;
        this.base = base;
        this.server = server;
        log.info(Version.INSTANCE.getProductName() + " is ready: " + base);
    }

    /**
     * @return the address of the application
     */
    public URI base() {
        return base;
    }

    /**
     * Stops the server. The stop runs on a thread of its own, so that a request being served (such
     * as a shutdown request) can finish while the server waits for it; {@link #join()} returns once
     * the server has stopped.
     */
    @Override
    public void close() {
        final Thread stop = new Thread(() -> {
            try {
                server.stop();
            } catch (final Exception e) {
                log.warning(e);
            }
        }, "standalone-stop");
        stop.start();
    }

    public void join() throws InterruptedException {
        server.join();
    }

    private final URI base;
    private final Log log;
    private final Server server;
}
