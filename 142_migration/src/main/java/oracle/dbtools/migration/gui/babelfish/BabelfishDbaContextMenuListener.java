/*
 * Provides one shared context-menu listener that, as a menu is shown, adds the install-translator
 * action only when the element is an open DbaConnection on Oracle 12c or later. The action is
 * found by the command id that BabelfishDbaNavController registers.
 */
package oracle.dbtools.migration.gui.babelfish;

import java.io.IOException;
import java.sql.Connection;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.navigator.DbaConnection;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;

/**
 * Adds the install SQL translator item to the context menu of open DBA connections
 */
public class BabelfishDbaContextMenuListener implements ContextMenuListener {
  
  private static final Object LOCK = new Object();
  private static BabelfishDbaContextMenuListener _instance;
  
  private BabelfishDbaContextMenuListener(){}
  
  public static BabelfishDbaContextMenuListener getInstance(){
    // The lock makes concurrent first calls create a single instance.
    synchronized(LOCK){
      if(_instance == null){
        _instance = new BabelfishDbaContextMenuListener();
      }
    }
    return _instance;
  }
  
  @Override
  public boolean handleDefaultAction(Context context) {
    return false;
  }

  @Override
  public void menuWillHide(ContextMenu menu) {

  }

  /**
   * Shows the install item only for open connections to Oracle 12c or later.
   */
  @Override
  public void menuWillShow(ContextMenu menu) {
    final Element element = menu.getContext().getElement();
    if (element instanceof DbaConnection && ((DbaConnection) element).isConnectionOpen()) {
      Connection conn = null;
      try {
        conn = (Connection) ((DbaConnection) element).getConnection();
      } catch (IOException e1) {}
      if(conn != null && RaptorVersionTracker.checkVersion(conn, null, DBUtil.ORACLE12c_VERSION)){
        menu.add(menu.createMenuItem(IdeAction.find(BabelfishDbaNavController.INSTALL_SQLTRANSLATOR_ID)),1.0F);
      }

    }
  }
}
