/* Stand-in for the IDE platform's ToolbarManager: the tool bars views show on demand, by name. */
package oracle.ide.controller;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.ide.controls.Toolbar;
import oracle.ide.view.View;

public class ToolbarManager {
  private static final ToolbarManager INSTANCE = new ToolbarManager();
  private final Map<String, Toolbar> toolbars = new ConcurrentHashMap<>();

  public static ToolbarManager getToolbarManager() {
    return INSTANCE;
  }

  /** Keeps the view's tool bar under name; the view shows it itself. */
  public void registerOnDemandToolbar(String name, Toolbar toolbar, View view) {
    toolbars.put(name, toolbar);
  }

  public Toolbar getToolbar(String name) {
    return toolbars.get(name);
  }
}
