/*
 * Gives the IDE docking framework the cart window held by DbCartAddin, a view id built from
 * DbCartWindow.getViewId(), and a docking parameter whose position is set to 3.
 */
package oracle.dbtools.dbcart;

import oracle.dbtools.raptor.view.AbstractDockableFactory;
import oracle.ide.docking.DockableView;
import oracle.ide.docking.DockingParam;
import oracle.ide.layout.ViewId;

/**
 * Factory class for the DbCartWindow dockable view.
 */

public class DbCartDockableFactory extends AbstractDockableFactory {
  @Override
  protected DockableView getDockableImpl() {
    return DbCartAddin.getDbCartWindow();
  }

  @Override
  protected ViewId getDefaultViewId() {
    return new ViewId(DbCartWindow.getViewId());
  }

  protected DockingParam createDockingParam() {
    DockingParam dockingParam = new DockingParam();
    dockingParam.setPosition(3);
    return dockingParam;
  }
}
