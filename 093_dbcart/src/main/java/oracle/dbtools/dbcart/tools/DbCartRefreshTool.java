/*
 * Checks again whether the objects in the current cart exist in their source, as a background task
 * started from the Refresh action. handleEvent calls refreshCart, which queues a DbCartTask whose
 * doWork passes the current table model's rows to the shared reconciler. When the task finishes
 * with a false result, a warning is shown on the Swing thread. The action starts disabled, and
 * toolWillEnable decides its state through enableIfCurrentCart.
 */
package oracle.dbtools.dbcart.tools;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.dbcart.DbCartAddinArb;
import oracle.dbtools.dbcart.DbCartUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.dbdiff.DBDiffApi;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

public class DbCartRefreshTool extends DbCartTool {

  public static final String TYPE = "Refresh";
  public static int ACTION = Ide.findOrCreateCmdID("cart_refresh");
  private static final Logger LOGGER = Logger.getLogger(DBDiffApi.class.getName());
  private JEWTDialog _actionDialog;

  public DbCartRefreshTool() {
    super(TYPE, 1);
  }

  public DbCartRefreshTool(final String label,
                           final int itemId) {
    super(label, itemId);
  }

  @Override
  public void saveConfigOptions() {
  }

  @Override
  public void openConfigOptions() {
  }

  @Override
  public void toolWillEnable() {
    enableIfCurrentCart();
  }  

  @Override
  public IdeAction getAction() {
    if (_action == null) {
      _action =
              IdeAction.get(ACTION, null, 
  
               DbCartAddinArb.getString("CART_REFRESH_LABEL"), null, null,
              OracleIcons.getIcon("refresh.png"), null, true);
      _action.addController(this);
      // Starts disabled; toolWillEnable sets the real state later.
      setEnabled(false); //ultimately dependent on current selection
    }
    return _action;
  }

  /**
   * Handles events:
   * <ul>
   * <li>cartRefresh
   * </ul>
   *
   * @param event the event to handle
   * @param ctx   context
   * @return Returns true if the event was handled by this controller, false otherwise.
   */

  public boolean handleEvent(final IdeAction event,
                             final Context ctx) {

    final int id = event.getCommandId();
    final boolean retValue;
    if (id == ACTION) {
      refreshCart();
      retValue = true;
    } else {
      retValue = false;
    }

    return retValue;
  }

  private void refreshCart() {
    final DbCartTask task = new DbCartTask();
    // Attached before the task is queued, so a task that finishes quickly still reaches the
    // listener.
    task.getDescriptor().addListener(new RaptorTaskAdapter() {
      @Override
      public void taskFailed(RaptorTaskEvent raptorTaskEvent) {
        Logger LOG = Logger.getLogger(getClass().getName());
        LOG.log(Level.SEVERE,
                raptorTaskEvent.getTaskDescriptor().getName() + " " + raptorTaskEvent.getTaskDescriptor().getMessage());
      }
      @Override
      public void taskFinished(RaptorTaskEvent raptorTaskEvent) {
        try {
          // False when some rows were reported missing or when doWork failed before the check
          // returned; the warning is posted with invokeLater so it runs on the Swing event thread.
          if( !task.getResult() ){
            SwingUtilities.invokeLater(new Runnable() {
              @Override
              public void run() {
                MessageDialog.information(Ide.getMainWindow(), DbCartAddinArb.getString("NOT_EXISTS_ERROR"), DbCartAddinArb.getString("CART_REFRESH_LABEL"), "DBCART_EXISTS_WARNING");
              }
            });
          }
        } catch( InterruptedException e ){
          // interrupted while waiting for the result, nothing to report
        } catch( ExecutionException e ){
          LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
      }
    });
    RaptorTaskManager.getInstance().addTask(task);
  }

  /**
   * Unlike the open task, this one copies no state at construction; the rows are read from
   * DbCartUtil.getTableModel only when doWork runs.
   */
  private class DbCartTask extends RaptorTask<Boolean> {
    boolean _allExists;

    public DbCartTask() {
      super(DbCartAddinArb.getString("CART_REFRESH_LABEL"), false, IRaptorTaskRunMode.MODAL_OPTIONAL);
    }

    @Override
    protected Boolean doWork() {
      try {
        // The cart's own row list is passed to the reconciler together with the task's progress
        // updater, so progress for the check is reported through the task.
        _allExists = DbCartUtil.getReconciler().reconcileExistence(DbCartUtil.getTableModel().getRowList(), getRaptorTaskProgressUpdater());
      } catch (ExecutionException e) {
        // ignored, the task then reports that not all objects exist
      } catch (Exception e) {
        // Exceptions caused by cancelling the task are not logged; others are logged as severe,
        // and the flag keeps its last value, false if it was never set.
        if (!(e.getCause() instanceof CancellationException)) {
          LOGGER.log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
        }
      }
      return _allExists;
    }
  }
}
