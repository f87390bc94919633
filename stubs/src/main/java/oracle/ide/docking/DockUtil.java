/* Stand-in for the IDE platform's DockUtil: shows a dockable window. */
package oracle.ide.docking;

public class DockUtil {
  public static void showDockableWindow(DockableView view) {
    DockStation.getDockStation().setDockableVisible(view, true);
  }

  public static void hideDockableWindow(DockableView view) {
    DockStation.getDockStation().setDockableVisible(view, false);
  }
}
