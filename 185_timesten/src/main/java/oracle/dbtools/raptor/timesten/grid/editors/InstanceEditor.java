/*
 * Shows one grid instance in an IDE editor with a summary tab and a status tab. updateContent
 * finds the host and instance from the navigator's current host and the node label. If the
 * instance's status is already known it fills the tabs at once; otherwise it runs refreshInfo
 * first. refreshInfo is a background task that resynchronizes the grid model and queries status,
 * and on failure reports the error and closes this editor. viewTabs reads the instance again from
 * the model and pushes it to both panels on the event thread.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonException;
import javax.json.JsonObject;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.GridCommandExecutor;
import oracle.dbtools.raptor.timesten.grid.navigator.AbstractNode;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.help.HelpInfo;

public class InstanceEditor extends TTBaseEditor implements Controller {
  /**
   * Set by updateContent, then replaced in viewTabs by the objects the model holds at that point,
   * so the panels follow the model after a resynchronization.
   */
  private HostObject       currentHost     = null;
  private InstanceObject   currentInstance = null;
  private static final Logger logger = Logger.getLogger(InstanceEditor.class.getName());
  // Panels
  private InstanceSummaryPanel _summaryPanel;
  private InstanceStatusPanel _statusPanel;

  public InstanceEditor() {
    init();
  }

  protected void init() {
    super.init();
    // The initialized flag keeps the tabs and help entry from being added a second time if init
    // runs again.
    if (!initialized) {
      _summaryPanel = new InstanceSummaryPanel();
      _statusPanel = new InstanceStatusPanel();

      _tabbedPane.addTab(Messages.getString("TimesTenGrid.summary"), _summaryPanel);
      _tabbedPane.addTab(Messages.getString("TimesTen.common.status"), _statusPanel);
      helpInfo = new HelpInfo(TimesTenHelpID.INSTANCE_EDITOR.toString());
      initialized = true;
    }
  }

  public void updateContent() {
    currentHost = this.currentGrid.getHost(TTGridRootNode.getInstance().getCurrentHost());
    // First lookup is by the bare label on the navigator's current host.
    currentInstance = currentGrid.getInstance(currentHost, context.getNode().getShortLabel());
    // Fallback treats the label as host and instance joined by the last dot, e.g.
    // "h1.example.com.inst1" looks up host "h1.example.com" and instance "inst1", so dots inside
    // the host name are kept.
    if (currentInstance == null) {
      currentInstance = currentGrid.getInstance(
                                                context.getNode().getShortLabel()
                                                        .substring(0, context.getNode().getShortLabel().lastIndexOf(".")),
                                                context.getNode().getShortLabel()
                                                        .substring(context.getNode().getShortLabel().lastIndexOf(".") + 1));

    }
    ((AbstractNode)(context.getNode())).setLongLabel(currentInstance.getFullName());
    // Without a known status the tabs are filled only after a successful refresh, from the task
    // thread; otherwise the cached status is shown with no grid query.
    if (!currentInstance.isStatusAvailable()) {
      refreshInfo(this::viewTabs);
    } else {
      viewTabs();
    }
  }

  
  @Override
  public boolean handleEvent(IdeAction action, Context context) {
    int id = action.getCommandId();

    // Refresh always queries the grid, even when a status is already cached.
    if (id == REFRESH_ID) {
      refreshInfo(this::viewTabs);
      return true;
    }
    return false;
  }

  
  /**
   * Queues the task and returns at once; onSuccessCall runs on the task thread and only when no
   * error message was collected, so callers must put follow-up work there rather than after this
   * call.
   */
  public void refreshInfo(Runnable onSuccessCall) {

    RaptorTask task = new RaptorTask<Void>(Messages.getString("TimesTenGrid.timesTenGrid"),
                                              true, IRaptorTaskRunMode.IDE_STATUSBAR) {
      // An empty buffer after the try block is what marks the run as successful.
      StringBuilder errorMessage = new StringBuilder("");
      // The executor is taken from the grid when the task object is built, on the caller's thread.
      GridCommandExecutor gridCmdExec = currentGrid.getExecutor();
      @Override
      protected Void doWork() throws TaskException {
        JsonObject clusterInfo = null;
        Editor ed = null;
        try {
          clusterInfo = currentGrid.getSynchronizedWithModel(true);
          // A false result means the instance's host was not found in the freshly fetched cluster
          // information, which is turned into an error.
          if (!currentGrid.updateHostModel(clusterInfo,currentInstance.getHost().getName())) {
            throw new GridCommandException(Messages.getString("TimesTenGrid.instanceNotExistent"));
          }
          // Status is queried only for instances applied to the current grid; for others the
          // daemon, CS and availability flags are cleared instead.
          if (currentInstance.isAppliedToCurrent()) {
            GridCommand command = GridCommand.TT_STATUS_ALL;
            // The list holds only this instance, and the execution mode follows its kind: MGMT for
            // a management instance, DATA otherwise. Each result then writes its status back onto
            // its instance.
            List<GridCommandExecutor.ExecOutput> results = gridCmdExec.execCommand(Arrays.asList(currentInstance), command,
                                                               false,
                                                                (currentInstance.isMgmtInstance()) ? GridCommand.ExecMode.MGMT : GridCommand.ExecMode.DATA);
            for (GridCommandExecutor.ExecOutput result : results) {
              result.setInstanceStatus();
            }
          } else {
            currentInstance.setCSState(false);
            currentInstance.setDaemonStatus(false);
            currentInstance.setStatusAvailable(false);
          }
          // Management instances also get their management model refreshed from the JSON the
          // examine command returns.
          if (currentInstance.isMgmtInstance()) {
            GridCommand command = GridCommand.MGMT_EXAMINE;
            JsonObject mgmtObj = currentGrid.getExecutor().executeCommandGetJson(command, true);
            currentGrid.updateMgmInstancesModel(mgmtObj);
          }
        } catch (GridCommandException | JsonException e) {
          errorMessage.append(e.getMessage());

          // On error this editor is closed if it is still open. Closing must happen on the event
          // thread, so the task thread waits on it.
          for (Editor e1 : EditorManager.getEditorManager().getAllEditors()) {
            // Matched by identity, so only this editor is closed and only if it is still open.
            if (e1 == InstanceEditor.this) {
              ed = e1;
              break;
            }
          }
          if (ed != null) {
            List<Editor> editors = Arrays.asList(ed);
            // invokeAndWait cannot be called from the event thread itself, so that case closes the
            // editor directly.
            if (!SwingUtilities.isEventDispatchThread()) {
              try {
                SwingUtilities.invokeAndWait(() -> {
                  EditorManager.getEditorManager().closeEditors(editors);
                });
              } catch (InvocationTargetException | InterruptedException e11) {
                logger.log(Level.SEVERE, e11.getMessage());
              }
            } else {
              EditorManager.getEditorManager().closeEditors(editors);
            }
          }
        }
        // The error path logs, shows a dialog on the main window and skips onSuccessCall, so the
        // panels are not refilled.
        if (!errorMessage.toString().isEmpty()) {
          logger.log(Level.SEVERE, errorMessage.toString());
          Common.displayErrorMsg(Ide.getMainWindow(), errorMessage.toString());
          
          
          return null;
        }
        onSuccessCall.run(); 
        return null;
        
      }
      };
      // The task runs to completion; the status bar message names the instance's full name.
      task.setCancellable(false);
      task.setPausable(false);
      task.setMessage(MessageFormat.format(Messages.getString("TimesTenGrid.updateInstanceInfoTask"), new Object[]
                {currentInstance.getFullName()}));
      RaptorTaskManager.getInstance().addTask(task);
  }

  private void viewTabs() { 
    // Host and instance are fetched by name again, because the refresh may have rebuilt the model
    // behind the references held here.
    currentHost = currentGrid.getHost(currentInstance.getHost().getName());
    currentInstance = currentHost.getInstance(currentInstance.getName());
    // Both panels must be updated on the event thread; when called from the task thread this waits
    // for the update, and an interruption is only logged, leaving the panels as they were.
    if (!SwingUtilities.isEventDispatchThread()) {
      try {
        SwingUtilities.invokeAndWait(() -> {
          _summaryPanel.updateInstanceInfo(currentInstance);
          _statusPanel.updateInstanceInfo(currentInstance);
        });
      } catch (InvocationTargetException | InterruptedException e) {
        logger.log(Level.SEVERE, "Exception while updating instance panels:" + e.getMessage());
      }
    } else {
        _summaryPanel.updateInstanceInfo(currentInstance);
        _statusPanel.updateInstanceInfo(currentInstance);
    }
  }


}
