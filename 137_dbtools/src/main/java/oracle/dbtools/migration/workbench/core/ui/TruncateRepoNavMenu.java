/*
 * Menu action that purges the migration repository of the connection chosen in the navigator. It
 * reads only the first selected element and takes the connection name from a DatabaseNode's
 * ConnectionName property or from a DatabaseConnection's qualified name. It then hands the named
 * connection to RepositoryManager.purgeRepository.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.util.logging.Level;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.model.Element;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

public class TruncateRepoNavMenu extends AbstractMenuAction {
    public TruncateRepoNavMenu() {
        super();
    }

    @Override
    public void launch() {
        String connName = null;
        Element[] elements = this.getContext().getSelection();
        try {
            if (elements[0] instanceof DatabaseNode) {
                DatabaseNode node = (DatabaseNode) elements[0];
                connName = (String) node.getProperty("ConnectionName");
            } else if (elements[0] instanceof DatabaseConnection) {
                DatabaseConnection conn = (DatabaseConnection) elements[0];
                connName = conn.getQualifiedConnectionName();
            }

            // A false result shows an information box, and a DBException is only logged.
            if (!RepositoryManager.purgeRepository(Connections.getInstance().getConnection(connName))) {
                MessageDialog.information(Ide.getMainWindow(), MigrationAddinArb.getString("REPO_PURGE_ERROR"), null,
                        null);
            }
        } catch (DBException e) {
            java.util.logging.Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
                    e.getStackTrace()[0].toString(), e);
        }
    }
}
