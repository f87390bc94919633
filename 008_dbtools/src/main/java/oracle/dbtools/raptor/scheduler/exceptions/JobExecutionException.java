/*
 * Unchecked wrapper that keeps a job failure as its cause.
 */
package oracle.dbtools.raptor.scheduler.exceptions;

public class JobExecutionException extends IllegalStateException {
    public JobExecutionException(Throwable cause) {
        super(cause);
    }
}
