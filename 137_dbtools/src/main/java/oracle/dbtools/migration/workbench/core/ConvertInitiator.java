/*
 * Starts the conversion of a captured model from the navigator. It resolves the plug-in recorded
 * for the model's source connection and makes sure the project has a data type map. It then builds
 * a ConverterWorker from the plug-in's converter, that map and filters made from the current
 * context, wraps the worker in a ConvertRunnerTask with a progress listener and a refresh
 * callback, and queues it with the background task manager. Errors raised while setting this up
 * are caught and written to both the migration log and the Java logger.
 */
package oracle.dbtools.migration.workbench.core;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.convert.ConverterWorker;
import oracle.dbtools.migration.convert.SupportedDataTypesMap;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.persistence.MigrDatatypeTransformMap;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorManager;
import oracle.dbtools.migration.workbench.core.ui.ConvertDailogTaskUI;
import oracle.dbtools.migration.workbench.core.ui.ConvertRunnerTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Menu action that converts the selected captured model (of the selected navigator element) as a
 * background task, with the data type map of its project, and reads the element again when the
 * conversion is done.
 */
public class ConvertInitiator extends AbstractMenuAction {
    @Override
    public void launch() {
        // Prefers the object the action was given; otherwise it falls back to the first element of
        // the context's selection.
        DBObject affectedObject = getDBObject() != null ? getDBObject() : new DBObject(getContext().getSelection()[0]);
        MdConnection sourceConn = MigrationUtils.getConnforDBObject(affectedObject);
        try {
            String pluginName = MigrationUtils.getPluginIdForConnection(sourceConn);
            // An empty plug-in id is treated like an unknown plug-in, with no lookup.
            MigrationPlugin plugin = pluginName.equals("") ? null : MigrationAddin.findPlugin(pluginName); //$NON-NLS-1$
            // Without a plug-in there is no converter or supported type map, so the user gets an
            // error with its help topic and nothing is queued.
            if (plugin == null) {
                MessageDialog.error(Ide.getMainWindow(), MigrationAddinArb.getString("MSG_CANNOT_CONVERT"), //$NON-NLS-1$
                        MigrationAddinArb.getString("TITLE_CANNOT_CONVERT"), "help_migr_no_plugin_saved"); //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
            // The map must be resolved first because the worker takes its key. Null means the
            // failure is already logged, so launch stops without a dialog.
            DBObjectId mapID = getMapId(MigrationAddin.getPersistenceManager(), sourceConn.getKey(), sourceConn.getProjectId(),
                    plugin.getSupportedDataTypesMap());
            if (mapID == null) {
                return;
            }
            ConverterWorker worker = new ConverterWorker(MigrationAddin.getPersistenceManager(), sourceConn.getKey(),
                    plugin.getConverter(), mapID, MigrationFilterUtil.generateFilters(getContext()));
            ConvertRunnerTask task = new ConvertRunnerTask(worker, plugin.getPlatformMask(), sourceConn.getName());
            // Attached before the task is queued, so the listener is in place before the worker
            // can run.
            worker.addEventListener(new ConvertDailogTaskUI(task.getDescriptor()));
            attachPostProcessCallback(task, affectedObject);
            RaptorTaskManager.getInstance().addTask(task);
        } catch (Exception e) {
            // A null exception message falls back to an unknown-error key, so the log entry still
            // has a text.
            MigrationLogUtil.logThrowable(e.getMessage() == null ? "MigrationLog.UNKNOWN_ERROR" : e.getMessage(), //$NON-NLS-1$
                    Messages.getString("ConvertInitiator.5"), e); //$NON-NLS-1$
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * The project's data type map: the one stored, else the plug-in's default map (the first
     * supported target of each source type), stored now; null (the failure logged) when neither
     * can be had.
     */
    protected DBObjectId getMapId(PersistenceManager pm, DBObjectId connectionId, DBObjectId projectId, SupportedDataTypesMap dataMap) {
        try {
            MigrDatatypeTransformMap map = ConvertUtils.getMapForProjectId(pm, projectId);
            if (map != null) {
                return map.getKey();
            }
            // Only reached when the project has no map yet. The stored map is named Default, so
            // later calls for the project find it instead.
            return ConvertUtils.persistMap(pm, projectId, "Default", ConvertUtils.getDefaultMapFromSupportedMap(dataMap)); //$NON-NLS-1$
        } catch (PersistenceException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
            return null;
        }
    }

    /** Reads the object's navigator element again once the task is done. */
    protected void attachPostProcessCallback(RaptorTask<?> task, final DBObject affectedObject) {
        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            @Override
            public void taskFinished(RaptorTaskEvent event) {
                // Re-reads the element captured when launch ran, so the navigator picks up what
                // the conversion wrote.
                MigrationProjectNavigatorManager.getInstance().refreshElement(affectedObject.getElement());
            }
        });
    }
}
