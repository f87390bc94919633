package oracle.dbtools.migration.capture;

/** A capture failed (the source could not be read). */
public class CaptureException extends Exception {
    public CaptureException(String message) {
        super(message);
    }

    public CaptureException(Throwable cause) {
        super(cause);
    }
}
