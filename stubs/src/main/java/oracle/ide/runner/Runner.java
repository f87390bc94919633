/* Stand-in for the IDE platform's Runner: the starter factories, by the node type they run. */
package oracle.ide.runner;

import java.util.LinkedHashMap;
import java.util.Map;

public class Runner {
  private static final Runner INSTANCE = new Runner();
  private final Map<Class<?>, StarterFactory> factories = new LinkedHashMap<>();

  public static Runner getRunner() {
    return INSTANCE;
  }

  public synchronized void registerStarterFactory(Class<?> nodeType, StarterFactory factory) {
    factories.put(nodeType, factory);
  }
}
