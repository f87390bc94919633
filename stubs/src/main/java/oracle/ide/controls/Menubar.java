/* Stand-in for the IDE platform's Menubar: makes menu items and places them in menus. */
package oracle.ide.controls;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class Menubar {
  public void add(JMenuItem item, JMenu menu) {
    menu.add(item);
  }

  public JMenuItem createMenuItem(ToggleAction action) {
    return new JCheckBoxMenuItem(action);
  }

  /** A menu item of the action (a check box item for an action with an on/off state). */
  public JMenuItem createMenuItem(javax.swing.Action action) {
    return action instanceof ToggleAction ? createMenuItem((ToggleAction) action) : new JMenuItem(action);
  }

  /** A menu item of the action for a section of a menu (this stand-in keeps the order added). */
  public JMenuItem createMenuItem(javax.swing.Action action, float section) {
    return createMenuItem(action);
  }

  public JMenu createMenu(String label, int mnemonic) {
    JMenu m = new JMenu(label);
    if (mnemonic > 0) {
      m.setMnemonic(mnemonic);
    }
    return m;
  }
}
