package oracle.dbtools.raptor.cloud.connection;

/**
 * A cloud service connection could not be opened, or a request on it failed.
 */
public class CConnectionException extends Exception {
  private static final long serialVersionUID = 1L;

  public CConnectionException(final String message) {
    super(message);
  }

  public CConnectionException(final Throwable cause) {
    super(cause);
  }
}
