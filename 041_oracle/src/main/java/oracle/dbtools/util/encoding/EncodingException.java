/*
 * Checked exception that adds nothing to Exception beyond four constructors taking an optional
 * message and cause.
 */
package oracle.dbtools.util.encoding;

public class EncodingException extends Exception {
  private static final long serialVersionUID = 1L;

  public EncodingException() {
    super();
  }
  public EncodingException(String message) {
    super(message);
  }
  public EncodingException(String message, Throwable t) {
    super(message, t);
  }
  /**
   * Given only a cause, the message becomes the cause's toString, or null if the cause is null.
   */
  public EncodingException(Throwable t) {
    super(t);
  }
}
