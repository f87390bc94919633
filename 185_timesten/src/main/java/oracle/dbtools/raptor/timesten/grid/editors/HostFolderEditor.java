/*
 * Editor for the grid's hosts folder, with one tab that draws the host topology. init binds the
 * editor to the grid that the navigator root node marks as current, and updateContent redraws from
 * that grid's host topology. A refresh command runs a background task that diffs the grid's
 * current model into the grid and then redraws. Any JSON error from that work is shown in a
 * dialog.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import javax.json.JsonException;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.topology.TopologyPanel;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.help.HelpInfo;

public class HostFolderEditor extends TTBaseEditor {
    private TopologyPanel _topologyPanel;

    public HostFolderEditor () {
        super ();
        init ();
    }

    @Override
    protected void init () {
        super.init ();
        if (!initialized) {
            // The grid is picked once, when the tabs are built. A later change of the navigator's
            // current grid does not rebind this editor.
            currentGrid = TTGridRootNode.getInstance ().getGrid (
                    TTGridRootNode.getInstance ().getCurrentGrid ());
            // The panel starts with the topology as it is now. updateContent and refresh hand it a
            // new one before each redraw.
            _topologyPanel = new TopologyPanel (currentGrid.getHostTopology (), true);
            _tabbedPane.addTab (Messages.getString ("TimesTenGrid.dsgAssign"), _topologyPanel);
            helpInfo = new HelpInfo (TimesTenHelpID.HOST_FOLDER_EDITOR.toString ());
            initialized = true;
        }
    }

    @Override
    public void updateContent () {
        _topologyPanel.setTopology (currentGrid.getHostTopology ());
        _topologyPanel.updateDraw ();
    }

    @Override
    public boolean handleEvent (IdeAction action, Context context) {
        // The base class sees the action first, but its result is ignored. This method returns
        // true only for the refresh command.
        super.handleEvent (action, context);
        if (action.getCommandId () == REFRESH_ID) {
            refreshInfo ();
            return true;
        }
        return false;
    }

    private void refreshInfo() {
        RaptorTask<Void> task = new RaptorTask<Void> (Messages.getString ("TimesTenGrid.timesTenGrid"),
                true, IRaptorTaskRunMode.IDE_STATUSBAR ) {
            // Holds the error text for this one run. Each refresh makes a new task.
            StringBuilder errorMessage = new StringBuilder ("");
            @Override
            protected Void doWork () throws TaskException {
                try {
                    // The redraw happens only after the diff returns. If the diff throws a
                    // JsonException, the drawing stays as it was and the message is shown.
                    currentGrid.getGridCurrentModel ().diff (currentGrid);
                    _topologyPanel.setTopology (currentGrid.getHostTopology ());
                    _topologyPanel.updateDraw ();
                } catch (JsonException e) {
                    errorMessage.append (e.getMessage ());
                    Common.displayErrorMsg (Ide.getMainWindow (), errorMessage.toString ());
                }
                return null;
            }
        };
        // The task can be neither cancelled nor paused once queued.
        task.setCancellable (false);
        task.setPausable (false);
        task.setMessage (Messages.getString ("TimesTenGrid.refreshingGrid"));
        RaptorTaskManager.getInstance ().addTask(task);
    }
}
