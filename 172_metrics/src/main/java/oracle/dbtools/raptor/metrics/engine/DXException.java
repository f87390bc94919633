package oracle.dbtools.raptor.metrics.engine;

/**
 * The class of those RuntimeExceptions thrown and derived from DataX.
 */
@SuppressWarnings("serial")
public class DXException extends RuntimeException {

  /**
   * Constructs a DXException with null as its error detail message.
   */
  public DXException() {
  }

  /**
   * Constructs a DXException with the specified detail message and cause.
   *
   * @param message the detail message
   * @param cause   the cause
   */
  public DXException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Constructs a DXException with the specified detail message.
   *
   * @param message the detail message
   */
  public DXException(String message) {
    super(message);
  }

  /**
   * Constructs a DXException with the specified cause.
   *
   * @param cause the cause
   */
  public DXException(Throwable cause) {
    // Used to wrap URISyntaxException when building ids and plain RuntimeExceptions raised by
    // commands, so a single exception type is reported.
    super(cause);
  }

}
