/*
 * Checked exception that the shown install command throws when a package is flagged as needing
 * admin rights and the session is not a DBA session; it is reported as an error.
 */
package oracle.dbtools.extension.opm.command.exceptions;

public class OPMPackageRequiresAdminException extends Exception {

  public OPMPackageRequiresAdminException() {
  }

  public OPMPackageRequiresAdminException(String message) {
    super(message);
  }

  public OPMPackageRequiresAdminException(String message, Throwable cause) {
    super(message, cause);
  }

  public OPMPackageRequiresAdminException(Throwable cause) {
    super(cause);
  }

  /**
   * Passes the suppression and stack-trace flags straight to Exception, for subclasses only.
   */
  protected OPMPackageRequiresAdminException(String message, Throwable cause,
      boolean enableSuppression,
      boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }
}
