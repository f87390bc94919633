package oracle.dbtools.core.oci;

/**
 * A call of an OCI service that failed: the service's error or what kept the call from being made.
 */
public class OCIClientException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private OCIClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public static OCIClientException of(String message) {
        return new OCIClientException(message, null);
    }

    /** The cause's message is the exception's. */
    public static OCIClientException of(Throwable cause) {
        return new OCIClientException(cause.getLocalizedMessage(), cause);
    }

    public static OCIClientException of(String message, Throwable cause) {
        return new OCIClientException(message, cause);
    }
}
