/*
 * Opens a worksheet on a private copy of a shared connection, offered as a single toolbar action.
 * doAction creates a temporary connection from the context's connection and returns a background
 * task that opens it, paired with a listener that runs an optional setup script and then opens a
 * temporary worksheet on the Swing thread. Closing that worksheet schedules a task that closes the
 * connection and removes it from the "internal" temporary store. Each instance also listens for
 * connection changes and, when a connection's name changes, rewrites the stored original-name
 * property on internal connections that point at the old name.
 */
package oracle.dbtools.worksheet.commands;

import java.sql.Connection;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.worksheet.ActionProvider;
import oracle.dbtools.worksheet.WorksheetAction;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.dbtools.worksheet.WorksheetTaskWrapper;
import oracle.dbtools.worksheet.editor.OpenWorksheetWizard;
import oracle.dbtools.worksheet.utils.WorksheetUtil;
import oracle.ide.view.View;
import oracle.ide.view.ViewAdapter;
import oracle.ide.view.ViewEvent;
import oracle.javatools.db.DBException;
import oracle.javatools.util.ModelUtil;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.DatabaseConnections;

/**
 * <p>
 * A provider for the Unshared Worksheet command.
 */

public class UnsharedWorksheetActionProvider implements ActionProvider<Connection>, ConnectionListener
{
  private static final Logger LOGGER = Logger.getLogger(UnsharedWorksheetActionProvider.class.getName());
  private static final String UNSHARED_WORKSHEET_CMD_ID = "Worksheet.UnsharedWorksheet";
  /**
   * Initial worksheet text, read when the worksheet opens; when null the worksheet is opened
   * through the overload that takes no text.
   */
  private String _text = null;

  public UnsharedWorksheetActionProvider()
  {
    // Registration happens per instance and this class never removes the listener, so each
    // constructed provider keeps receiving connection events.
    Connections.getInstance().addConnectionListener(this);
  }
  
  @Override
  public boolean checkActionEnabled(String actionName, WorksheetContext context)
  {
    // Same test as in doAction, so an enabled action never gets a null wrapper from the name
    // check.
    final String connectionName = context.getConnectionName();
    return ModelUtil.hasLength(connectionName) && !Connections.isPrivateConnection(connectionName);
  }

  @Override
  public WorksheetTaskWrapper<Connection> doAction(String actionName, WorksheetContext context)
  {
    return doAction(actionName, context, null, null);
  }
  
  /**
   * Returns null when the name check fails or when setting up the temporary connection throws;
   * otherwise the task is not started here but handed to a WorksheetTaskWrapper together with its
   * listener.
   */
  public WorksheetTaskWrapper<Connection> doAction(String actionName, WorksheetContext context, final String setupScript, final String tabName)
  {
    WorksheetTaskWrapper<Connection> taskWrapper = null;
    final String connectionName = context.getConnectionName();
    if (ModelUtil.hasLength(connectionName) && !Connections.isPrivateConnection(connectionName))
    {
      try
      {
        final Connections conns = Connections.getInstance();
        // The temporary connection is created before the task runs, and its qualified name is the
        // key for opening, closing and removing it afterwards.
        final String shortConnectionName = Connections.getConnectionName(connectionName);
        final String qualName = conns.createTemporaryConnection(connectionName,
          CommandsResources.format("UNSHARED_CONNECTION_NAME", shortConnectionName));
        // doWork only opens the already created connection, wrapping DBException in TaskException,
        // the only checked exception doWork declares.
        RaptorTask<Connection> task = new RaptorTask<Connection>(Messages.getString("UnsharedWorksheetActionProvider.TaskName"),
                                                                 true,
                                                                 IRaptorTaskRunMode.MODAL_OPTIONAL) {
          @Override
          protected Connection doWork() throws TaskException
          {
            try
            {
              return conns.getConnection(qualName);
            }
            catch (DBException dbe)
            {
              throw new TaskException(dbe);
            }
          }
        };
        RaptorTaskAdapter taskListener = new RaptorTaskAdapter(){
          
          @Override
          public void taskCancelled(RaptorTaskEvent rte)
          {
            // Cancellation takes the failure path, so the temporary connection is removed either
            // way.
            taskFailed(rte);
          }

          @Override
          public void taskFailed(RaptorTaskEvent rte)
          {
            // Only Exception throwables go to the handler; an Error is not reported here.
            removeTemporaryConnection(conns, qualName);
            Throwable t = rte.getThrowable();
            if (t instanceof Exception)
            {
              ExceptionHandler.handleException((Exception) t);
            }
          }

          @Override
          public void taskFinished(RaptorTaskEvent rte)
          {
            try
            {
              Connection con = (Connection) ((RaptorTask) task).getResult();
              // A null result removes the temporary connection, and the later block that opens the
              // worksheet requires a non-null connection.
              if (con == null)
                removeTemporaryConnection(conns, qualName);
              
              // The setup script runs synchronously on the listener's thread before the worksheet
              // is opened.
              if (setupScript != null)
              {
                ScriptExecutor se = new ScriptExecutor(con);
                se.setStmt(setupScript);
                se.run();
              }
              
              if (con != null)
              {
                SwingUtilities.invokeLater(new Runnable() {
                  public void run()
                  {
                    View view = null;
                    // getText is read when this runnable runs, not when doAction was called, so
                    // text set in between still applies.
                    if (getText() == null)
                      view = OpenWorksheetWizard.openNewTempWorksheet(qualName);
                    else
                      view = OpenWorksheetWizard.openNewTempWorksheet(qualName, getText());
                    
                    // The tab name is only set when openNewTempWorksheet returned a view.
                    if (tabName != null && view != null)
                      WorksheetUtil.setWorksheetTabName(view.getContext().getNode().getURL(), tabName);
                    
                    // With a view, the connection lives until the view closes; without one, the
                    // connection is closed at once and removed when the close succeeds.
                    if (view != null)
                    {
                      view.addViewListener(new ViewAdapter() {
                        @Override
                        public void viewClosed(ViewEvent event)
                        {
                          RaptorTask<Void> closer = new RaptorTask<Void>(CommandsResources.format("CLOSE_CONNECTION_TASK", qualName)) {
                            @Override
                            protected Void doWork() throws TaskException
                            {
                              // The store entry is removed only when closeConnection reports
                              // success.
                              if (conns.closeConnection(qualName))
                              {
                                try
                                {
                                  // Remove the temporary connection from the internal store
                                  DatabaseConnections dbcs = conns.getTemporaryConnectionStore("internal");
                                  // The internal store is keyed by the short name derived from the
                                  // qualified name, as in removeTemporaryConnection.
                                  String internalConnectionName = Connections.getConnectionName(qualName);
                                  if (!dbcs.removeConnection(internalConnectionName))
                                  {
                                    LOGGER.log(Level.WARNING, Messages.getString("UnsharedWorksheetActionProvider.1") + internalConnectionName);
                                  }
                                }
                                catch (ConnectionException e)
                                {
                                  LOGGER.log(Level.WARNING, e.getLocalizedMessage(), e);
                                }
                              }
                              return null;
                            }
                          };
                          RaptorTaskManager taskManager = RaptorTaskManager.getInstance();
                          taskManager.addTask(closer);
                        }
                      });
                    }  
                    else if (conns.closeConnection(qualName))
                      removeTemporaryConnection(conns, qualName);
                  }
                });
              }  
            }
            catch (InterruptedException e)
            {
              // Failures from getResult are only logged and no worksheet is opened.
              LOGGER.severe(e.getLocalizedMessage());
            }
            catch (ExecutionException e)
            {
              LOGGER.severe(e.getLocalizedMessage());
            }
          }
        };
        taskWrapper = new WorksheetTaskWrapper<Connection>(task, Collections.singletonList(taskListener), null, null, context);
      }
      catch (Exception ex)
      {
        // Uses the first stack frame as the log message; taskWrapper stays null and is returned as
        // such.
        LOGGER.log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
      }  
    }
    return taskWrapper;
  }

