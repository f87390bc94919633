package oracle.dbtools.extension.mcp.exceptions;

/** A tool was asked for something it may not do (such as changing the audit table). */
public class UnAuthorizedActionException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public UnAuthorizedActionException(String message) {
        super(message);
    }
}
