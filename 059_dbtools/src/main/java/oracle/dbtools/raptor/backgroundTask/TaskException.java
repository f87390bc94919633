package oracle.dbtools.raptor.backgroundTask;

/**
 * A background task failed (its cause says why) or was cancelled.
 */
public class TaskException extends Exception {
  public TaskException(String message) {
    super(message);
  }

  public TaskException(Throwable cause) {
    super(cause);
  }

  public TaskException(String message, Throwable cause) {
    super(message, cause);
  }
}
