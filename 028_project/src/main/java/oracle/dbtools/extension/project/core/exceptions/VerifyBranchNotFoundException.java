package oracle.dbtools.extension.project.core.exceptions;

/** The branch verify compares with is not in the repository; its message is shown to the user. */
public class VerifyBranchNotFoundException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public VerifyBranchNotFoundException(String message) {
        super(message);
    }
}
