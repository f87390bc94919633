package oracle.dbtools.extension.mcp.exceptions;

/** A tool was called without an argument it needs; the call answers with an error. */
public class ArgumentException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ArgumentException(String message) {
        super(message);
    }
}
