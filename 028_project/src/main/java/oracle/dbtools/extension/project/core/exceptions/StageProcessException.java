package oracle.dbtools.extension.project.core.exceptions;

/** A failure of the project commands; its message is shown to the user. */
public class StageProcessException extends Exception {
    private static final long serialVersionUID = 1L;

    public StageProcessException(String message) {
        super(message);
    }

    public StageProcessException(String message, Throwable cause) {
        super(message, cause);
    }
}
