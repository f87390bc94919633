package oracle.dbtools.raptor.startpage;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Logger;
import oracle.ide.Addin;
import oracle.ide.controller.IdeAction;

/**
 * When a user starts SQL Developer, a Start Page editor opens.
 * The default Start Page read from an html resource or it can be provided by
 * the client.
 * The default Start Page supports 1) multiple tabs; 2) initial status, 3) an
 * opportunity to post-process the html document with links to other relevant 
 * information for the start page user. 
 */
public class StartPageAddin implements Addin {
  
  /**
   * Context key for the connection MRU path.
   */
  public static final String SQLDEV_CONNECTION_MRU_PATH_CONTEXT = "sqldev.connection.mru.path.context";
  
  /**
   * Defaults to the built in provider until a client replaces it.
   */
  private static IStartPageProvider _startPageProvider = new StartPageProvider();
  
  /**
   * @see IStartPageProvider
   * @param startPageProvider the non-null provider for the Start Page
   */
  public static void setStartPageProvider(IStartPageProvider startPageProvider) { 
    // Only checked when assertions are enabled; a null provider otherwise passes through.
    assert startPageProvider != null;
    _startPageProvider = startPageProvider;
  }

  /**
   * @see IStartPageProvider
   * @return get the current Start Page IStartPageProvider
   */
  static IStartPageProvider getStartPageProvider() { 
    return _startPageProvider;
  }

  /**
   * @see Addin#initialize()
   */
  public void initialize()
  {
    // use software rendering for JavaFX unless disabled
    if (true == Boolean.valueOf(System.getProperty("jfx.sw.render.only", "true")))
      System.setProperty("prism.order", "sw");
    
    // specify true to see the new start page
    if (true == Boolean.valueOf(System.getProperty("sqldeveloper.newstart", "true")))
    {
        // let it be known
        Logger.info(getClass(), "New start page enabled.");
      
        // init the StartPageController
        StartPageController controller = StartPageController.getInstance();

        // bind the command to the controller
        IdeAction cmd1 = IdeAction.find(StartPageController.SHOW_WELCOME_PAGE_CMD);
        // Both actions share one controller, which tells them apart by command id.
        IdeAction cmd2 = IdeAction.find(StartPageController.SHOW_WELCOME_PAGE_ONSTARTUP_CMD);
            cmd1.addController(controller);
            cmd2.addController(controller);

        // so that the MRU list keeps up with the opened connections.
        Connections.getInstance().addConnectionListener(MRUConnectionCache.getInstance());
    }
    else // do not show the new start page
    {
        // With the new start page off, no controller is bound and the MRU list does not follow
        // opened connections.
        Logger.info(getClass(), "New start page disabled.");      
    }
  }
  
}