  @Override
  public WorksheetAction getActionAt(int index)
  {
    // The index is ignored: the provider has exactly one action, matching getActionsCount.
    return WorksheetAction.createWorksheetAction(UNSHARED_WORKSHEET_CMD_ID, WorksheetAction.ActionType.TOOLBAR_ONLY, 3, 0.1);
  }

  @Override
  public int getActionsCount()
  {
    return 1;
  }

  @Override
  public WorksheetResultPanel getPanelAt(int index)
  {
    return null;
  }

  @Override
  public int getPanelCount()
  {
    return 0;
  }

  @Override
  public void connectionAdded(ConnectionEvent event)
  {
  }

  @Override
  public void connectionClosed(ConnectionEvent event)
  {

  }

  @Override
  public void connectionModified(ConnectionEvent event)
  {
    // Name changes are handled through the modified event; connectionRenamed does nothing.
    resetOriginalConnection(event);
  }

  @Override
  public void connectionOpened(ConnectionEvent event)
  {

  }

  @Override
  public void connectionRemoved(ConnectionEvent event)
  {
  }
  
  @Override
  public void connectionRenamed(ConnectionEvent event)
  {
  }

  /**
   * Only acts when the event's old and new names differ. Example: renaming A to B scans the
   * internal connections other than B and sets the original-name property to B on every one whose
   * property equals A. The result is always false and the caller ignores it.
   */
  private boolean resetOriginalConnection(ConnectionEvent event)
  {
    final String connectionName = event.getConnectionName();
    final String oldName = event.getOldName();
    if (oldName != null && connectionName != null && !connectionName.equals(oldName))
    {
      String[] conns = Connections.getInstance().getConnNames("internal");
      for (String name2 : conns)
      {
        if (!connectionName.equals(name2)){
          Properties props = Connections.getInstance().getConnectionInfo(name2);
          Object originalName = props.get("UnsharedWorksheetOriginalConnectionName");
          String currentConnectionName = originalName != null ? originalName.toString() : null;
          if (currentConnectionName != null && oldName != null && ModelUtil.areEqual(currentConnectionName, oldName))
            props.put("UnsharedWorksheetOriginalConnectionName", connectionName);
        }
      }
    }
    return false;
  }
  
  /**
   * Expects the connection's info to carry the original-name property; when it is absent the
   * toString call throws NullPointerException.
   */
  public static String getOriginalConnName(String unsharedConn){
          Properties props = Connections.getInstance().getConnectionInfo(unsharedConn);
          String currentConnectionName = props.get("UnsharedWorksheetOriginalConnectionName").toString();
          return currentConnectionName;
  }

  /**
   * Removes by short name from the internal store and only logs ConnectionException, so listener
   * code that calls it continues.
   */
  private static void removeTemporaryConnection(Connections conns, String qualName)
  {
    try
    {
      DatabaseConnections dbcs = conns.getTemporaryConnectionStore("internal");
      dbcs.removeConnection(Connections.getConnectionName(qualName));
    }
    catch (ConnectionException e)
    {
      LOGGER.log(Level.WARNING, e.getLocalizedMessage(), e);
    }
  }

  public void setText(String text)
  {
    this._text = text;
  }

  public String getText()
  {
    return _text;
  }
}
