package oracle.dbtools.unit_test;

/**
 * Told when a unit test repository is opened (and holds a current repository) or closed.
 */
public interface UtRepositoryStateListener {
    void repositoryOpened(String name);

    void repositoryClosed();
}
