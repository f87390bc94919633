/* Stand-in for the IDE platform's NavigatorWindow: a dockable window showing a tree. Context menu
   listeners the manifests register for navigators ("contextmenu navigator ...") join every
   navigator's menu. */
package oracle.ide.navigator;

import java.util.ArrayList;
import java.util.List;

import oracle.ide.controller.ContextMenuListener;
import oracle.ide.docking.DockableWindow;

public abstract class NavigatorWindow extends DockableWindow {
  private static final List<ContextMenuListener> MENU_LISTENERS = new ArrayList<>();

  protected NavigatorWindow(String viewId) {
    super(viewId);
  }

  /** The window's tree; a window without one gives null. */
  public oracle.ide.explorer.TreeExplorer getTreeExplorer() {
    return null;
  }

  public static void addNavigatorContextMenuListener(ContextMenuListener l) {
    MENU_LISTENERS.add(l);
  }

  public static List<ContextMenuListener> getNavigatorContextMenuListeners() {
    return new ArrayList<>(MENU_LISTENERS);
  }
}
