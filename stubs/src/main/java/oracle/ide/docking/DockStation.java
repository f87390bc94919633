/* Stand-in for the IDE platform's DockStation: places dockables as tabs in the main window's side
   areas (left, right, bottom) and shows or hides them. */
package oracle.ide.docking;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;
import oracle.ide.layout.ViewId;

public class DockStation {
  private static final DockStation INSTANCE = new DockStation();
  private final Map<Dockable, Integer> docked = new LinkedHashMap<>();
  private final Map<String, DockableFactory> factories = new LinkedHashMap<>();

  public static DockStation getDockStation() {
    return INSTANCE;
  }

  /** Registers the factory of a view type ("TYPE" of "TYPE.NAME" ids). */
  public void registerDockableFactory(String viewType, DockableFactory factory) {
    factories.put(viewType, factory);
  }

  public DockableFactory getDockableFactory(String viewType) {
    return factories.get(viewType);
  }

  public Iterable<DockableFactory> getDockableFactories() {
    return factories.values();
  }

  public void dock(Dockable d, DockingParam param) {
    int side = param == null ? SwingConstants.RIGHT : param.getPosition();
    if (param != null && param.getReference() != null && docked.containsKey(param.getReference())
        && side != SwingConstants.LEFT && side != SwingConstants.BOTTOM) {
      side = docked.get(param.getReference());
    }
    docked.put(d, side);
  }

  /** 0 when not docked, 1 when docked. */
  public int getDockableStatus(Dockable d) {
    return docked.containsKey(d) ? 1 : 0;
  }

  public Dockable findDockable(ViewId id) {
    if (id == null) {
      return null;
    }
    for (Dockable d : docked.keySet()) {
      if (id.equals(d.getId())) {
        return d;
      }
    }
    DockableFactory f = factories.get(id.getType());
    return f == null ? null : f.getDockable(id);
  }

  /** Whether a dockable of the view id (or type) is shown in the main window. */
  public boolean isDockableVisible(String viewId) {
    IdeMainWindow w = Ide.getMainWindow();
    for (Map.Entry<Dockable, Integer> e : docked.entrySet()) {
      oracle.ide.layout.ViewId id = e.getKey().getId();
      if (w != null && id != null && (viewId.equals(id.getId()) || viewId.equals(id.getType()))
          && w.getDockArea(e.getValue()).indexOfComponent(e.getKey().getGUI()) >= 0) {
        return true;
      }
    }
    return false;
  }

  /** The dockables placed so far. */
  public java.util.List<Dockable> getDockables() {
    return new java.util.ArrayList<>(docked.keySet());
  }

  /** Shows the dockable (as the platform's own station, 031 NbDockStation, does), makes it the active view and gives its GUI the focus. */
  public void activateDockable(Dockable d) {
    IdeMainWindow w = Ide.getMainWindow();
    if (w != null && (!docked.containsKey(d) || w.getDockArea(docked.get(d)).indexOfComponent(d.getGUI()) < 0)) {
      setDockableVisible(d, true);
    }
    if (w != null && d instanceof oracle.ide.view.View) {
      w.setActiveView((oracle.ide.view.View) d);
    }
    d.getGUI().requestFocusInWindow();
  }

  /** Shows the dockable as the selected tab of its side, or takes it out of the window. */
  public void setDockableVisible(Dockable d, boolean visible) {
    DockableFactory f = d.getId() == null ? null : factories.get(d.getId().getType());
    if (!docked.containsKey(d) && f != null) {
      f.getDockable(d.getId());
    }
    if (!docked.containsKey(d)) {
      dock(d, new DockingParam());
    }
    IdeMainWindow w = Ide.getMainWindow();
    if (d instanceof DockableView) {
      ((DockableView) d).visibilityChanged(visible);
    }
    if (w == null) {
      return;
    }
    JTabbedPane area = w.getDockArea(docked.get(d));
    Component gui = d.getGUI();
    int i = area.indexOfComponent(gui);
    if (visible) {
      if (i < 0) {
        area.addTab(d.getTabName(), d.getTabIcon(), gui);
        i = area.indexOfComponent(gui);
      }
      area.setSelectedIndex(i);
      w.makeRoom(area);
      // Asked once more now that it shows, as the platform does, so the view can finish its GUI.
      d.getGUI();
      w.setActiveView(d instanceof oracle.ide.view.View ? (oracle.ide.view.View) d : null);
    } else if (i >= 0) {
      area.removeTabAt(i);
    }
    w.revalidateDockAreas();
  }
}
