/* Stand-in for the IDE platform's DropDownMenuButton: a toggle button that shows its popup menu
   while it is selected; closing the menu deselects it. Its item listeners are told of both. As the
   menu shows, its actions' controllers (then its view's) enable and name them for the menu's context
   (the client property ContextMenuContext). */
package oracle.ide.controls;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import oracle.ide.Context;
import oracle.ide.controller.IdeAction;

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
        if (!(popup.getClientProperty("ContextMenuContext") instanceof Context)) {
          return;
        }
        Context c = (Context) popup.getClientProperty("ContextMenuContext");
        for (java.awt.Component item : popup.getComponents()) {
          if (item instanceof JMenuItem && ((JMenuItem) item).getAction() instanceof IdeAction
              && !((IdeAction) ((JMenuItem) item).getAction()).updateAction(c) && c.getView() != null && c.getView().getController() != null) {
            c.getView().getController().update((IdeAction) ((JMenuItem) item).getAction(), c);
          }
        }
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
