package oracle.dbtools.migration.workbench.core.navigator;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;

/**
 * The converted models of the open repository, a node each (one instance, told when the
 * repository opens and closes).
 */
public class ConvertedDatabases extends MigrationRepositoryDatabases {
    private static ConvertedDatabases s_instance;

    private ConvertedDatabases() {
        MigrationAddin.addMigrationRepositoryStateListener(this);
    }

    public static synchronized ConvertedDatabases getInstance() {
        if (s_instance == null) {
            s_instance = new ConvertedDatabases();
        }
        return s_instance;
    }

    @Override
    public String getShortLabel() {
        return MigrationAddinArb.getString("CONVERTED"); //$NON-NLS-1$
    }

    @Override
    protected MigrationConnectionNode createMdConnectionNode(String shortLabel, String repositoryName, MdConnection mdConnection) {
        return new ConvertedConnectionNode(shortLabel, repositoryName, mdConnection);
    }

    @Override
    public CloseableIterator getMdConnectionsIterator() throws PersistenceException {
        return getUtility().getAllConvertedConnections();
    }

    /**
     * The converted models the repository holds now, read anew (no navigator row keeps this container open and
     * up to date here: Generate Oracle Scripts... and Move Data... listed none).
     */
    @Override
    public MigrationConnectionNode[] getMigrationConnectionNodes() {
        repositoryClosed();
        ensureOpen();
        return super.getMigrationConnectionNodes();
    }

    @Override
    protected PersistenceManager getPersistenceManager() {
        return MigrationAddin.getPersistenceManager();
    }
}
