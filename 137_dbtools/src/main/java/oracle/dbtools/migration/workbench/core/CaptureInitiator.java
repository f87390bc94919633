/*
 * Runs as a menu action that starts an online capture of the database behind the navigator
 * selection. launch finds the plugin for the selected object's connection, builds object filters
 * from the IDE context and chooses a storer. The storer is incremental when setArgs received
 * "INCREMENTAL", otherwise basic. An OnlineCaptureWorker is wrapped in a CaptureRunnerTask and
 * handed to the background task manager, with a CaptureDialogTaskUI as the task's only view. In
 * incremental mode getTargetConnection picks the existing model connection to capture into, and
 * asks the user when several match. A missing repository connection is reported in a dialog; other
 * failures are only logged.
 */
package oracle.dbtools.migration.workbench.core;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.capture.CaptureWorker;
import oracle.dbtools.migration.capture.OnlineCaptureWorker;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.navigator.CapturedDatabases;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.migration.workbench.core.ui.CaptureDialogTaskUI;
import oracle.dbtools.migration.workbench.core.ui.CaptureRunnerTask;
import oracle.dbtools.migration.workbench.core.ui.SingleDropdownDialog;
import oracle.dbtools.migration.workbench.core.util.IncrementalMigrationStorer;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskUI;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskViewer;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.impl.CatalogFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.impl.SchemaFolder;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.model.Element;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

public class CaptureInitiator extends AbstractMenuAction {
    /**
     * False by default, and only setArgs sets it; once true it stays true for this action
     * instance.
     */
    private boolean m_incremental;

    public CaptureInitiator() {
    }

    public void launch() {
        DBObject dbObj = null;
        dbObj = getDBObject();
        MigrationPlugin plugin = getMigrationPlugin(dbObj);
        // With no plugin for the connection the action ends silently.
        if (plugin == null)
            return;
        CaptureWorker worker = null;
        Context cont = getContext();

        MigrationObjectFilterList filters = MigrationFilterUtil.generateFilters(cont);

        try {
            // The provider comes from the plugin for the source connection, and its capturer is
            // later bound to the storer.
            ThirdPartyDbProvider provider = plugin.getProvider(dbObj.getConnection());

            PersistenceManager pm = MigrationAddin.getPersistenceManager();

            // With no repository connection there is nowhere to store the capture, so an error
            // dialog with a help topic is shown and nothing is started.
            if (pm == null) {
                MessageDialog.error(Ide.getMainWindow(),
                        MigrationAddinArb.getString("MSG_CANNOT_CAPTURE"),
                        MigrationAddinArb.getString("TITLE_CANNOT_CAPTURE"),
                        "help_must_connect_before_capture");
                return;
            }

            MdConnection targetConnection = null;
            BasicMigrationStorer bms;

            if (m_incremental) {
                targetConnection = getTargetConnection(cont);

                // Null means there was no matching model, the user cancelled, or the lookup
                // failed. The capture is then dropped without a message.
                if (targetConnection == null)
                    return;

                // The incremental storer is tied to the chosen model connection rather than
                // creating a fresh model.
                bms = new IncrementalMigrationStorer(pm, targetConnection);
            }
            else {
                bms = new BasicMigrationStorer(pm);
            }

            worker = new OnlineCaptureWorker(provider.getCapturer(bms),
                    plugin.getPlatformName(), plugin.getClass().getName(), filters);

            // Only the incremental path has a target, so a basic capture never calls
            // setTargetConnection.
            if (targetConnection != null) {
                worker.setTargetConnection(targetConnection);
            }

            CaptureRunnerTask task =
                    new CaptureRunnerTask(worker, plugin.getPlatformMask(),
                            dbObj.getConnectionName());

            // Declared final so the anonymous viewer below can return this same UI.
            final CaptureDialogTaskUI migrationTaskUI =
                        new CaptureDialogTaskUI(task.getDescriptor());

            // The UI is registered as a listener before the task is queued, so it receives the
            // worker's events from the start.
            worker.addActionListener(migrationTaskUI);
            // The single viewer returns the same dialog UI for any descriptor; createTaskUI simply
            // delegates to getTaskUI. Its add, remove, cancel and pause callbacks do nothing.
            RaptorTaskManager.getInstance().addTask(task,
                                                        Collections.singletonList(new ITaskViewer() {
                                                            public void addTaskUI(ITaskUI taskUI) {
                                                            }

                                                            public ITaskUI getTaskUI(RaptorTaskDescriptor downloadTaskDescriptor) {
                                                                return migrationTaskUI;
                                                            }

                                                            public ITaskUI createTaskUI(RaptorTaskDescriptor downloadTaskDescriptor) {
                                                                return getTaskUI(downloadTaskDescriptor);
                                                            }

                                                            public void taskCancelRequested(RaptorTaskDescriptor downloadTaskDescriptor) {
                                                            }

                                                            public void taskPauseRequested(RaptorTaskDescriptor downloadTaskDescriptor) {
                                                            }

                                                            public void removeTaskUI(ITaskUI taskUI) {
                                                            }
                                                        }));
        } catch (MigrationPluginException mEx) {
            // Plugin errors and all other exceptions are handled alike: they are logged through
            // MigrationLogUtil under different message keys, then logged at WARNING with the first
            // stack frame as the message.
            MigrationLogUtil.logThrowable(mEx.getMessage(), Messages.getString("CaptureInitiator.1"), mEx);
            Logger
                    .getLogger(getClass().getName())
                    .log(Level.WARNING, mEx.getStackTrace()[0].toString(), mEx);
        } catch (Exception ex) {
            MigrationLogUtil.logThrowable(ex.getMessage(), Messages.getString("CaptureInitiator.2"), ex);
            Logger
                    .getLogger(getClass().getName())
                    .log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
        }
    }

