package oracle.dbtools.extension.project.core.exceptions;

/** A failure of the project commands; its message is shown to the user. */
public class ChangelogGenerationException extends Exception {
    private static final long serialVersionUID = 1L;

    public ChangelogGenerationException(String message) {
        super(message);
    }

    public ChangelogGenerationException(String message, Throwable cause) {
        super(message, cause);
    }
}
