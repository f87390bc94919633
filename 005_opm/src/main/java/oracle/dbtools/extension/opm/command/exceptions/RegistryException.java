package oracle.dbtools.extension.opm.command.exceptions;

/**
 * Unchecked failure to find, read or bind the built-in registry resource.
 */
public class RegistryException extends RuntimeException {

  public RegistryException(String message) {
    super(message);
  }

  public RegistryException(String message, Throwable cause) {
    super(message, cause);
  }

  public RegistryException(Throwable cause) {
    super(cause);
  }
}
