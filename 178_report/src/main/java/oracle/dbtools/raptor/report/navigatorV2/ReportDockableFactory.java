/*
 * Supplies the docking framework with the reports navigator: both hooks delegate to the
 * ReportNavigatorManager singleton, returning its navigator window as the dockable view and its
 * default view id.
 */
package oracle.dbtools.raptor.report.navigatorV2;

import oracle.dbtools.raptor.view.AbstractDockableFactory;
import oracle.ide.docking.DockableView;
import oracle.ide.layout.ViewId;

public class ReportDockableFactory extends AbstractDockableFactory {
	
  /**
   * Returns the DockableView
   *
   * @return DockableView
   */
  protected DockableView getDockableImpl() {
    return  ReportNavigatorManager.getInstance().getNavigatorWindow();
  }

  /**
   * Returns the view ID
   *
   * @return ViewId
   */
  protected ViewId getDefaultViewId() {
    return  ReportNavigatorManager.getInstance().getDefaultViewId();
  }

}
