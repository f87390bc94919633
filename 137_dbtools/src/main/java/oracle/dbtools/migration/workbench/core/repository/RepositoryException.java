package oracle.dbtools.migration.workbench.core.repository;

/** The repository's scripts could not be found or read. */
public class RepositoryException extends Exception {
    public RepositoryException() {
    }
}
