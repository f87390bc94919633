package oracle.dbtools.sdks.exceptions;

/**
 * The list of the libraries the command line already has (dependencies.txt) is not there.
 */
public class DependenciesTxtNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public DependenciesTxtNotFoundException(String message) {
        super(message);
    }

    public DependenciesTxtNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
