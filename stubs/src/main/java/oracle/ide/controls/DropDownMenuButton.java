/* Stand-in for the IDE platform's DropDownMenuButton: a toggle button that shows its popup menu
   while it is selected; closing the menu deselects it. Its item listeners are told of both. */
package oracle.ide.controls;

import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class DropDownMenuButton extends JToggleButton {
  private final JPopupMenu popup = new JPopupMenu();

  public DropDownMenuButton() {
    addItemListener(e -> {
      if (isSelected()) {
        // Shown after the other listeners have filled the menu.
        javax.swing.SwingUtilities.invokeLater(() -> {
          if (isSelected() && isShowing()) {
            popup.show(this, 0, getHeight());
          }
        });
      }
    });
    popup.addPopupMenuListener(new PopupMenuListener() {
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        setSelected(false);
      }

      public void popupMenuCanceled(PopupMenuEvent e) {
      }
    });
  }

  public JPopupMenu getPopupMenu() {
    return popup;
  }

  public void removeAllPopupItems() {
    popup.removeAll();
  }
}
