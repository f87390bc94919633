package oracle.dbtools.sdks.exceptions;

/**
 * The versions of a library could not be read from the repository.
 */
public class FailedFetchingVersionsException extends Exception {
    private static final long serialVersionUID = 1L;

    public FailedFetchingVersionsException(String message, Throwable cause) {
        super(message, cause);
    }
}
