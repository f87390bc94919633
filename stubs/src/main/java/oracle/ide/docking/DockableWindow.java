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

  public void setToolbarVisible(boolean visible) {
  }

  /** Keeps what the window shows for the next start; the host keeps no layout. */
  public void saveLayout(oracle.ide.util.PropertyAccess storage) {
  }

  /** Told of a change of the window's docking state (3: closed). */
  public void stateChange(int change) {
  }

  /** The elements selected in the window's GUI, which its contexts carry. */
  protected oracle.ide.model.Element[] getSelectionFromUI() {
    return new oracle.ide.model.Element[0];
  }

  @Override
  public oracle.ide.Context getContext(java.util.EventObject event) {
    oracle.ide.Context c = super.getContext(event);
    oracle.ide.model.Element[] selection = getSelectionFromUI();
    if (selection != null && selection.length > 0) {
      c.setSelection(selection);
    }
    return c;
  }

  /** Shows the window's title (its tab's) anew. */
  protected void updateTitle(String title) {
    java.awt.Component gui = getGUI();
    if (gui != null && gui.getParent() instanceof javax.swing.JTabbedPane) {
      javax.swing.JTabbedPane tabs = (javax.swing.JTabbedPane) gui.getParent();
      tabs.setTitleAt(tabs.indexOfComponent(gui), getTabName());
    }
  }
}
