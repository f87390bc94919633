package oracle.dbtools.sdks.exceptions;

/**
 * The list of the libraries the command line already has could not be read.
 */
public class ErrorReadingDependenciesException extends Exception {
    private static final long serialVersionUID = 1L;

    public ErrorReadingDependenciesException(String message, Throwable cause) {
        super(message, cause);
    }
}
