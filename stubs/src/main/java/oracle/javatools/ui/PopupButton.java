/* Stand-in for the IDE platform's PopupButton: a button that shows its content in a popup below
   it; the popup closes when the content asks or the user clicks elsewhere. */
package oracle.javatools.ui;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class PopupButton extends JButton {
  private final JPopupMenu popup = new JPopupMenu();
  private boolean hiding;

  public PopupButton(JComponent content) {
    popup.add(content);
    popup.addPopupMenuListener(new PopupMenuListener() {
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        if (!hiding) {
          hiding = true;
          try {
            hidePopup();
          } finally {
            hiding = false;
          }
        }
      }

      public void popupMenuCanceled(PopupMenuEvent e) {
      }
    });
    addActionListener(e -> showPopup());
  }

  protected void showPopup() {
    popup.show(this, 0, getHeight());
  }

  protected void hidePopup() {
    if (popup.isVisible() && !hiding) { // not while the popup menu hides itself (a click elsewhere): it would hide twice
      hiding = true;
      try {
        popup.setVisible(false);
      } finally {
        hiding = false;
      }
    }
  }
}
