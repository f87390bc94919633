/*
 * Lazily created singleton that ties the REST navigator to the shared navigator framework: it
 * builds a RestNavigatorWindow for its view id, names the navigator site it uses and lets callers
 * test whether a context comes from that window.
 */
package oracle.dbtools.rest.navigator;

import oracle.dbtools.raptor.navigator.core.NavigatorManager;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.ide.Context;
import oracle.ide.layout.ViewId;

public class RestNavigatorManager extends NavigatorManager
{
   private static final String DEFAULT_NAME = "RestNavigatorName";
   private static final String REST_NAVIGATOR_WINDOW_ID = "RestNavigatorWindow";

   private static RestNavigatorManager s_instance = null;

   
   public static RestNavigatorManager getInstance()
   {
      if (null == s_instance)
         s_instance = new RestNavigatorManager();

      return s_instance;
   }

   private RestNavigatorManager()
   {
      super();
   }
   
   protected NavigatorWindow createNavigatorWindow()
   {
      return new RestNavigatorWindow(getViewId());
   }
   
   /**
    * A new ViewId is built on each call from the same fixed type and name, so the dockable factory
    * and the window are given the same identifiers.
    */
   public ViewId getViewId()
   {
      return new ViewId(REST_NAVIGATOR_WINDOW_ID, DEFAULT_NAME);
   }
   
   /**
    * True only when the context's view is the REST navigator window, the same test the context
    * menu makes.
    */
   public static boolean isRestNavigatorContext(Context context)
   {
      return (context.getView() instanceof RestNavigatorWindow);
   }

   protected String[] getNavigatorSiteIDs()
   {
      return new String[] { "db_nav" };
   }
}
