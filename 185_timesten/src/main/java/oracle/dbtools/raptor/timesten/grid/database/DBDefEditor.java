/*
 * Editor tab that shows the attributes of one database definition of the grid and reloads them on
 * request. updateContent picks the definition that matches the selected node's label and fills the
 * panel. The refresh command runs refreshInfo as a background task, which re-reads the grid model,
 * updates currentDBDef and then calls viewTabs. viewTabs moves the panel update onto the Swing
 * event thread, since the callback may be called from the task's thread.
 */
package oracle.dbtools.raptor.timesten.grid.database;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonArray;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.editors.TTBaseEditor;
import oracle.dbtools.raptor.timesten.grid.object.DBDefObject;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.help.HelpInfo;

public class DBDefEditor extends TTBaseEditor {

    private AttributesDefinitionPanel _attributePanel;
    /**
     * Set by updateContent; refreshInfo and viewTabs use it without a null check.
     */
    private DBDefObject currentDBDef = null;
    private static final Logger logger = Logger.getLogger(DBDefEditor.class.getName());

    public DBDefEditor() {
        init();
    }

    @Override
    protected void init() {
        super.init();

        // The initialized flag keeps the panel and tab from being added twice when init runs more
        // than once.
        if (!initialized){

            this._attributePanel = new AttributesDefinitionPanel(true, false, null, this.currentGrid);
            this._attributePanel.setAutoresizeTableOff();

            _tabbedPane.addTab(Messages.getString("TimesTenGrid.dbDef"), _attributePanel);

            helpInfo = new HelpInfo(TimesTenHelpID.DB_DEF_EDITOR.toString());

            initialized = true;

        }
    }

    @Override
    public void updateContent() {
        // The definition is looked up by the node's short label, so that label must equal the
        // definition name.
        currentDBDef = this.currentGrid.getDBDef(this.context.getNode().getShortLabel());
        viewTabs();
    }

    @Override
    public boolean handleEvent(final IdeAction action, final Context context) {
        // Only the refresh command is handled; returning false leaves any other action to other
        // handlers.
        if (action.getCommandId() == REFRESH_ID) {
            refreshInfo(() -> viewTabs());
            return true;
        }

        return false;
    }

    public void refreshInfo(final Runnable onSuccessUpdate) {

        RaptorTask task = new RaptorTask<Void>(Messages.getString("TimesTenGrid.timesTenGrid"), true, IRaptorTaskRunMode.IDE_STATUSBAR) {
            StringBuilder errorMessage = new StringBuilder("");

            @Override
            protected Void doWork() throws TaskException {

                JsonObject returnValue = null;
                try {
                    JsonArray daemonArray = null;
                    // The returned object must hold a "dbdefs" array. Entries without a name, or
                    // named TTGRIDADMIN, are passed over; the rest are compared with the current
                    // definition's name, ignoring case.
                    returnValue = currentGrid.getSynchronizedWithModel(true);
                    daemonArray = returnValue.getJsonArray("dbdefs");
                    boolean foundDefinition = false;
                    for (JsonObject currentObj : daemonArray.getValuesAs(JsonObject.class)) {
                        String name = currentObj.getString("name");
                        if (name == null || name.equalsIgnoreCase("TTGRIDADMIN"))
                            continue;
                        if (name.equalsIgnoreCase(currentDBDef.getName())) {
                            currentDBDef.setDBDefModel(currentObj);
                            foundDefinition = true;
                            break;
                        }
                    }

                    // A missing definition is only logged; the old model is kept and the panel is
                    // still refreshed below.
                    if(!foundDefinition){
                        logger.severe("Cannot find dbdef " + currentDBDef.getName());
                    }
                } catch (GridCommandException | JsonException e) {
                    errorMessage.append(e.getMessage());
                    logger.log(Level.SEVERE, errorMessage.toString());
                    Common.displayErrorMsg(Ide.getMainWindow(), errorMessage.toString());
                    return null;
                }

                onSuccessUpdate.run();

                return null;
            }
        };

        // The task can be neither cancelled nor paused, so once started it runs to the end.
        task.setCancellable(false);
        task.setPausable(false);
        task.setMessage(MessageFormat.format(Messages.getString("TimesTenGrid.updateDBInfoTask"), this.currentDBDef.getName()));

        RaptorTaskManager.getInstance().addTask(task);
    }

    private void viewTabs() {

        // invokeAndWait blocks the calling thread until the panel has been updated. An
        // interruption, or an exception thrown by the update, is only logged.
        if (SwingUtilities.isEventDispatchThread()) {
            _attributePanel.update(currentDBDef.getAttributes());
        }
        else {
            try {
                SwingUtilities.invokeAndWait(() -> _attributePanel.update(currentDBDef.getAttributes()));
            } catch (InvocationTargetException | InterruptedException e) {
                logger.log(Level.INFO, e.getMessage());
            }
        }

    }
}
