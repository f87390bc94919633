package oracle.dbtools.extension.project.core.exceptions;

/** A check of {@code project verify} that could not run. */
public class GeneralVerifyException extends Exception {
    private static final long serialVersionUID = 1L;

    public GeneralVerifyException(String message) {
        super(message);
    }
}
