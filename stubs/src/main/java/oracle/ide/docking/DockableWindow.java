/* Stand-in for the IDE platform's DockableWindow: a dockable tool window. */
package oracle.ide.docking;

import oracle.ide.layout.Layout;

public abstract class DockableWindow extends DockableView {
  protected DockableWindow() {
  }

  protected DockableWindow(String viewId) {
    super(viewId);
  }

  public int getDefaultVisibility(Layout layout) {
    return 0;
  }
}
