/*
 * Adds a menu item to the database navigator that generates local database connections when
 * chosen. menuWillShow builds the item and its controller once, then adds the item whenever the
 * first selected node is a Databases node. Choosing the item queues a background task that calls
 * createLocalConnections. That method adds an OS-authenticated sysdba connection and a system
 * connection when ORACLE_SID is set, then adds one connection per open database user, based on the
 * sysdba one.
 */
package oracle.dbtools.raptor.standalone;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ExtrasMessages;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.Databases;
import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.standalone.connection.ConnectionUtils;
import oracle.dbtools.raptor.utils.ConnectionMessages;
import oracle.dbtools.raptor.utils.OracleEnvHelper;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.DatabaseConnectionStores;

public class AutoCreateConnectionsListener implements ContextMenuListener

{

  public static final String NEW_LOCAL_CONN_CMD = "DatabaseNavigator.NewLocalConnection";

  public static void createLocalConnections()
  {
    // Without ORACLE_SID nothing is added here, but the lookup of a stored "/ as sysdba"
    // connection below still runs.
    String sid = OracleEnvHelper.getOracleEnv("ORACLE_SID");

    if (sid != null)
    {
      ConnectionUtils.addConnection("/ as sysdba", "/", null, null, null, null, false, null, "sysdba", ConnectionMessages.get("GENERATE_CONNECTIONS"));

      // The name joins the SID, so SID "XE" gives "system-XE", with localhost and port 1521 as the
      // address.
      ConnectionUtils.addConnection("system-" + sid, "system", null, sid, "localhost", "1521", false, null, null, ConnectionMessages.get("GENERATE_CONNECTIONS"));
    }

    try
    {
      // If no usable "/ as sysdba" connection can be had, the ConnectionException skips the user
      // scan entirely.
      Connection sysdbaconn = DatabaseConnectionStores.getInstance().getStore("IdeConnections").getConnection("/ as sysdba");

      if (sysdbaconn != null)
      {
        // Each row comes back as a map keyed by the upper-case column name, which is why USERNAME
        // is read below.
        List list = DBUtil.getInstance(sysdbaconn).executeReturnList("select username from dba_users where account_status = 'OPEN' and username not in ('SYS','MGMT_VIEW','DBSNMP','SYSMAN')", null);

        Object dbconn = null;
        for (Iterator it = list.iterator(); it.hasNext();)
        {
          Map map = (Map)it.next();
          String username = (String)map.get("USERNAME");

          // Each open user gets a connection based on the "/ as sysdba" connection, under the same
          // generated-connections label.
          ConnectionUtils.addNewConnectionBasedOn(ConnectionMessages.get("GENERATE_CONNECTIONS"), "/ as sysdba", username, null);

        }

      }

      // Errors on close are ignored, because all user connections have been added by this point.
      try
      {
        if (sysdbaconn != null)
        {
          sysdbaconn.close();
        }
      }
      catch (SQLException ex)
      {
      }
    }
    catch (ConnectionException e)
    {
      // no usable OS authenticated connection; nothing more to generate
    }
  }

  public boolean handleDefaultAction(Context context)
  {
    return false;
  }

  public void menuWillHide(ContextMenu menu)
  {
  }

  /**
   * The command id and the action are both keyed by the NEW_LOCAL_CONN_CMD string.
   */
  public static final int NEW_LOCAL_DBCONN_CMD_ID = Ide.findOrCreateCmdID("DatabaseNavigator.NewLocalConnection");

  public static final IdeAction ACTION_NEW_LOCAL_CONN = IdeAction.find("DatabaseNavigator.NewLocalConnection");

  private JMenuItem m_NewLocalConn;

  public void menuWillShow(ContextMenu menu)
  {
    Context context = menu.getContext();
    if (context.getView() instanceof DBNavigatorWindow)
    {
      Element[] selection = context.getSelection();

      if (selection.length == 0)
      {
        return;
      }

      if ((selection[0] instanceof Databases))
      {
        // The guard makes sure the item and its controller are created once per listener, so
        // repeated menu displays do not stack controllers on the shared action.
        if (this.m_NewLocalConn == null)
        {
          this.m_NewLocalConn = menu.createMenuItem(ACTION_NEW_LOCAL_CONN);
          ACTION_NEW_LOCAL_CONN.addController(new Controller()
          {
            public boolean update(IdeAction action, Context actionContext)
            {
              // update enables only this command.
              if (action.getCommandId() == AutoCreateConnectionsListener.NEW_LOCAL_DBCONN_CMD_ID)
              {
                return true;
              }
              return false;
            }

            public boolean handleEvent(IdeAction action, Context actionContext)
            {
              if (action.getCommandId() == AutoCreateConnectionsListener.NEW_LOCAL_DBCONN_CMD_ID)
              {
                RaptorTask newconntask = new RaptorTask(ExtrasMessages.getString("CREATING_CONNECTIONS"))
                {
                  protected Object doWork() throws TaskException
                  {
                    AutoCreateConnectionsListener.createLocalConnections();
                    return null;
                  }
                };
                // The task cannot be cancelled, so connection generation always runs to the end
                // once started.
                newconntask.setCancellable(false);
                RaptorTaskManager.getInstance().addTask(newconntask);
                return true;
              }
              return false;
            }
          });
        }
        // The cached item is added on every display of the menu over a Databases node, at weight
        // 1.0.
        menu.add(this.m_NewLocalConn, 1.0F);
      }

    }

  }
}
