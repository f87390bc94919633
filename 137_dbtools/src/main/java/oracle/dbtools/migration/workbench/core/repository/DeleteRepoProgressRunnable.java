/*
 * Drops the repository from the given connection as a progress step, passing itself to
 * RepositoryRegistry.dropRepository as the progress runnable.
 */
package oracle.dbtools.migration.workbench.core.repository;

import java.sql.Connection;

import oracle.dbtools.metadata.createRepository.RepositoryRegistry;
import oracle.dbtools.migration.workbench.core.ui.AbstractMigrationProgressRunnable;

/** Drops the repository's objects from a connection's schema with a progress dialog. */
public class DeleteRepoProgressRunnable extends AbstractMigrationProgressRunnable {
    private final Connection m_connection;

    public DeleteRepoProgressRunnable(Connection connection) {
        m_connection = connection;
    }

    @Override
    protected Object doWork() throws Exception {
        // The result is boxed because getStatus counts only Boolean.TRUE as success.
        return Boolean.valueOf(RepositoryRegistry.dropRepository(m_connection, this));
    }
}
