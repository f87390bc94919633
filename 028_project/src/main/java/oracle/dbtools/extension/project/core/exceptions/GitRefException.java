package oracle.dbtools.extension.project.core.exceptions;

/** A failure of the project commands; its message is shown to the user. */
public class GitRefException extends org.eclipse.jgit.api.errors.GitAPIException {
    private static final long serialVersionUID = 1L;

    public GitRefException(String message) {
        super(message);
    }
}
