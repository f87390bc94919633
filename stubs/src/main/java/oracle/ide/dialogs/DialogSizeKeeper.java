/* Stand-in for the IDE platform's DialogSizeKeeper: remembers a dialog's size in the user
   settings under a key and gives it back next time. */
package oracle.ide.dialogs;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import oracle.ide.config.Preferences;
import oracle.javatools.data.HashStructure;

public final class DialogSizeKeeper {
  private DialogSizeKeeper() {
  }

  public static void attachToComponent(final Window w, final String key) {
    final HashStructure h = Preferences.getPreferences().getProperties().getOrCreateHashStructure("DialogSizes");
    String saved = h.getString(key);
    if (saved != null && saved.matches("\\d+x\\d+")) {
      String[] wh = saved.split("x");
      w.setSize(new Dimension(Integer.parseInt(wh[0]), Integer.parseInt(wh[1])));
    }
    Keeper keeper = new Keeper(w, h, key);
    w.addComponentListener(keeper);
    w.addHierarchyListener(keeper);
  }

  /** Keeps the size as the window is resized; its callers remove it as both of its listeners. */
  private static final class Keeper extends ComponentAdapter implements HierarchyListener {
    private final Window w;
    private final HashStructure h;
    private final String key;

    Keeper(Window w, HashStructure h, String key) {
      this.w = w;
      this.h = h;
      this.key = key;
    }

    public void componentResized(ComponentEvent e) {
      h.putString(key, w.getWidth() + "x" + w.getHeight());
    }

    public void hierarchyChanged(HierarchyEvent e) {
    }
  }
}
