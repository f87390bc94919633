package oracle.dbtools.extension.project.core.exceptions;

/** A failure of the project commands; its message is shown to the user. */
public class ProjectDBConnectionException extends Exception {
    private static final long serialVersionUID = 1L;

    public ProjectDBConnectionException(String message) {
        super(message);
    }
}
