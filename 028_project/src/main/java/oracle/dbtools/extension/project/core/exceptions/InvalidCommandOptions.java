package oracle.dbtools.extension.project.core.exceptions;

/** A failure of the project commands; its message is shown to the user. */
public class InvalidCommandOptions extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidCommandOptions(String message) {
        super(message);
    }
}
