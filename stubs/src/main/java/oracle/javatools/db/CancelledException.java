/* Stand-in for the IDE platform's database model error of an operation the user cancelled. */
package oracle.javatools.db;

public class CancelledException extends DBException {
  public CancelledException() {
    super("Cancelled");
  }

  /** Throws when the current thread was interrupted (its work was cancelled). */
  public static void checkInterrupt() throws CancelledException {
    if (Thread.currentThread().isInterrupted()) {
      throw new CancelledException();
    }
  }
}
