/* Stand-in for the IDE platform's debugger factory: the debug connectors by protocol number. */
package oracle.jdevimpl.debugger.support;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DebugFactory {
  private static final Map<Integer, Class<?>> CONNECTORS = new ConcurrentHashMap<>();

  public static void registerDebugConnector(int protocol, Class<?> connector, String version) {
    CONNECTORS.put(protocol, connector);
  }

  public static Class<?> getDebugConnector(int protocol) {
    return CONNECTORS.get(protocol);
  }
}
