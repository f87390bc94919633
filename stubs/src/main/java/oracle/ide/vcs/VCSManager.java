/* Stand-in for the IDE platform's VCSManager: the listeners to versioning events (the views that
   show files refresh the folders of the files a versioning operation changed); no context menu
   listeners are offered. */
package oracle.ide.vcs;

import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import oracle.ide.controller.ContextMenuListener;
import oracle.ide.net.URLFilter;

public class VCSManager {
  private static final VCSManager INSTANCE = new VCSManager();
  private final Map<VCSListener, URLFilter> listeners = new java.util.concurrent.ConcurrentHashMap<>();

  public static VCSManager getVCSManager() {
    return INSTANCE;
  }

  public void addVCSListener(VCSListener l, URLFilter filter) {
    listeners.put(l, filter != null ? filter : url -> true);
  }

  public void removeVCSListener(VCSListener l) {
    listeners.remove(l);
  }

  /** Tells each listener, on the event thread, of the event's files its filter accepts. */
  public void fireEvent(VCSEvent event) {
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(() -> fireEvent(event));
      return;
    }
    listeners.forEach((l, filter) -> {
      List<URL> urls = event.getURLs().stream().filter(filter::accept).toList();
      if (!urls.isEmpty()) {
        l.notifyEvent(new VCSEvent(event.getEventType(), urls.toArray(new URL[0])));
      }
    });
  }

  public ContextMenuListener[] getContextMenuListeners() {
    return new ContextMenuListener[0];
  }
}
