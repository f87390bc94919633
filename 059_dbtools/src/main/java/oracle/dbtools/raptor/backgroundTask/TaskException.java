package oracle.dbtools.raptor.backgroundTask;

/**
 * Thrown by a task's work; the task manager records its cause as the reason the task failed.
 */
public class TaskException extends Exception {

    private static final long serialVersionUID = 1L;

    public TaskException(Throwable cause) {
        super(cause);
    }

    public TaskException(String message) {
        super(message);
    }

    public TaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
