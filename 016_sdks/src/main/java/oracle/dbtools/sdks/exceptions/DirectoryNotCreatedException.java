package oracle.dbtools.sdks.exceptions;

/**
 * The folder an SDK is installed into could not be made.
 */
public class DirectoryNotCreatedException extends Exception {
    private static final long serialVersionUID = 1L;

    public DirectoryNotCreatedException(String message) {
        super(message);
    }

    public DirectoryNotCreatedException(String message, Throwable cause) {
        super(message, cause);
    }
}
