/*
 * Shows a popup at the main window's top-left corner with one entry per active view, then
 * announces the menu name through JawsUtil. When the popup opens, the first entry is preselected
 * so keyboard navigation starts there. The controller keeps the action enabled in every context.
 * It reports each event handled, even without a main window or when building the menu fails; that
 * failure is logged as severe.
 */
package oracle.dbtools.raptor.standalone;

import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import oracle.dbtools.raptor.RaptorExtrasResources;
import oracle.dbtools.raptor.utils.JawsUtil;
import oracle.dbtools.raptor.utils.ViewUtil;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.view.View;

public class SwitchActiveViewController implements Controller {
  private static final Class<?> clazz = SwitchActiveViewController.class;
  
  public SwitchActiveViewController() {
    super();
  }

  @Override
  public boolean handleEvent(IdeAction action, Context context) {
    IdeMainWindow mainWindow = Ide.getMainWindow();
    if (mainWindow != null) {
      try {
    	  JPopupMenu popup = new JPopupMenu(RaptorExtrasResources.get("SWITCH_ACTIVE_VIEW_ACTION"));
          // Each view becomes an item whose action activates that view, in the list's order.
          List<View> views = ViewUtil.getActiveViews();
          JMenuItem item0 = null;
          for (View v:views) {
            JMenuItem item = popup.add(ViewUtil.getActivateViewAction(v));
            if (null == item0) {
              item0 = item;
            }
          }
          // item0 is reassigned in the loop, so a final copy is needed for the listener to capture
          // it.
          final JMenuItem item1 = item0;
          final JPopupMenu popup1 = popup;
          popup.addPopupMenuListener(new PopupMenuListener() {

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				MenuSelectionManager.defaultManager().setSelectedPath(new MenuElement[]{popup1,item1});
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				// do nothing
				
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				// do nothing				
			}
          });
          popup.show(mainWindow, 0, 0);
          JawsUtil.forceJaws(RaptorExtrasResources.get("SWITCH_ACTIVE_VIEW_MENU"));
		} catch (Throwable t) {
			Logger.severe(clazz, t);
		}
    }

    // Returned whether or not a popup was shown, so no other controller handles this action.
    return true;
  }

  /**
   * The action is always enabled.
   */
  @Override
  public boolean update(IdeAction action, Context context) {
    action.setEnabled(true);
    return true;
  }
}
