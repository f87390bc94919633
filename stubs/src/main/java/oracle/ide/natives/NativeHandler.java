/* Stand-in for the IDE platform's native code handler (the platform's native libraries are not
   here): it loads no native library, so the system registry is not available on this host. */
package oracle.ide.natives;

import oracle.ide.natives.registry.Registry;
import oracle.ide.natives.registry.RegistryNotAvailableException;

public class NativeHandler {
  public void initialize() {
  }

  public static Registry getRegistry() throws RegistryNotAvailableException {
    throw new RegistryNotAvailableException("The system registry is not available: no native library is loaded");
  }
}
