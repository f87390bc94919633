/*
 * Editor tab that shows one installation's name, location, source and release in a SummaryPanel.
 * updateContent finds the installation by the selected node's label on the root node's current
 * host and renders it. A refresh command instead runs a background task that resynchronizes the
 * grid model and updates that host, then looks both objects up again and renders them on the Swing
 * event thread. Failures along the refresh path are logged and shown in an error dialog, and the
 * displayed data is left as it was.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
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
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.InstallationObject;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.help.HelpInfo;

public class InstallationEditor extends TTBaseEditor implements Controller {
    private SummaryPanel        _summaryPanel;
    private HostObject          currentHost;
    private InstallationObject  currentInstallation;
    /**
     * Row labels shared by all editors of this kind; getValues fills positions 0 to 3 in this
     * order, so the two must change together.
     */
    static List<String>         INSTALLATION_SUMMARY = new ArrayList<String>();

    private static Logger logger = Logger.getLogger(InstallationEditor.class.getName());
    static {
        INSTALLATION_SUMMARY.add(Messages.getString("TimesTen.common.name"));
        INSTALLATION_SUMMARY.add(Messages.getString("TimesTenGrid.location"));
        INSTALLATION_SUMMARY.add(Messages.getString("TimesTenGrid.source"));
        INSTALLATION_SUMMARY.add(Messages.getString("TimesTenGrid.release"));
    }

    public InstallationEditor() {
        init();
    }

    protected void init() {
        super.init();

        if (!initialized) {
            _summaryPanel = new SummaryPanel();
            _tabbedPane.addTab(Messages.getString("TimesTenGrid.summary"), _summaryPanel); //$NON-NLS-1$
            helpInfo = new HelpInfo(TimesTenHelpID.INSTALLATION_EDITOR.toString());
            initialized = true;
        }

    }

    @Override
    public void updateContent() {
        currentHost = currentGrid.getHost(TTGridRootNode.getInstance().getCurrentHost());
        // The node's short label must equal an installation name on the current host, because
        // getValues dereferences the result.
        currentInstallation = currentHost.getInstallation(context.getNode().getShortLabel());
        updateContentHelper();
    }

    /**
     * Creates one empty slot per label and then overwrites slots 0 to 3; with more than four
     * labels, the extra slots stay empty.
     */
    public List<String> getValues() {
        List<String> values = new ArrayList<String>();
        int numAttributes = INSTALLATION_SUMMARY.size();
        for (int i = 0; i < numAttributes; i++) {
            values.add("");
        }
        values.set(0, currentInstallation.getName());
        values.set(1, currentInstallation.getLocation());
        values.set(2, currentInstallation.getSource());
        values.set(3, currentInstallation.getSourceRelease());

        return values;
    }

    private void updateContentHelper() {
        List<String> instAttributes = new ArrayList<String>(INSTALLATION_SUMMARY);
        List<String> values = getValues();
        context.setProperty("SummaryAttr", instAttributes);
        context.setProperty("SummaryVals", values);
        this._summaryPanel.loadContent(context);
    }

    private void refreshInfo() {
        // The task reports in the IDE status bar; doWork gathers any error text in errorMessage.
        RaptorTask task = new RaptorTask<Void>(Messages.getString("TimesTenGrid.timesTenGrid"), true, IRaptorTaskRunMode.IDE_STATUSBAR) {
            StringBuilder errorMessage = new StringBuilder("");

            @Override
            protected Void doWork() throws TaskException {
                Object event = null;
                try {
                    JsonObject answer =  currentGrid.getSynchronizedWithModel(true);
                    // A false result from updateHostModel becomes a GridCommandException, so it
                    // reaches the same catch and dialog as a command or JSON failure.
                    if (!currentGrid.updateHostModel(answer, currentHost.getName())) {
                        throw new GridCommandException(Messages.getString("TimesTenGrid.installNotExistent"));
                    }
                } catch (GridCommandException | JsonException e) {
                    errorMessage.append(e.getMessage());
                }

                // When any message was collected, the panel is left untouched and the message is
                // shown instead.
                if (!errorMessage.toString().isEmpty()) {
                    logger.log(Level.SEVERE, errorMessage.toString());
                    Common.displayErrorMsg(Ide.getMainWindow(), errorMessage.toString());
                } else {
                    try{
                        // The lookups and the panel update run on the event thread, and
                        // invokeAndWait holds the task until the redraw is done. The host and the
                        // installation are fetched again by name instead of reusing the held
                        // objects.
                        SwingUtilities.invokeAndWait(() ->{
                            currentHost = currentGrid.getHost(currentHost.getName());
                            currentInstallation = currentHost.getInstallation(currentInstallation.getName());
                            updateContentHelper();
                        });
                    }catch(InvocationTargetException | InterruptedException e){
                        logger.log(Level.SEVERE, "Exception while updating installation panels:" + e.getMessage());
                    }
                }
                return null;
            }
        };

        // Once added to the manager, the task can be neither cancelled nor paused.
        task.setCancellable(false);
        task.setPausable(false);
        task.setMessage(MessageFormat.format(Messages.getString("TimesTenGrid.updateInstallInfoTask"), context.getNode().getShortLabel()));
        RaptorTaskManager.getInstance().addTask(task);
    }

    public void setContext(Context context) {
        super.setContext(context);           
        // Also stores the context in this.context, which updateContent and refreshInfo read.
        this.context = context;
    }

    @Override
    public boolean handleEvent(IdeAction action, Context context) {
        // Only refresh is handled, asynchronously, and the method returns true before the task
        // finishes; every other command returns false without reaching the base class.
        if (action.getCommandId() == REFRESH_ID) {
            refreshInfo();
            return true;
        }
        return false;
    }
}
