/* Stand-in for the IDE platform's key of the system registry (see NativeHandler: not available
   on this host). */
package oracle.ide.natives.registry;

import java.util.Iterator;

public interface RegistryKey {
  RegistryKey openKey(String path, long access) throws RegistryException;

  /** @return the names of the sub keys */
  Iterator iterateSubKeys() throws RegistryException;

  String getStringValue(String name) throws RegistryException;

  void close();
}
