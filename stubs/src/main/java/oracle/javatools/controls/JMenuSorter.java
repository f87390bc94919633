/* Stand-in for the IDE platform's JMenuSorter: a registered menu shows its items sorted by their
   text each time it opens. */
package oracle.javatools.controls;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public final class JMenuSorter {
  private JMenuSorter() {
  }

  public static void registerJMenu(final JMenu menu) {
    menu.addMenuListener(new MenuListener() {
      public void menuSelected(MenuEvent e) {
        List<JMenuItem> items = new ArrayList<>();
        for (Component c : menu.getMenuComponents()) {
          if (c instanceof JMenuItem) {
            items.add((JMenuItem) c);
          }
        }
        items.sort(Comparator.comparing(i -> String.valueOf(i.getText()), String.CASE_INSENSITIVE_ORDER));
        for (JMenuItem item : items) {
          menu.remove(item);
          menu.add(item);
        }
      }

      public void menuDeselected(MenuEvent e) {
      }

      public void menuCanceled(MenuEvent e) {
      }
    });
  }
}
