package oracle.dbtools.migration.capture;

import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

/** Reads the objects of a source database, by kind, into the repository's captured model. */
public interface Capturer {
    /** Captures the objects of one kind (an MD_ table name) in the context's catalog, schema or table. */
    void captureObjects(String objectType, CaptureContext context, MigrationObjectFilter filter) throws PersistenceException, CaptureException;

    /** The name of the captured model. */
    String getModelName() throws CaptureException;

    /** Where the source is (a JDBC URL, a file). */
    String getSourceURL() throws CaptureException;

    /** What stores the captured objects. */
    MigrationStorer getStorer();
}
