package oracle.dbtools.migration.capture.offline;

/** An offline capturer whose output holds several databases, captured one after another. */
public interface MultiDatabaseOfflineCapturer extends OfflineCapturer {
    boolean hasMoreDatabase();

    /** Ends the capture of the current database. */
    void cleanUp() throws OfflineCaptureException;
}
