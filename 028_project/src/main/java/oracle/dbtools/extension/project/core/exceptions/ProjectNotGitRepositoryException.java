package oracle.dbtools.extension.project.core.exceptions;

/** The project folder is not a git repository; its message is shown to the user. */
public class ProjectNotGitRepositoryException extends Exception {
    private static final long serialVersionUID = 1L;

    public ProjectNotGitRepositoryException(String message) {
        super(message);
    }
}
