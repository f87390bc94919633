/* Stand-in for the IDE platform's AddinManager: hands out the addin instances the host created. */
package oracle.ide;

import java.util.LinkedHashMap;
import java.util.Map;

public class AddinManager {
  private static final AddinManager INSTANCE = new AddinManager();
  private final Map<Class<?>, Addin> addins = new LinkedHashMap<>();

  public static AddinManager getAddinManager() {
    return INSTANCE;
  }

  /** Returns the addin of that class the host created, creating it on first use otherwise. */
  public synchronized Addin getAddin(Class<?> cls) {
    Addin a = addins.get(cls);
    if (a == null) {
      try {
        a = (Addin) cls.getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
      addins.put(cls, a);
    }
    return a;
  }

  /** The id of the extension an addin class belongs to: its package. */
  public String getExtensionIDForAddin(Class<?> cls) {
    return cls.getPackage().getName();
  }

  synchronized void register(Addin addin) {
    addins.put(addin.getClass(), addin);
  }
}
