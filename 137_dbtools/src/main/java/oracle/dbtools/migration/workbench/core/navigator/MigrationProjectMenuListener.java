/*
 * Context menu listener that adds a new CapturedNodeMenuFilter to the menu each time the menu is
 * about to show. It takes no default action, always returning false, and does nothing when the
 * menu hides.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import oracle.dbtools.migration.workbench.core.CapturedNodeMenuFilter;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;

public class MigrationProjectMenuListener implements ContextMenuListener {

	
	  public boolean handleDefaultAction(Context context) {
		  return false;
	  }

	  public void menuWillHide(ContextMenu menu) {
	 
	  }

	  public void menuWillShow(ContextMenu menu) {
		 menu.addMenuFilter(new CapturedNodeMenuFilter(menu));
	  }
}
