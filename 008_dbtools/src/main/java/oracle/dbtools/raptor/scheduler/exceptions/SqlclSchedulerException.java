/*
 * Unchecked wrapper for scheduler setup, start, shutdown and listener failures.
 */
package oracle.dbtools.raptor.scheduler.exceptions;

public class SqlclSchedulerException extends IllegalStateException {
    public SqlclSchedulerException(Throwable cause) {
        super(cause);
    }
}
