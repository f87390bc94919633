package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.util.Collection;

import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.model.AsynchronousNavigatorTreeNode;
import oracle.dbtools.raptor.navigator.model.NavigatorQueryTask;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.NodeEvent;
import oracle.ide.model.NodeListener;

/**
 * The migration navigator's row of an element that reads its children itself
 * ({@link AsynchronousMigrationNavigatorTreeNodeChildLoader}): a background task on the repository's
 * connection reads them. The row reads them again each time its element is opened, as the
 * navigator's refresh closes and opens it (the repository opened, a project captured).
 */
public class AsynchronousMigrationNavigatorTreeNode extends AsynchronousNavigatorTreeNode {
    private NodeListener m_reopened;

    @Override
    public void loadChildren() {
        super.loadChildren();
        if (m_reopened == null && getElement() instanceof Node) {
            m_reopened = new NodeListener() {
                @Override
                public void nodeOpened(NodeEvent e) {
                    javax.swing.SwingUtilities.invokeLater(AsynchronousMigrationNavigatorTreeNode.this::reload);
                }
            };
            ((Node) getElement()).addNodeListener(m_reopened);
        }
    }

    @Override
    protected RaptorTask<Collection<Element>> getLoadingTask() {
        return new NavigatorQueryTask(getTaskName(getElement()), MigrationAddin.getRepositoryConnectionName(), true) {
            @Override
            protected Collection<Element> doWorkImpl() throws TaskException {
                // the repository's connection is read by one at a time (a migration, a disconnect)
                String repository = MigrationAddin.getRepositoryConnectionName();
                java.sql.Connection conn;
                try { // taken only while open, at once (closed since, by a Disconnect: locking it by name opened it again)
                    conn = Connections.getInstance().getConnection(repository, false);
                } catch (oracle.javatools.db.DBException e) {
                    throw new TaskException(e);
                }
                if (conn == null) {
                    return java.util.Collections.emptyList();
                }
                Connections.getInstance().lock(conn);
                try {
                    return ((AsynchronousMigrationNavigatorTreeNodeChildLoader) getElement()).loadChildren();
                } finally {
                    Connections.getInstance().unlock(conn);
                }
            }
        };
    }
}
