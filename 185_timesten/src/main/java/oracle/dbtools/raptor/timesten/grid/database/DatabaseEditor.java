/*
 * Provides the IDE editor for one grid database, with tabs for status, attribute definitions and
 * topology. Opening the editor or the refresh action finds the database by the navigator node's
 * short label and calls refreshInfo. refreshInfo runs a background task that reloads the latest
 * and current grid models, diffs them, confirms the database exists, queries each applied data
 * instance for status and updates connections. Tab contents are updated on the event thread, early
 * through asyncUpdate and finally through viewTabs. Any failure closes this editor and shows an
 * info or error message.
 */
package oracle.dbtools.raptor.timesten.grid.database;

import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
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
import oracle.dbtools.raptor.timesten.grid.editors.TTBaseEditor;
import oracle.dbtools.raptor.timesten.grid.navigator.AbstractNode;
import oracle.dbtools.raptor.timesten.grid.navigator.GridMouseListener;
import oracle.dbtools.raptor.timesten.grid.object.DatabaseObject;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.topology.TopologyPanel;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.help.HelpInfo;

public class DatabaseEditor extends TTBaseEditor {

  private DatabaseSummaryPanel _summaryPanel;
  private AttributesDefinitionPanel _attributePanel;
  private TopologyPanel _topologyPanel;
  /**
   * Re-read from the grid by node label on every update, because reloading the model may replace
   * the database object.
   */
  private DatabaseObject currentDB = null;
  /**
   * The flag belongs to this database editor. It records whether the last refresh found the
   * database created, and it chooses between an info and an error message.
   */
  private boolean dbCreated = true;
  private final static Logger logger = Logger.getLogger(DatabaseEditor.class.getName());
  /**
   * Keeps the outcome of the existence checks in the last refresh; when false, the failure is
   * shown as an info dialog rather than an error.
   */
  public DatabaseEditor() {
    super();
    init();

  }

  @Override
  protected void init() {
    super.init();
    // The initialized flag makes sure the three tabs are created and added only once, even if init
    // is called again.
    if (!this.initialized) {
      _summaryPanel = new DatabaseSummaryPanel();
      _attributePanel = new AttributesDefinitionPanel(true, false, null, currentGrid);
      _attributePanel.setAutoresizeTableOff();
      // The topology starts without a map; viewTabs and asyncUpdate supply it once data has
      // loaded.
      _topologyPanel = new TopologyPanel(null, true);
      _tabbedPane.addTab(Messages.getString("TimesTen.common.status"), _summaryPanel);
      _tabbedPane.addTab(Messages.getString("TimesTenGrid.dbDef"), _attributePanel);
      _tabbedPane.addTab(Messages.getString("TimesTenGrid.dbTop"), _topologyPanel);
      this.helpInfo = new HelpInfo(TimesTenHelpID.DB_EDITOR.toString());
      this.initialized = true;
    }
  }

  @Override
  public void updateContent() {
    // The node's short label is the key used to find the database, and it is then reset to the
    // database's own name.
    currentDB = currentGrid.getDatabase(context.getNode().getShortLabel());
    ((AbstractNode) context.getNode()).setShortLabel(currentDB.getName());
    refreshInfo(this::viewTabs);
  }

  @Override
  public boolean handleEvent(IdeAction action, Context context) {
    // Only the refresh command is consumed here; if the database is no longer in the grid, the
    // editor closes instead of refreshing.
    if (action.getCommandId() == (REFRESH_ID)) {
      currentDB = this.currentGrid.getDatabase(context.getNode().getShortLabel());
      if (currentDB == null) {
        this.close();
      } else {
        refreshInfo(this::viewTabs);
      }
    return true;
    }
    return false;
  }

