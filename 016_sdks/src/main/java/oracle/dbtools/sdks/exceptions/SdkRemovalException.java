package oracle.dbtools.sdks.exceptions;

/**
 * An installed SDK's folder could not be removed.
 */
public class SdkRemovalException extends Exception {
    private static final long serialVersionUID = 1L;

    public SdkRemovalException(String message, Throwable cause) {
        super(message, cause);
    }
}
