/* Stand-in for the IDE platform's VCSManager: this host has no version control, so listeners
   are kept but never told anything and no context menu listeners are offered. */
package oracle.ide.vcs;

import java.util.ArrayList;
import java.util.List;

import oracle.ide.controller.ContextMenuListener;
import oracle.ide.net.URLFilter;

public class VCSManager {
  private static final VCSManager INSTANCE = new VCSManager();
  private final List<VCSListener> listeners = new ArrayList<>();

  public static VCSManager getVCSManager() {
    return INSTANCE;
  }

  public void addVCSListener(VCSListener l, URLFilter filter) {
    listeners.add(l);
  }

  public void removeVCSListener(VCSListener l) {
    listeners.remove(l);
  }

  public ContextMenuListener[] getContextMenuListeners() {
    return new ContextMenuListener[0];
  }
}
