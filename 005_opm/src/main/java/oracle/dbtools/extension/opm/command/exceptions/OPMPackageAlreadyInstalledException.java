/*
 * Checked exception that the shown install command throws when the connected schema already has a
 * record of the chosen package version; it is caught on its own and shown as a warning.
 */
package oracle.dbtools.extension.opm.command.exceptions;

public class OPMPackageAlreadyInstalledException extends Exception {

  public OPMPackageAlreadyInstalledException() {
  }

  public OPMPackageAlreadyInstalledException(String message) {
    super(message);
  }

  public OPMPackageAlreadyInstalledException(String message, Throwable cause) {
    super(message, cause);
  }

  public OPMPackageAlreadyInstalledException(Throwable cause) {
    super(cause);
  }

  /**
   * Passes the suppression and stack-trace flags straight to Exception, for subclasses only.
   */
  protected OPMPackageAlreadyInstalledException(String message, Throwable cause,
      boolean enableSuppression,
      boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }
}
