/*
 * Unchecked OPM exception, so methods can throw it without declaring it; every constructor hands
 * its arguments straight to RuntimeException.
 */
package oracle.dbtools.extension.opm.command.exceptions;

public class OPMRuntimeException extends RuntimeException {

  public OPMRuntimeException() {
  }

  public OPMRuntimeException(String message) {
    super(message);
  }

  public OPMRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }

  public OPMRuntimeException(Throwable cause) {
    super(cause);
  }

  /**
   * Passes the suppression and stack-trace flags straight to RuntimeException, for subclasses
   * only.
   */
  protected OPMRuntimeException(String message, Throwable cause,
      boolean enableSuppression,
      boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }
}
