/* Stand-in for the IDE platform's ActionMenuToolButton: a tool button with a popup menu. */
package oracle.ide.controls;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

public class ActionMenuToolButton extends JButton {
  private final JPopupMenu popup = new JPopupMenu();

  public ActionMenuToolButton(Action a) {
    super(a);
    addActionListener(e -> popup.show(this, 0, getHeight()));
  }

  public JPopupMenu getPopup() {
    return popup;
  }

  /** The actions of the button's menu. */
  public void setMenuActions(javax.swing.Action[] actions) {
    popup.removeAll();
    for (javax.swing.Action a : actions) {
      popup.add(a);
    }
  }
}
