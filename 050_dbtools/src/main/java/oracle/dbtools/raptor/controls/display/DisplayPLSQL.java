/*
 * Runs the display's query as a PL/SQL call and shows what it wrote to DBMS_OUTPUT in a read-only
 * HTML pane. refresh queues a modal background task that locks the connection, enables
 * DBMS_OUTPUT, executes the bound call and puts the collected output into the pane, which init
 * builds lazily.
 */
package oracle.dbtools.raptor.controls.display;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;

public class DisplayPLSQL extends DisplayAdapter
{
  private JEditorPane htmlPane;
  private JScrollPane _spSql;

  public void init()
  {
    // Built once; getUI and the refresh task both call init, so either may come first.
    if (htmlPane == null)
    {
      htmlPane = new JEditorPane();
      htmlPane.setContentType("text/html");
      htmlPane.setEditable(false);
      _spSql = new JScrollPane(htmlPane);
    }
  }

  @Override
  public JComponent getUI()
  {
    init();
    return _spSql;
  }

  @Override
  public void refresh(boolean simulate)
  {
    RaptorTask task = new RaptorTask<Void>(Messages.getString("ResultSetTableModel.8"),true, IRaptorTaskRunMode.MODAL)
    {
      @Override
      protected Void doWork() throws TaskException
      {
        init();
        CallableStatement stmt = null;
        final Connection connection = getConnection();
        // Synchronizing and locking through Connections keeps other work off the connection until
        // the finally block unlocks it, even after an error.
        synchronized (connection)
        {
          try
          {
            Connections.getInstance().lock(connection);
            htmlPane.setText("");
            stmt = connection.prepareCall(getQuery().getSql());
            DBUtil dbutil = DBUtil.getInstance(connection);
            dbutil.setRaiseError(true);
            // Newlines are turned into spaces only in the SQL text given to the binder; the
            // statement itself was prepared from the unchanged SQL.
            DBUtil.bind(getQuery().getSql().replaceAll("\n", " "),stmt,getBindMap());
            Statement enableStmt = getConnection().createStatement();
            try
            {
              // Output is enabled on a separate statement before the call runs, so the lines the
              // call writes are buffered for getDBMSOUTPUT.
              enableStmt.execute("begin dbms_output.enable; end;");
            }
            finally
            {
              enableStmt.close();
            }
            stmt.execute();
            String message = dbutil.getDBMSOUTPUT();
            htmlPane.setText(message);
          }
          catch (Exception e)
          {
            // Errors are passed to ExceptionHandler rather than failing the task.
            ExceptionHandler.handleException(e);
          }
          finally 
          {
             try
            {
              if (stmt!=null){
                stmt.close();
              }
            }
            catch (SQLException e)
            {
            }
            Connections.getInstance().unlock(connection);
          }
        }
          return null;
      }
    };
    RaptorTaskManager.getInstance().addTask(task);
  }

  @Override
  public void addActions(List<ObjectAction> actions)
  {
  }

  @Override
  public void clear()
  {
    // Relies on init having built the pane, through getUI or refresh.
    htmlPane.setText("");
  }
}
