package oracle.dbtools.extension.opm.command.exceptions;

/**
 * Checked exception for a command that needs an open, writable connection and has none.
 */
public class UserNotConnectedException extends Exception {

  public UserNotConnectedException(String message) {
    super(message);
  }

  public UserNotConnectedException(String message, Throwable cause) {
    super(message, cause);
  }

  public UserNotConnectedException(Throwable cause) {
    super(cause);
  }
}
