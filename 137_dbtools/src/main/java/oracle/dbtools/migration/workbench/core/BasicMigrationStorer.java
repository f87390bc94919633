/*
 * Implements MigrationStorer over the one persistence manager given at construction. Each stored
 * object is saved through that manager, and commit and rollback act on the same manager's
 * connection, so stores and their transaction share one state.
 */
package oracle.dbtools.migration.workbench.core;

import java.sql.SQLException;

import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;

/** Stores each captured object as a new (or updated) row of the repository the persistence manager writes to. */
public class BasicMigrationStorer implements MigrationStorer {
    private final PersistenceManager m_persistenceManager;

    public BasicMigrationStorer(PersistenceManager persistenceManager) {
        m_persistenceManager = persistenceManager;
    }

    public PersistableObject storeObject(PersistableObject object) throws PersistenceException {
        // The same instance is returned after the save, so the caller's reference stays the stored
        // object.
        object.save(m_persistenceManager);
        return object;
    }

    public PersistenceManager getPersistenceManager() {
        return m_persistenceManager;
    }

    public PersistenceUtility getPersistenceUtility() {
        // Looked up from the manager on each call rather than kept in a field.
        return PersistenceUtility.getInstance(m_persistenceManager);
    }

    public void commit() throws SQLException {
        m_persistenceManager.commit();
    }

    public void rollback() throws SQLException {
        // With auto-commit on, each save is already committed and there is nothing to roll back,
        // so the rollback is only attempted on a manual-commit connection.
        if (!m_persistenceManager.getConn().getAutoCommit()) {
            m_persistenceManager.rollback();
        }
    }
}
