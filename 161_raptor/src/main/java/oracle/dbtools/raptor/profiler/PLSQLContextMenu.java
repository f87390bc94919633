/*
 * Adds a profiling item to the Run section of a context menu when a single selected database
 * source object qualifies. menuWillShow checks, in order, that the node is runnable and not a
 * PL/SQL BLOCK, that its URL is not a migration one, that its connection name resolves, and that
 * the database is an Oracle11g; any failed check leaves the menu unchanged.
 */
package oracle.dbtools.raptor.profiler;

import java.net.URL;

import oracle.dbtools.raptor.navigator.impl.RunnableSourceNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Node;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.db.ora.Oracle11g;
import oracle.jdeveloper.JDeveloperMenuConstants;

public class PLSQLContextMenu
  implements ContextMenuListener
{
  public boolean handleDefaultAction(Context context)
  {
    // Returns false, so this listener never claims the default action.
    return false;
  }
  
  public void menuWillHide(ContextMenu menu) {}
  
  public void menuWillShow(ContextMenu menu)
  {
    // If this yields null, the instanceof test below is false and nothing is added.
    Node node = oracle.dbtools.raptor.plsql.PLSQLContextMenu.getSingleNode(menu.getContext());
    if (((Object)node instanceof RunnableSourceNode) && 
      ((!((Object)node instanceof PlSqlNode)) || (!"BLOCK".equals(((PlSqlNode)(Object)node).getObjectType()))))
    {
      URL url = node.getURL();
      // Both sides are lowercased, so a URL starting with SQLDEV.MIGRATION is skipped as well.
      if (url.toString().toLowerCase().startsWith("sqldev.migration".toLowerCase())) {
        return;
      }
      String connName = DBURLFormatHelper.getConnectionName(url);
      if (connName != null)
      {
        Database db = null;
        try
        {
          db = Connections.getInstance().getDatabase(connName, true);
        }
        catch (DBException dbe)
        {
          // A lookup failure is printed to standard output and the menu stays as it is.
          System.out.println(dbe.getAllMessages());
          return;
        }
        if ((db instanceof Oracle11g))
        {
          IdeAction action = PLSQLController.getProfileAction();
          if (action != null) {
            menu.add(menu.createMenuItem(action, JDeveloperMenuConstants.WEIGHT_RUN_RUN_FILE), JDeveloperMenuConstants.SECTION_RUN_CTXT_MENU);
          }
        }
      }
    }
  }
}
