package oracle.dbtools.raptor.ui;

import oracle.ide.docking.DockableWindow;

/**
 * Base of the tool windows of these extensions: a dockable window named by its view id.
 */
public abstract class RDockableWindow extends DockableWindow {
  protected RDockableWindow(String viewId) {
    super(viewId);
  }

  /** Tells the window that the file it shows was changed; windows that show a file override it. */
  public void setFileChanged(boolean changed) {
  }
}
