/*
 * Adds the schema browser command to the Database Navigator context menu. This happens only when
 * exactly one connection or catalog folder is selected, in the same cases where
 * SBController.update can enable it. Context menus shown in any other view, with no selection or
 * with several selected elements, are left unchanged. It neither provides a default action nor
 * reacts to the menu hiding.
 */
package oracle.dbtools.raptor.schemabrowser;

import javax.swing.JMenuItem;

import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.impl.CatalogFolder;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuConstants;
import oracle.ide.model.Element;

/**
 * This class is responsible for adding 'Browse Schema...' to context menu in 
 * Database Navigator.
 */
public class SBNavigatorMenuListener implements ContextMenuListener
{
  public SBNavigatorMenuListener() {
    super();
  }

  public void menuWillShow(ContextMenu ctxMenu) {
    Context ctx = ctxMenu.getContext();
    IdeAction showBrowserAction = IdeAction.find(SBController.SHOW_ACTION_ID);

    // Both guards are needed: the action must be registered under SBController's id, and the menu
    // must belong to the navigator window.
    if (showBrowserAction == null || !(ctx.getView() instanceof DBNavigatorWindow)) {
      return;
    }
    Element[] sel = ctx.getSelection();
    if (sel.length == 0) {
      return;
    }
    // With several elements selected the item never appears, even if each one is a connection.
    boolean multiSelection = sel.length > 1;
    Element selection = sel[0];


    boolean showMenuItem = false;
    if (!multiSelection) {
      Element obj = selection;
      if (obj instanceof DatabaseConnection) {
        showMenuItem = true;
      } else if (obj instanceof CatalogFolder) {
        showMenuItem = true;
      }
    }
    

    if (showMenuItem) {
      // Requested position within the window section of the context menu.
      float requestedPosition = 3.0F;
      JMenuItem item = ctxMenu.createMenuItem(showBrowserAction, requestedPosition);
      ctxMenu.add(item, MenuConstants.SECTION_WINDOW_CTXT_MENU);
    }
  }

  public boolean handleDefaultAction(Context ctx) {
    return false;
  }

  public void menuWillHide(ContextMenu ctxMenu) {
  }
}
