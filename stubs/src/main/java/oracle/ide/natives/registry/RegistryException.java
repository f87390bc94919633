/* Stand-in for the IDE platform's error of the system registry. */
package oracle.ide.natives.registry;

public class RegistryException extends Exception {
  private static final long serialVersionUID = 1L;

  public RegistryException(String message) {
    super(message);
  }
}
