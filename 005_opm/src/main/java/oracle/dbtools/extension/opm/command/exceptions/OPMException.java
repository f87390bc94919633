package oracle.dbtools.extension.opm.command.exceptions;

/**
 * Checked package manager failure; the install command wraps a deploy failure in it.
 */
public class OPMException extends Exception {

  public OPMException(String message) {
    super(message);
  }

  public OPMException(String message, Throwable cause) {
    super(message, cause);
  }

  public OPMException(Throwable cause) {
    super(cause);
  }
}
