package oracle.dbtools.raptor.ui;

import oracle.ide.docking.DockableWindow;

/**
 * Base of the tool windows of these extensions: a dockable window named by its view id.
 */
public abstract class RDockableWindow extends DockableWindow {
  protected RDockableWindow(String viewId) {
    super(viewId);
  }
}
