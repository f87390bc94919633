package oracle.dbtools.raptor.utils.oerr;

/**
 * An error message could not be looked up (unknown facility or number, missing message files).
 */
public class OerrException extends Exception {
  public OerrException(String message) {
    super(message);
  }

  public OerrException(Throwable cause) {
    super(cause);
  }
}
