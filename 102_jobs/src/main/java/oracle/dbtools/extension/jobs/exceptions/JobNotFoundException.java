package oracle.dbtools.extension.jobs.exceptions;

/**
 * No job has the id or the name asked for; the message says which.
 */
public class JobNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JobNotFoundException(String message) {
        super(message);
    }
}
