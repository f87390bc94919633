package oracle.dbtools.migration.workbench.core.ui;

import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * The workbench's Truncate Repository: asks which of the repositories known to the settings to
 * empty, then runs its purge script. Shown when made.
 */
public class ClearRepositoryDialog {

    public ClearRepositoryDialog() {
        String title = MigrationAddinArb.getString("TRUNCATE_REPOSITORY_TITLE");
        String name = CreateRepositoryDialog.choose(title, MigrationAddin.getMigrationConfig().getRepositories());
        if (name != null) {
            try {
                if (RepositoryManager.purgeRepository(Connections.getInstance().getConnection(name))) {
                    MessageDialog.information(Ide.getMainWindow(), MigrationAddinArb.getString("REPO_PURGED"), title, null);
                }
            } catch (Exception e) {
                MessageDialog.error(Ide.getMainWindow(), e.getMessage(), title, null);
            }
        }
    }
}
