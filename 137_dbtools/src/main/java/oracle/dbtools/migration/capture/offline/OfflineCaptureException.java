package oracle.dbtools.migration.capture.offline;

/** An offline capture's files could not be read or written. */
public class OfflineCaptureException extends Exception {
    public OfflineCaptureException(String message) {
        super(message);
    }

    public OfflineCaptureException(Throwable cause) {
        super(cause);
    }
}