  /**
   * The runnable is called on the task's thread only when every step succeeds; after any failure
   * it is skipped and a message is shown.
   */
  public void refreshInfo(Runnable run) {
    // New Background Task
    RaptorTask<Void> raptorTask = new RaptorTask<Void>(Messages.getString("TimesTenGrid.timesTenGrid"), true, IRaptorTaskRunMode.IDE_STATUSBAR) {
      // Holder for error messages
      StringBuilder errorMessage = new StringBuilder("");

      @Override
      protected Void doWork() throws TaskException {

        GridCommand cmd = null;
        JsonObject object = null;
        GridCommandExecutor executor = currentGrid.getExecutor();
        try {
          // Tree expansion is saved before the grid model is reloaded and restored afterwards, so
          // rebuilding the model keeps the expanded navigator nodes.
          GridMouseListener.expander.setTree(currentGrid.getGridNode().getCustomTree());
          GridMouseListener.expander.saveExpansionState();
          object = executor.executeCommandGetJson(GridCommand.EXPORT_MODEL,true);
          currentGrid.setGridComponents(object, false);
          // The current model is loaded separately and diffed against the latest model held by
          // currentGrid.
          currentGrid.getGridCurrentModel().setGridComponents(executor.executeCommandGetJson(GridCommand.EXPORT_CURRENTMODEL, true), false);
          currentGrid.getGridCurrentModel().diff(currentGrid);
          GridMouseListener.expander.restoreExpansionState();

          // A database missing from the exported model counts as not created, so the failure is
          // shown as an info message.
          if (!currentGrid.updateDatabase(object, currentDB.getName())) {
            dbCreated = false;
            throw new GridCommandException(MessageFormat.format(Messages.getString("TimesTenGrid.dbNotCreated"), currentDB.getName()));
          }
          // Pushes partial results to the tabs without waiting, so the editor shows data while the
          // slower status commands run.
          asyncUpdate(false);
          currentGrid.updateDatabasesStatus(null);
          // A second check: a database present in the model but with a non-existent status is also
          // treated as not created.
          dbCreated = !currentDB.getDBStatus().isNonExistent();
          if (!dbCreated) {
            throw new GridCommandException(MessageFormat.format(Messages.getString("TimesTenGrid.dbNotCreated"), currentDB.getName()));
          }
          asyncUpdate(false);
          cmd = GridCommand.TT_STATUS_DB;
          cmd.prepareCommand(currentDB.getName());

          // Collects the applied data instances of every host, runs the status command on all of
          // them in DATA mode, and lets each output set its instance's status.
          ArrayList<oracle.dbtools.raptor.timesten.grid.object.InstanceObject> hosts = new ArrayList<>();
          currentGrid.getHosts().forEach((H) -> {hosts.addAll(H.getAppliedDataInstances());});
          List<GridCommandExecutor.ExecOutput> outputs = executor.execCommand(hosts, cmd, false, GridCommand.ExecMode.DATA);
          for(GridCommandExecutor.ExecOutput slic: outputs){
            slic.setInstanceStatus();
          }
          asyncUpdate(true);
          
          currentGrid.updateDatabasesConnections(true);

        } catch (GridCommandException|JsonException e) {
          logger.severe(e.getMessage());
          errorMessage.append(e.getMessage());
          // A grid message containing "Database not found" is replaced by the localized
          // not-created text, which also switches the dialog to info.
          if (e.getMessage().contains("Database not found")) {
            errorMessage.setLength(0);
            errorMessage.append(MessageFormat.format(Messages.getString("TimesTenGrid.dbNotCreated"), currentDB.getName()));
            dbCreated = false;
          }
          // Only this editor is closed, on the event thread while the task waits; the loop stops
          // at the first match.
          Collection<Editor> editors = EditorManager.getEditorManager().getAllEditors();
          for (final Editor editor : editors) {
            // Only this database editor is closed. invokeAndWait runs the close on the
            // event thread while this task waits.
            if (editor == DatabaseEditor.this) {
              final List<Editor> ttEditors = Arrays.asList(editor);
              try {
                SwingUtilities.invokeAndWait(new Runnable() {

                @Override
                public void run() {
                    EditorManager.getEditorManager().closeEditors(ttEditors);
                  }
                });
              } catch (InvocationTargetException|InterruptedException eX) {
                //nothing to do here.
              }
              break;
            }
          }
        }
        // A non-empty message means the try block failed, so the success runnable is skipped.
        if (!errorMessage.toString().isEmpty()) {
          if (!dbCreated) {
            Common.displayInfoMsg(Ide.getMainWindow(), errorMessage.toString(), Messages.getString("TimesTenGrid.dbNotCreatedTitle"));
          } else {
            Common.displayErrorMsg(Ide.getMainWindow(), errorMessage.toString());
          }
        }else{
          run.run();
        }
        return null;
      }

    };

    // The task can be neither cancelled nor paused.
    raptorTask.setCancellable(false);
    raptorTask.setPausable(false);
    raptorTask.setMessage(MessageFormat.format(Messages.getString("TimesTenGrid.updateDBInfoTask"), currentDB.getName()));
    RaptorTaskManager.getInstance().addTask(raptorTask);

  }

  /**
   * Fills the three tabs; attributes come from the latest model or the current model, depending on
   * the version being shown. It must run on the event thread.
   */
  private void updateSubComponents(boolean viewTabs ){
    List attb = currentGrid.getShowingVersion() == GridObject.ModelVersion.LATEST ?
        currentGrid.getDatabase(context.getNode().getShortLabel()).getDBDef().getAttributes() :
          currentGrid.getGridCurrentModel().getDatabase(context.getNode().getShortLabel()).getDBDef().getAttributes();
    _summaryPanel.update(currentDB, viewTabs);
    _attributePanel.update(attb);
    _topologyPanel.updateDraw();
  }
  /**
   * Final tab refresh: the topology gets the database's map and a preferred size computed from its
   * k-safety and replica-set count, and invokeAndWait blocks the task until the tabs are drawn.
   */
  private void viewTabs(){
    currentDB = currentGrid.getDatabase(context.getNode().getShortLabel());
    this._topologyPanel.setDistributionMap(currentDB.getDistributionMap(), "");
    Dimension read = _topologyPanel.getReadOnlyDrawingSize(currentDB.getDistributionMap().getKSafety(), currentDB.getDistributionMap().getReplicaSets().length);
    this._topologyPanel.setPreferredSize(read);
    if (SwingUtilities.isEventDispatchThread()) {
      updateSubComponents(true);
    } else {
      try {
        SwingUtilities.invokeAndWait((Runnable) () -> updateSubComponents(true));
      } catch (InvocationTargetException | InterruptedException ex) {
        logger.log(Level.INFO, ex.getMessage());
      }
    }
  }
  /**
   * Same map update as viewTabs but without resizing, and it queues the tab refresh without
   * waiting, so the background task keeps going.
   */
  private void asyncUpdate(boolean viewTabs) {
    currentDB = currentGrid.getDatabase(context.getNode().getShortLabel());
    this._topologyPanel.setDistributionMap(currentDB.getDistributionMap(), "");
    if (SwingUtilities.isEventDispatchThread()) {
      updateSubComponents(viewTabs);
    } else {
      SwingUtilities.invokeLater((Runnable) () -> {
        updateSubComponents(viewTabs);
      });
    }
  }
}
