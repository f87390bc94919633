package oracle.dbtools.migration.workbench.core.navigator;

import oracle.dbtools.raptor.view.AbstractDockableFactory;
import oracle.ide.docking.DockableView;
import oracle.ide.layout.ViewId;

public class MigrationDockableFactory extends AbstractDockableFactory {
 
  /**
   * This method is used to get the dockable view.
   * 
   * @return A dockable view for docking.
   */ 
  protected DockableView getDockableImpl() {
	    // Both the view and its id come from the migration project navigator manager's shared
	    // instance.
	    return MigrationProjectNavigatorManager.getInstance().getNavigatorWindow();
  }

  /**
   * This method is used to get the view id for docking layouts.
   * 
   * @return The view id for docking layouts etc.
   */
  protected ViewId getDefaultViewId() {
	    return MigrationProjectNavigatorManager.getInstance().getViewId();
  }
}
