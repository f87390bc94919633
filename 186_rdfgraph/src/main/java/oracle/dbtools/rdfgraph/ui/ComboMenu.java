package oracle.dbtools.rdfgraph.ui;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * A menu shown as a drop-down list: {@link ComboMenuBar} holds the one menu in a bar of its own, to be put in a panel
 * or a tool bar; a click on it drops the menu's items below.
 */
public class ComboMenu {
  public static class ComboMenuBar extends JMenuBar {
    public ComboMenuBar(JMenu menu) {
      add(menu);
    }
  }
}
