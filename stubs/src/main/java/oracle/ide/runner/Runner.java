/* Stand-in for the IDE platform's Runner: the starter factories, by the node type they run. */
package oracle.ide.runner;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.ide.model.Node;

public class Runner {
  private static final Runner INSTANCE = new Runner();
  private final Map<Class<?>, StarterFactory> factories = new LinkedHashMap<>();

  public static Runner getRunner() {
    return INSTANCE;
  }

  public synchronized void registerStarterFactory(Class<?> nodeType, StarterFactory factory) {
    factories.put(nodeType, factory);
  }

  /** The factory of the node's type (or of a type it extends), or null. */
  public synchronized StarterFactory getStarterFactory(Node node) {
    for (Map.Entry<Class<?>, StarterFactory> e : factories.entrySet()) {
      if (e.getKey().isInstance(node)) {
        return e.getValue();
      }
    }
    return null;
  }
}
