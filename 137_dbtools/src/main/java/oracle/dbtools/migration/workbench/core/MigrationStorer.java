package oracle.dbtools.migration.workbench.core;

import java.sql.SQLException;

import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;

/** Stores what a capture reads into the migration repository. */
public interface MigrationStorer {
    /** Stores the object; returns the object as stored (with its key). */
    PersistableObject storeObject(PersistableObject object) throws PersistenceException;

    PersistenceManager getPersistenceManager();

    PersistenceUtility getPersistenceUtility();

    void commit() throws SQLException;

    void rollback() throws SQLException;
}
