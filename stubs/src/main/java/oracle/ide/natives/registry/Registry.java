/* Stand-in for the IDE platform's view of the system registry (see NativeHandler: not available
   on this host). */
package oracle.ide.natives.registry;

public interface Registry {
  RegistryKey getLocalMachineKey();

  RegistryKey getCurrentUserKey();
}
