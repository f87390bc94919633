/* Stand-in for the IDE platform's SingletonProvider: the one instance of a service type, found through
   the parts' META-INF/services files (in place of the extension manifests' singleton entries). */
package oracle.ide.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

public final class SingletonProvider {
  private static final Map<Class<?>, Object> instances = new HashMap<>();

  private SingletonProvider() {}

  public static synchronized <T> T find(Class<T> type) {
    Object o = instances.get(type);
    if (o == null) {
      Iterator<T> it = ServiceLoader.load(type).iterator();
      if (it.hasNext()) {
        o = it.next();
        instances.put(type, o);
      }
    }
    return type.cast(o);
  }
}
