package oracle.dbtools.sdks.exceptions;

/**
 * The project file of an SDK or of a library it needs could not be downloaded.
 */
public class FailedDownloadPomException extends Exception {
    private static final long serialVersionUID = 1L;

    public FailedDownloadPomException(String message, Throwable cause) {
        super(message, cause);
    }
}
