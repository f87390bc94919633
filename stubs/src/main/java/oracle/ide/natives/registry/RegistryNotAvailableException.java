/* Stand-in for the IDE platform's error when there is no system registry to read. */
package oracle.ide.natives.registry;

public class RegistryNotAvailableException extends RegistryException {
  private static final long serialVersionUID = 1L;

  public RegistryNotAvailableException(String message) {
    super(message);
  }
}
