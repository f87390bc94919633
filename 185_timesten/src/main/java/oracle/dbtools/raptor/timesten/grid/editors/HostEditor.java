/*
 * Editor for a single grid host, with summary, installations and instances tabs that all show the
 * same HostObject. updateContent looks up the host currently chosen in the navigator root node,
 * sets the editor's node label to that host's name and passes the host to the three panels. A
 * refresh command starts a background task that resynchronises the grid model. On success the host
 * is fetched again by name and the panels are refilled. On failure the error is logged and shown,
 * and this editor is closed.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Iterator;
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
import oracle.dbtools.raptor.timesten.grid.navigator.AbstractNode;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.help.HelpInfo;

public class HostEditor extends TTBaseEditor implements Controller {
    private HostSummaryPanel _summaryPanel;
    private HostInstancesPanel _instancesPanel;
    private HostInstallationsPanel _installationsPanel;
    /**
     * The host shown now. updateContent sets it, and each successful refresh replaces it. Its name
     * is the key used to find the host again in a new model.
     */
    private HostObject currentHost = null;
    private Logger logger = Logger.getLogger (this.getClass ().getName ());

    public HostEditor () {
        super ();
        init ();
    }

    /**
     * The tabs are built only once, guarded by the inherited initialized flag, so a repeated call
     * adds no duplicate tabs. The tab order is summary, installations, instances.
     */
    @Override
    protected void init () {
        super.init ();
        if (!initialized) {
            _summaryPanel = new HostSummaryPanel ();
            _instancesPanel = new HostInstancesPanel ();
            _installationsPanel = new HostInstallationsPanel ();
            _tabbedPane.addTab (Messages.getString ("TimesTenGrid.summary"), _summaryPanel);
            _tabbedPane.addTab (Messages.getString ("TimesTenGrid.installations"), _installationsPanel);
            _tabbedPane.addTab (Messages.getString ("TimesTenGrid.instances"), _instancesPanel);
            helpInfo = new HelpInfo (TimesTenHelpID.HOST_EDITOR.toString ());
            initialized = true;
        }
    }

    @Override
    public void updateContent () {
        // The host name comes from the navigator root node's current selection, so a current host
        // must be set there before this runs.
        currentHost = currentGrid.getHost (TTGridRootNode.getInstance ().getCurrentHost ());
        ((AbstractNode)context.getNode ()).setShortLabel (currentHost.getName());
        _summaryPanel.updateHostInfo (currentHost);
        _instancesPanel.updateHostInfo (currentHost);
        _installationsPanel.updateHostInfo (currentHost);
    }

    @Override
    public boolean handleEvent (IdeAction action, Context context) {
        // Only the refresh command is handled, and it returns true. Every other action returns
        // false.
        if (action.getCommandId () == REFRESH_ID) {
            refreshInfo ();
            return true;
        }
        return false;
    }

    /**
     * Runs in the background with no cancel or pause. A failed sync, or a host missing from the
     * new model, closes this editor.
     */
    private void refreshInfo () {
        RaptorTask<Void> task = new RaptorTask<Void> (
            Messages.getString ("TimesTenGrid.timesTenGrid"), true,
                IRaptorTaskRunMode.IDE_STATUSBAR) {
            // Collects the error text for one run. Each refresh builds a new task, so the buffer
            // always starts empty.
            StringBuilder errorMessage = new StringBuilder ("");

            @Override
            protected Void doWork () throws TaskException {
                try {
                    // First syncs with the grid, then merges the new model for this host only. A
                    // false result means the host no longer exists in the grid. It is turned into
                    // a GridCommandException so it takes the same error path as a command or JSON
                    // failure.
                    JsonObject newModel = currentGrid.getSynchronizedWithModel (true);
                    if (!currentGrid.updateHostModel (newModel, currentHost.getName ()) ) {
                        throw new GridCommandException (Messages.getString ("TimesTenGrid.hostNotExistent"));
                    }
                } catch( GridCommandException | JsonException e ) {
                    errorMessage.append(e.getMessage ());
                    // Looks for this editor among the open editors by identity and closes it on
                    // the event thread. When running elsewhere it waits for the close to finish.
                    // Only the first match is closed, then the loop stops.
                    Iterator<Editor> itr = EditorManager.getEditorManager().getAllEditors().iterator();
                    while(itr.hasNext()){
                        Editor editor = itr.next();
                        if ( editor == HostEditor.this ) {
                            final List<Editor> editors = Arrays.asList(new Editor[] { editor });
                            if (!SwingUtilities.isEventDispatchThread ()) {
                                try {
                                    SwingUtilities.invokeAndWait (() -> EditorManager.getEditorManager ().closeEditors (editors));
                                } catch (InvocationTargetException | InterruptedException e1) {
                                    logger.log (Level.SEVERE, e1.getMessage ());
                                }
                            } else {
                                EditorManager.getEditorManager().closeEditors(editors);
                            }
                            break;
                        }
                    }
                }

                // An empty buffer means both the sync and the host update succeeded.
                if (!errorMessage.toString ().isEmpty ()) {
                    logger.log (Level.SEVERE, errorMessage.toString ());
                    Common.displayErrorMsg (Ide.getMainWindow (), errorMessage.toString ());
                } else {
                    // Reads the host again by name so the panels get the object the grid now
                    // holds. Each panel moves its own table update onto the event thread.
                    currentHost = currentGrid.getHost (currentHost.getName ());
                    _summaryPanel.updateHostInfo (currentHost);
                    _instancesPanel.updateHostInfo (currentHost);
                    _installationsPanel.updateHostInfo (currentHost);
                }
                return null;
            }
        };
        // The task can be neither cancelled nor paused, so once it is queued the model update runs
        // to its end.
        task.setCancellable (false);
        task.setPausable (false);
        // The progress text names the host. It reads currentHost here, so updateContent must have
        // run before a refresh.
        task.setMessage (MessageFormat.format (
            Messages.getString ("TimesTenGrid.updateHostInfoTask"),
            this.currentHost.getName ()));
        RaptorTaskManager.getInstance ().addTask (task);
    }

}
