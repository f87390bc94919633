/*
 * Lists the captured models of the open repository as navigator nodes. A lazily created singleton
 * registers itself for repository open and close events when it is built. It reads the models
 * through the utility of the add-in's current persistence manager and wraps each one in a
 * CapturedConnectionNode.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;

/**
 * The captured models of the open repository, a node each (one instance, told when the
 * repository opens and closes).
 */
public class CapturedDatabases extends MigrationRepositoryDatabases {
    private static CapturedDatabases s_instance;

    /**
     * Registering in the private constructor means the listener is added only once.
     */
    private CapturedDatabases() {
        MigrationAddin.addMigrationRepositoryStateListener(this);
    }

    /**
     * Synchronized so that concurrent first calls create one instance and register one listener.
     */
    public static synchronized CapturedDatabases getInstance() {
        if (s_instance == null) {
            s_instance = new CapturedDatabases();
        }
        return s_instance;
    }

    @Override
    public String getShortLabel() {
        return MigrationAddinArb.getString("CAPTURED"); //$NON-NLS-1$
    }

    @Override
    protected MigrationConnectionNode createMdConnectionNode(String shortLabel, String repositoryName, MdConnection mdConnection) {
        return new CapturedConnectionNode(shortLabel, repositoryName, mdConnection);
    }

    @Override
    public CloseableIterator getMdConnectionsIterator() throws PersistenceException {
        return getUtility().getAllCapturedConnections();
    }

    @Override
    protected PersistenceManager getPersistenceManager() {
        // Read from the add-in on every call, so it follows whichever repository is open now.
        return MigrationAddin.getPersistenceManager();
    }
}
