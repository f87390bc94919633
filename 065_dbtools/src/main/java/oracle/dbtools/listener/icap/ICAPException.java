package oracle.dbtools.listener.icap;

/**
 * A scan of an uploaded file by the virus scanning (ICAP) server failed or found it infected.
 */
public class ICAPException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  ICAPException(final String message) {
    super(message);
  }
}