    /**
     * Determine the target connection from the selected connection
     * Based on the connection, generate a list of all model connections 
     * for the same database
     * @param cont
     * @return a model connection if one is selected, null otherwise 
     */
    private MdConnection getTargetConnection(Context cont) { 
        Element e = cont.getElement();
        Element[] elems = cont.getSelection();
        String conName = null;

        // With an empty selection conName stays null. A selected element that is not one of the
        // four navigator types checked below ends the method with null.
        if(elems.length > 0){
            e = elems[0];
            if (e instanceof CatalogFolder) {
                conName = DBURLFormatHelper.getConnectionName(((CatalogFolder)e).getURL());
            } else if (e instanceof SchemaFolder) {
                conName = DBURLFormatHelper.getConnectionName(((SchemaFolder)e).getURL());
            } else if (e instanceof ObjectFolder) {
                conName = DBURLFormatHelper.getConnectionName(((ObjectFolder)e).getURL());
            } else if (e instanceof ObjectNode) {
                conName = DBURLFormatHelper.getConnectionName(((ObjectNode)e).getURL());
            } else
                return null;        
        }
//Find URL for current connection
        Connection conn = null;
        try {
            try {
                // A DBException from the named lookup is only logged. The code then falls back to
                // the action's own DBObject connection.
                conn = oracle.dbtools.raptor.utils.Connections.getInstance().getConnection(conName);
            }catch (DBException e2) {
                Logger
                .getLogger(getClass().getName())
                .log(Level.WARNING, e2.getStackTrace()[0].toString(), e2);
            }
            if(conn == null){
                conn = this.getDBObject().getConnection();
            }
            // The JDBC URL of the chosen connection is the key used to find captured models of the
            // same database.
            String url = conn.getMetaData().getURL();
            //Find all dest models connected to the URL
        
            MigrationConnectionNode [] nodes = CapturedDatabases.getInstance().findMatchingConnections(url);
            // No match returns null and one match is used without a prompt. Two or more open a
            // dropdown dialog for the user to choose.
            if(nodes.length == 0)
                return null;
            if (nodes.length == 1)
                return nodes[0].getMdConnection();
            //Let user choose
            SingleDropdownDialog radioDialog = new SingleDropdownDialog(Ide.getMainWindow(),                                            
                                                                     MigrationAddinArb.getString("IncrementalCapture_DIALOGTITLE"),                                            
                                                                     MigrationAddinArb.getString("IncrementalCapture_LABEL"),
                                                                     MigrationAddinArb.getString("IncrementalCapture_BUTTON"),  nodes);
            radioDialog.setHelpId("f1_choosetargetmodel");   
            // runDialog returning false, as on cancel, gives null.
            if(radioDialog.runDialog()){
                return ((MigrationConnectionNode)radioDialog.getSelectedItem()).getMdConnection();
            }
            else return null;
        } catch (SQLException sqlEx) {
            // A SQLException while reading metadata is logged and yields null, which makes launch
            // return.
            Logger
            .getLogger(getClass().getName())
            .log(Level.WARNING, sqlEx.getStackTrace()[0].toString(), sqlEx);
            return null;
        }
        
    }

    protected MigrationPlugin getMigrationPlugin(DBObject dbObj) {
        // The plugin is chosen from the selected object's connection. launch stops when there is
        // none.
        Connection conn = dbObj.getConnection();
        return (MigrationAddin.getPluginForConnection(conn));
    }

    public void setArgs(String arg) {
        // Only the exact, case-sensitive string "INCREMENTAL" sets the flag. Any other value, or
        // null, leaves it unchanged.
        if (arg != null && arg.equals("INCREMENTAL")) {
            m_incremental = true;
        }
    }
}
