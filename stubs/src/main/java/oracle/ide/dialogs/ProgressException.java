/* Stand-in for the IDE platform's ProgressException: the failure of a ProgressRunnable's work. */
package oracle.ide.dialogs;

public class ProgressException extends Exception {
  public ProgressException(Throwable cause) {
    super(cause == null ? null : cause.getMessage(), cause);
  }
}
