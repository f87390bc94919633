package oracle.javatools.util;

/**
 * Thrown when a required argument is null.
 */
public class NullArgumentException extends IllegalArgumentException {
  public NullArgumentException(String message) {
    super(message);
  }
}
