/* Stand-in for the IDE platform's KeyStrokeContextRegistry: the key contexts by id. */
package oracle.ide.keyboard;

import java.util.HashMap;
import java.util.Map;

public class KeyStrokeContextRegistry {
  private final Map<String, KeyStrokeContext> contexts = new HashMap<>();

  public synchronized KeyStrokeContext getContext(String id) {
    return contexts.computeIfAbsent(id, KeyStrokeContext::new);
  }

  /** Registers the accelerators of the file (a resource of loader); the host binds none from files. */
  public void addAcceleratorDefinitionFile(ClassLoader loader, String file) {
    getContext(file);
  }
}
