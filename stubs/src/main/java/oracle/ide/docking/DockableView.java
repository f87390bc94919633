/* Stand-in for the IDE platform's DockableView: a view that docks in the main window; the dock
   station tells it when it is shown or hidden. */
package oracle.ide.docking;

import oracle.ide.view.View;

public abstract class DockableView extends View implements Dockable {
  private boolean visible;

  protected DockableView() {
  }

  protected DockableView(String viewId) {
    super(viewId);
  }

  @Override
  public boolean isVisible() {
    return visible;
  }

  @Override
  public void setVisible(boolean v) {
    DockStation.getDockStation().setDockableVisible(this, v);
  }

  /** Shows or hides the dockable in its dock area. */
  public void setDockableVisible(boolean v) {
    setVisible(v);
  }

  void visibilityChanged(boolean v) {
    visible = v;
    if (v) {
      dockableShown(new DockableEvent(this));
    } else {
      dockableHidden(new DockableEvent(this));
    }
  }

  protected void dockableShown(DockableEvent e) {
    dockableShown();
  }

  protected void dockableHidden(DockableEvent e) {
    dockableHidden();
  }

  protected void dockableShown() {
  }

  protected void dockableHidden() {
  }
}
