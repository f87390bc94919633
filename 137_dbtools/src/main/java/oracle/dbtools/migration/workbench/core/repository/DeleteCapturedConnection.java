/*
 * Menu action that removes a captured model after the user confirms. It deletes the selected
 * node's MdConnection through the add-in's persistence manager and commits. It then refreshes the
 * node's parent element in the project navigator.
 */
package oracle.dbtools.migration.workbench.core.repository;

import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorManager;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Deletes the captured model of the selected navigator node from the repository, once the user
 * confirms, and reads the project's nodes again.
 */
public class DeleteCapturedConnection extends AbstractMenuAction {
    @Override
    public void launch() {
        // Assumes the selected element is a MigrationConnectionNode; any other element makes this
        // cast throw.
        MigrationConnectionNode node = (MigrationConnectionNode) getDBObject().getElement();
        if (!MessageDialog.confirm(Ide.getMainWindow(), "Delete the captured model " + node.getShortLabel() + "?", //$NON-NLS-1$ //$NON-NLS-2$
                "Delete Captured Model", null)) { //$NON-NLS-1$
            // Declining the confirmation changes nothing.
            return;
        }
        try {
            node.getMdConnection().delete(MigrationAddin.getPersistenceManager());
            MigrationAddin.getPersistenceManager().commit();
        } catch (PersistenceException | java.sql.SQLException e) {
            // On a failed delete or commit, the error is shown and the refresh is skipped.
            MessageDialog.error(Ide.getMainWindow(), e.getLocalizedMessage(), "Delete Captured Model", null); //$NON-NLS-1$
            return;
        }
        // Refreshing the parent re-reads its children, so the deleted model's node drops out of
        // the tree.
        MigrationProjectNavigatorManager.getInstance().refreshElement(node.getParentElement());
    }
}
