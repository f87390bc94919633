package oracle.dbtools.extension.opm.command.exceptions;

/**
 * Checked exception for a registry entry whose bundle file is not on the classpath.
 */
public class BundleNotFoundException extends Exception {

  public BundleNotFoundException(String message) {
    super(message);
  }

  public BundleNotFoundException(String message, Throwable cause) {
    super(message, cause);
  }

  public BundleNotFoundException(Throwable cause) {
    super(cause);
  }
}
