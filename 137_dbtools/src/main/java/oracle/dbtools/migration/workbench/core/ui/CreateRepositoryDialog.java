package oracle.dbtools.migration.workbench.core.ui;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * The workbench's Create Repository: asks for the Oracle connection the migration repository is
 * made in, then makes it there with its script (or takes the one there) and makes it the default
 * repository. Shown when made.
 */
public class CreateRepositoryDialog {

    public CreateRepositoryDialog() {
        String name = choose(MigrationAddinArb.getString("REPOSITORY_CREATE_TITLE"),
                Connections.getInstance().getConnNames(new String[] { "oraJDBC" }));
        if (name != null) {
            boolean built = RepositoryManager.findOrCreateRepositoryTables(name);
            MessageDialog.information(Ide.getMainWindow(),
                    MigrationAddinArb.getString(built ? "REPOSITORY_BUILT" : "REPOSITORY_FAILED_TO_BUILD"),
                    MigrationAddinArb.getString("REPOSITORY_CREATE_TITLE"), null);
        }
    }

    /** The connection chosen among names, or null when there is none or the user cancels. */
    static String choose(String title, String[] names) {
        if (names == null || names.length == 0) {
            MessageDialog.information(Ide.getMainWindow(), MigrationAddinArb.getString("NO_REPOSITORY_CONNECTION"), title, null);
            return null;
        }
        SingleDropdownDialog dialog = new SingleDropdownDialog(Ide.getMainWindow(), title,
                MigrationAddinArb.getString("REPOSITORY_CONNECTION"), null, names);
        return dialog.runDialog() ? (String) dialog.getSelectedItem() : null;
    }
}
