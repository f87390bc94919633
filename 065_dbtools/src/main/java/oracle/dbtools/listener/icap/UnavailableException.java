package oracle.dbtools.listener.icap;

/**
 * The virus scanning server could not be reached or gave no usable answer.
 */
public class UnavailableException extends ICAPException {
  private static final long serialVersionUID = 1L;

  private UnavailableException() {
    super("ICAP server unavailable");
  }

  public static UnavailableException icapServerUnavailable() {
    return new UnavailableException();
  }
}
