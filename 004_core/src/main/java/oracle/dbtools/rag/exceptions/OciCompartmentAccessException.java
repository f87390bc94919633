package oracle.dbtools.rag.exceptions;

/**
 * The cloud's AI service refused a call: its HTTP status, and a hint at what to check (the
 * compartment, the credentials, the model).
 */
public class OciCompartmentAccessException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final int httpStatus;
    private final String hint;

    public OciCompartmentAccessException(String message, int httpStatus, String hint, Throwable cause) {
        super(message, cause);
        this.httpStatus = httpStatus;
        this.hint = hint;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public String getHint() {
        return hint;
    }
}
