/* Stand-in for the IDE platform's DockableWindow: a dockable tool window. */
package oracle.ide.docking;

import oracle.ide.layout.Layout;

public abstract class DockableWindow extends DockableView {
  protected DockableWindow() {
  }

  protected DockableWindow(String viewId) {
    super(viewId);
  }

  private int type;

  /** Shows the window (docking it first if need be). */
  public void show() {
    DockUtil.showDockableWindow(this);
  }

  public int getDefaultVisibility(Layout layout) {
    return 0;
  }

  /** The window's kind (a platform constant), kept for the host's docking. */
  public void setType(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }
}
