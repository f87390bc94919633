package oracle.dbtools.migration.workbench.core.ui;

import java.io.File;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import oracle.dbtools.metadata.persistence.DerivativesIterator;
import oracle.dbtools.metadata.persistence.MdDerivative;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.navigator.ConvertedDatabases;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * The workbench's Generate Oracle Scripts: a converted model of the open repository and a
 * directory; the model's objects are generated as scripts there in a background task (the
 * migration's offline generation step).
 */
public class OfflineOracleGenerationDialog {

    public void launch() {
        String title = MigrationAddinArb.getString("GENERATERUNNER_TITLE");
        ConvertedDatabases converted = ConvertedDatabases.getInstance();
        MigrationConnectionNode[] models = converted == null ? null : converted.getMigrationConnectionNodes();
        if (models == null || models.length == 0) {
            MessageDialog.information(Ide.getMainWindow(), MigrationAddinArb.getString("NO_CONVERTED_MODEL"), title, null);
            return;
        }
        java.util.List<String> labels = new java.util.ArrayList<String>(); // the models by their names (a node shows none of its own)
        for (MigrationConnectionNode m : models) {
            labels.add(m.getShortLabel());
        }
        SingleDropdownDialog choice = new SingleDropdownDialog(Ide.getMainWindow(), title,
                MigrationAddinArb.getString("DATAMOVE_CONVERTED_MODEL"), null, labels.toArray());
        if (!choice.runDialog()) {
            return;
        }
        URLFileChooser chooser = new URLFileChooser();
        chooser.clearChooseableURLFilters();
        chooser.setSelectionScope(JFileChooser.DIRECTORIES_ONLY);
        chooser.setSelectionMode(0);
        if (chooser.showOpenDialog(Ide.getMainWindow(), MigrationAddinArb.getString("MIGRATION_OFFLINE_CHOOSE_DIR")) != JFileChooser.APPROVE_OPTION
                || chooser.getSelectedURL() == null) {
            return;
        }
        try {
            MdConnection model = models[labels.indexOf(choice.getSelectedItem())].getMdConnection();
            Properties params = new Properties();
            params.put(FullMigrateTask.PARAM_CONV_CONVCONN, model);
            // the captured model it was made from (MD_DERIVATIVES): the scripts take its name, generation sets its status
            DerivativesIterator made = new DerivativesIterator(MigrationAddin.getPersistenceManager(), model.getKey(), null);
            try {
                while (made.hasNext() && !params.containsKey(FullMigrateTask.PARAM_CONV_CATPCONN)) {
                    MdDerivative derivative = made.next();
                    if (derivative.getDerivedId().getId() == model.getKey().getId()) {
                        params.put(FullMigrateTask.PARAM_CONV_CATPCONN, MdConnection.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), derivative.getSrcId()));
                    }
                }
            } finally {
                made.close();
            }
            params.put(FullMigrateTask.PARAM_PROJ, MdProject.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), model.getProjectId()));
            params.setProperty(FullMigrateTask.PARAM_GEN_MODE, FullMigrateTask.CAPTURE_MODE_OFFLINE);
            // the folder's path, not its URL's escaped one (a folder "a b" was written as a new folder "a%20b")
            params.setProperty(FullMigrateTask.PARAM_GEN_SCRIPTDIR, new File(oracle.ide.net.URLFileSystem.getPlatformPathName(chooser.getSelectedURL())).getAbsolutePath());
            params.put(FullMigrateTask.PARAM_GEN_DROP_ENABLED, Boolean.FALSE);
            FullMigrateTask task = new FullMigrateTask(FullMigrateTask.ACTN_GENERATE, params);
            // a failed generation is said, as the migration wizard's Finish says a failed step
            task.getDescriptor().addListener(new RaptorTaskAdapter() {
                @Override
                public void taskFailed(RaptorTaskEvent event) {
                    final String message = String.valueOf(event.getThrowable() == null ? null : event.getThrowable().getMessage());
                    SwingUtilities.invokeLater(() -> MessageDialog.error(Ide.getMainWindow(), message, title, null));
                }
            });
            RaptorTaskManager.getInstance().addTask(task);
        } catch (Exception e) {
            MessageDialog.error(Ide.getMainWindow(), e.getMessage(), title, null);
        }
    }
}
