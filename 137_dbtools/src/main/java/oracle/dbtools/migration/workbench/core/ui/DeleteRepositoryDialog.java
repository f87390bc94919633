package oracle.dbtools.migration.workbench.core.ui;

import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * The workbench's Drop Repository: asks which of the repositories known to the settings to remove
 * (closed first when it is the open one), then runs its removal script. Shown when made.
 */
public class DeleteRepositoryDialog {

    public DeleteRepositoryDialog() {
        String title = MigrationAddinArb.getString("REPOSITORY_DROP_TITLE");
        String name = CreateRepositoryDialog.choose(title, MigrationAddin.getMigrationConfig().getRepositories());
        if (name != null) {
            if (name.equals(MigrationAddin.getRepositoryConnectionName())) {
                MigrationAddin.disconnectRepository();
            }
            if (RepositoryManager.removeRepository(name)) {
                MessageDialog.information(Ide.getMainWindow(), MigrationAddinArb.getString("REPOSITORY_REMOVED"), title, null);
            }
        }
    }
}
