package oracle.dbtools.extension.apex.exceptions;

/**
 * An export was asked for without what it needs (an application, a workspace); the message says what.
 */
public class InvalidApexExportException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidApexExportException() {
    }

    public InvalidApexExportException(String message) {
        super(message);
    }
}
