package oracle.dbtools.extension.opm.command.exceptions;

/**
 * Checked exception for a package id (and version) that the registry does not list.
 */
public class PackageNotFoundException extends Exception {

  public PackageNotFoundException(String message) {
    super(message);
  }

  public PackageNotFoundException(String message, Throwable cause) {
    super(message, cause);
  }

  public PackageNotFoundException(Throwable cause) {
    super(cause);
  }
}
