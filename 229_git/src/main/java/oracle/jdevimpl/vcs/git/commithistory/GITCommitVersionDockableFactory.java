/*
 * Creates the single commit history window and shows it when the Commit History action runs. A
 * static field holds the one window across factory instances, and the lookup is synchronized so
 * two calls cannot create two windows. The action is always enabled.
 */
package oracle.jdevimpl.vcs.git.commithistory;

import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockStation;
import oracle.ide.docking.Dockable;
import oracle.ide.docking.DockableFactory;
import oracle.ide.layout.ViewId;

/**
 * Makes the one commit history window (view GIT-Commit-History), and, as the controller of the
 * Team menu's Commit History, shows it.
 */
public class GITCommitVersionDockableFactory implements DockableFactory, Controller {
  static final String VIEW_ID = "GIT-Commit-History";
  /**
   * Shared by all instances and created lazily by getDockable; any other view id yields the
   * current value, which may be null.
   */
  private static GITCommitVersionDockableWindow _window;

  public synchronized Dockable getDockable(ViewId viewId) {
    if (_window == null && VIEW_ID.equals(viewId.getId())) {
      _window = new GITCommitVersionDockableWindow(VIEW_ID);
    }
    return _window;
  }

  public void install() {
  }

  /**
   * Looks the window up through the dock station, which obtains it from this factory, and makes it
   * visible.
   */
  public boolean handleEvent(IdeAction action, Context context) {
    Dockable window = DockStation.getDockStation().findDockable(new ViewId(VIEW_ID));
    DockStation.getDockStation().setDockableVisible(window, true);
    return true;
  }

  public boolean update(IdeAction action, Context context) {
    action.setEnabled(true);
    return true;
  }
}
