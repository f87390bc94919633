package oracle.dbtools.extension.project.core.exceptions;

/** A failure of the project commands; its message is shown to the user. */
public class ProjectConnectionException extends Exception {
    private static final long serialVersionUID = 1L;

    public ProjectConnectionException(String message) {
        super(message);
    }
}
