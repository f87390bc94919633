/*
 * Hands the IDE docking framework the REST navigator window and its view id, both obtained from
 * the RestNavigatorManager singleton so they describe the same navigator.
 */
package oracle.dbtools.rest.navigator;

import oracle.dbtools.raptor.view.AbstractDockableFactory;
import oracle.ide.docking.DockableView;
import oracle.ide.layout.ViewId;

public class RestDockableFactory extends AbstractDockableFactory
{
   public RestDockableFactory() {
      super();
   }

   protected DockableView getDockableImpl() {
      return RestNavigatorManager.getInstance().getNavigatorWindow();
   }

   protected ViewId getDefaultViewId() {
      return RestNavigatorManager.getInstance().getViewId();
   }

}
