package oracle.dbtools.extension.apex.exceptions;

/**
 * A query of the application builder's dictionary found no or several answers where one was expected; the message says which.
 */
public class ApexQueryException extends Exception {
    private static final long serialVersionUID = 1L;

    public ApexQueryException(String message) {
        super(message);
    }
}
