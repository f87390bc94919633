package oracle.dbtools.extension.jobs.exceptions;

/**
 * A job's task can't be cancelled in its state (finished, failed, paused, or not cancellable);
 * the message says which.
 */
public class JobCancelException extends Exception {

    private static final long serialVersionUID = 1L;

    public JobCancelException(String message) {
        super(message);
    }
}
