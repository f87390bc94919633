/*
 * Singleton navigator manager for the unit test tree, which builds its window, view id and help
 * entry and decides where the window docks. The window is created through createNavigatorWindow
 * with the id from getViewId, so the id the window carries matches the one UtDockableFactory
 * reports. Docking prefers tabbing beside the database navigator, and only when that window does
 * not exist does it fall back to a position relative to the explorer's default view.
 */
package oracle.dbtools.unit_test.navigator;

import oracle.dbtools.raptor.navigator.core.NavigatorManager;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.db.DBNavigatorManager;
import oracle.ide.docking.DockStation;
import oracle.ide.docking.Dockable;
import oracle.ide.docking.DockingParam;
import oracle.ide.explorer.ExplorerManager;
import oracle.ide.help.HelpInfo;
import oracle.ide.layout.ViewId;

public class UtNavigatorManager extends NavigatorManager {
  private static final String DEFAULT_NAME = "UtNavigatorName";
  private static final String UT_NAVIGATOR_WINDOW_ID = "UtNavigatorWindow";
  
  private static UtNavigatorManager s_instance;
  
  /**
   * Lazily creates the single instance, and is synchronized so concurrent first calls cannot build
   * two managers.
   */
  public static synchronized UtNavigatorManager getInstance() {
    if (s_instance == null)
      s_instance = new UtNavigatorManager();
    return s_instance;
  }


  protected DockingParam createNavigatorDockingParam() {
    DockingParam param = new DockingParam();
      NavigatorManager navMgr = DBNavigatorManager.getInstance();
      if (navMgr.getNavigatorWindow() != null) { // if the database navigator window exists, tab with it
        param.setTabbedWith(navMgr.getNavigatorWindow());
      } else {
        ExplorerManager explorerManager = ExplorerManager.getExplorerManager();
        Dockable pos = null;
        if (explorerManager != null) {
          // look up the dockable of the explorer's default view
          ViewId viewId = explorerManager.getDefaultViewId(); 
          pos = DockStation.getDockStation().findDockable(viewId);
        }
        
        // without an explorer, pos stays null and the default position is used
        param.setPosition(pos, 2, 0);
      }
      
      return param;
  }
  
  public HelpInfo getHelpInfo() {
	    return new HelpInfo("f1_unittesting_html");
  }
  protected NavigatorWindow createNavigatorWindow() {
    return new UtNavigatorWindow(getViewId());
  }
  
  /**
   * Builds a new ViewId on each call from the two constants, so every caller gets the same window
   * id and name.
   */
  public ViewId getViewId() {
    return new ViewId(UT_NAVIGATOR_WINDOW_ID, DEFAULT_NAME);
  }
}
