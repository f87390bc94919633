/*
 * Unchecked exception whose message lists why a job is invalid.
 */
package oracle.dbtools.raptor.scheduler.exceptions;

public class InvalidJobException extends IllegalArgumentException {
    public InvalidJobException(String message) {
        super(message);
    }
}
