/* Stand-in for the IDE platform's MenuManager: makes the menu items of actions and orders a menu's
   items (this stand-in keeps the order they were added in). */
package oracle.ide.controller;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class MenuManager {
  public JMenuItem createMenuItem(Action action) {
    return new JMenuItem(action);
  }

  /** The main window's menu of that name (File, Tools, ...). */
  public static javax.swing.JMenu getJMenu(String name) {
    return oracle.ide.Ide.getMainWindow().getMenu(name);
  }

  public void sortContainer(JPopupMenu menu) {
  }

  /** The action's item for a section of the menu (this stand-in keeps the items in the order added). */
  public JMenuItem createMenuItem(Action action, float weight) {
    return createMenuItem(action);
  }

  /** Adds the item to a section of the manager's menu; a manager without a menu (this base) keeps none. */
  public void add(java.awt.Component item, float section) {
  }
}
