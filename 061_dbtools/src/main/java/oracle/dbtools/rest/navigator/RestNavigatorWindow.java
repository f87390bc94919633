/*
 * Dockable window that displays the REST navigator tree rooted at the RestRoot singleton. Its
 * controller is the RestNavigatorController singleton, which also receives mouse events from the
 * inner tree. Title and tab share one resource string, no extra toolbar items are added, and help
 * uses the f1_rest_serv_admin_html topic id.
 */
package oracle.dbtools.rest.navigator;

import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.rest.RestArb;
import oracle.ide.controller.Controller;
import oracle.ide.controls.Toolbar;
import oracle.ide.help.HelpInfo;
import oracle.ide.layout.ViewId;
import oracle.ide.model.Element;

public class RestNavigatorWindow extends NavigatorWindow
{

   protected RestNavigatorWindow(ViewId viewId)
   {
      super(viewId);
   }

   public Controller createController()
   {
      return RestNavigatorController.getInstance();
   }
   
   protected void initCustomItems()
   {
      // Runs during window setup so the controller receives mouse events from the actual Swing
      // tree inside the navigator.
      RestNavigatorController.getInstance().attachMouseListener(getTree().getTree());
   }
   
   public String getTitleName()
   {
      return RestArb.getString("REST_NAVIGATOR_WINDOW");
   }

   public String getTabName()
   {
      return getTitleName();
   }

   @Override
   protected void initCustomToolbarItems(Toolbar toolbar)
   {
      // Do nothing.
   }

   @Override
   protected Element getRootElement()
   {
      return RestRoot.getInstance();
   }
   
   public HelpInfo getHelpInfo()
   {
      return new HelpInfo("f1_rest_serv_admin_html");
   }
}
