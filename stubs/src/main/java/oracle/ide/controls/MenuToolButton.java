/* Stand-in for the IDE platform's MenuToolButton: a tool button with a drop-down of buttons. */
package oracle.ide.controls;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

public class MenuToolButton extends JButton {
  private final JPopupMenu popup = new JPopupMenu();

  public MenuToolButton(Action a) {
    super(a);
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) { show(e); }
      public void mouseReleased(MouseEvent e) { show(e); }
    });
  }

  private void show(MouseEvent e) {
    if (e.isPopupTrigger() && popup.getComponentCount() > 0) {
      popup.show(this, 0, getHeight());
    }
  }

  /** Adds the action to the drop-down. */
  public void addPopupItem(Action a) {
    popup.add(a);
  }

  public void removeAllPopupItems() {
    popup.removeAll();
  }
}
