package oracle.javatools.util;

/**
 * The user cancelled the work.
 */
public class CanceledException extends RuntimeException {
  public CanceledException() {
  }

  public CanceledException(String message) {
    super(message);
  }
}
