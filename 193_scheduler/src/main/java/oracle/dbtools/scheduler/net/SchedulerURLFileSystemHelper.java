package oracle.dbtools.scheduler.net;

import java.net.URL;

import oracle.ide.net.URLFileSystemHelper;

/**
 * Supplies file-system behaviour for URLs whose protocol is PROTOCOL.
 */
public class SchedulerURLFileSystemHelper extends URLFileSystemHelper {
    /**
     * Must stay equal to the protocol string tested in SchedulerUrlStreamHandlerFactory, or these
     * URLs get no handler.
     */
    public static final String PROTOCOL = "sqldev.scheduler";
    
    public SchedulerURLFileSystemHelper() {
    }
    
    // Scheduler URLs always report the newest possible modification time.
    public long lastModified(URL url) {
        return Long.MAX_VALUE;
    }
}
