/* Stand-in for the IDE platform's Toolbar: a Swing tool bar of action buttons. */
package oracle.ide.controls;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class Toolbar extends JToolBar {
  public Toolbar() {
    setFloatable(false);
  }

  public ToolButton add(Action a) {
    ToolButton b = new ToolButton(a);
    add(b);
    return b;
  }

  /** Adds the button at the index. */
  public ToolButton add(ToolButton b, int index) {
    super.add(b, index);
    return b;
  }

  /** Adds a button of the group: pressing it releases the others. */
  public ToolButton addRadioButton(Action a, javax.swing.ButtonGroup group) {
    ToggleToolButton b = new ToggleToolButton(a);
    group.add(b);
    add(b);
    return b;
  }

  /** Adds a button that stays pressed while the action is on. */
  public ToggleToolButton addToggleButton(Action a) {
    ToggleToolButton b = new ToggleToolButton(a);
    add(b);
    return b;
  }

  /** Adds a button whose drop-down menu holds the actions. */
  public MenuToolButton addMenuButton(Action[] actions) {
    MenuToolButton b = new MenuToolButton(null);
    javax.swing.JPopupMenu menu = new javax.swing.JPopupMenu();
    for (Action a : actions) {
      menu.add(a);
    }
    b.addActionListener(e -> menu.show(b, 0, b.getHeight()));
    add(b);
    return b;
  }

  /** Adds a button of the action with a drop-down menu (its actions are set on the button). */
  public ActionMenuToolButton addActionMenuButton(Action a) {
    ActionMenuToolButton b = new ActionMenuToolButton(a);
    add(b);
    return b;
  }

  /** The actions of the tool bar's buttons. */
  public Action[] getActions() {
    java.util.List<Action> out = new java.util.ArrayList<>();
    for (java.awt.Component c : getComponents()) {
      if (c instanceof javax.swing.AbstractButton && ((javax.swing.AbstractButton) c).getAction() != null) {
        out.add(((javax.swing.AbstractButton) c).getAction());
      }
    }
    return out.toArray(new Action[0]);
  }

  /** Space that pushes what follows to the tool bar's far end. */
  public void addFiller() {
    add(javax.swing.Box.createHorizontalGlue());
  }

  /** A separator, added at the end. */
  public javax.swing.JSeparator newSeparator() {
    JToolBar.Separator s = new JToolBar.Separator();
    add(s);
    return s;
  }

  public void dispose() {
    removeAll();
  }
}
