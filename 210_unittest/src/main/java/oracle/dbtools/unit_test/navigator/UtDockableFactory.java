/*
 * Supplies the docking framework with the unit test navigator, taking both the dockable view and
 * its default view id from the UtNavigatorManager singleton.
 */
package oracle.dbtools.unit_test.navigator;

import oracle.dbtools.raptor.view.AbstractDockableFactory;
import oracle.ide.docking.DockableView;
import oracle.ide.layout.ViewId;

public class UtDockableFactory extends AbstractDockableFactory {
    public UtDockableFactory() {
    }
  
  

    protected DockableView getDockableImpl() {
      return UtNavigatorManager.getInstance().getNavigatorWindow();
    }

  protected ViewId getDefaultViewId() {
    return UtNavigatorManager.getInstance().getViewId();
  }

}
