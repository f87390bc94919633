package oracle.javatools.util;

/**
 * The failure of a closure's work, carried to the thread that ran it.
 */
public class ClosureException extends Exception {
  private static final long serialVersionUID = 1L;

  public ClosureException(Throwable cause) {
    super(cause == null ? null : cause.getMessage(), cause);
  }
}
