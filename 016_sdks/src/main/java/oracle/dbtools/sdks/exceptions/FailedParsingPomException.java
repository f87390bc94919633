package oracle.dbtools.sdks.exceptions;

/**
 * The project file of an SDK or of a library it needs could not be read.
 */
public class FailedParsingPomException extends Exception {
    private static final long serialVersionUID = 1L;

    public FailedParsingPomException(String message, Throwable cause) {
        super(message, cause);
    }
}
