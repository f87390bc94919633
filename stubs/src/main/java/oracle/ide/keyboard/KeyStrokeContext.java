/* Stand-in for the IDE platform's KeyStrokeContext: a named set of actions with their own key
   bindings (e.g. one editor's). */
package oracle.ide.keyboard;

import java.util.LinkedHashSet;
import java.util.Set;

import oracle.ide.controller.IdeAction;

public class KeyStrokeContext {
  private final String id;
  private final Set<IdeAction> actions = new LinkedHashSet<>();

  public KeyStrokeContext(String id) {
    this.id = id;
  }

  public String getID() { return id; }
  public synchronized void addAction(IdeAction a) { actions.add(a); }

  public synchronized Set<IdeAction> getAllActions(boolean global) {
    return new LinkedHashSet<>(actions);
  }
}
