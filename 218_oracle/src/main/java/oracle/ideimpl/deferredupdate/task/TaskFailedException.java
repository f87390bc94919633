package oracle.ideimpl.deferredupdate.task;

/** A deferred update task could not be performed, rolled back or committed; the message says why. */
public class TaskFailedException extends Exception {
  public TaskFailedException(String message) {
    super(message);
  }
}
