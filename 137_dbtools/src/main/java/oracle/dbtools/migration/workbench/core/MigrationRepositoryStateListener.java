package oracle.dbtools.migration.workbench.core;

/** Told when the migration repository is opened on a connection, and when it is closed. */
public interface MigrationRepositoryStateListener {
    void repositoryOpened(String connectionName);

    void repositoryClosed();
}
