package oracle.dbtools.metadata.persistence;

import oracle.dbtools.migration.persistence.Migrlog;

/** The migration log messages of the models of a project, oldest first. */
public class MigrLogIterator<T extends Migrlog> extends PersistableMasterChildren<Migrlog> {
    public MigrLogIterator(PersistenceManager pm, DBObjectId projectId) throws PersistenceException {
        super(Migrlog.class, pm);
        query("SELECT ID FROM MIGRLOG WHERE CONNECTION_ID_FK IN (SELECT ID FROM MD_CONNECTIONS WHERE PROJECT_ID_FK = ?) ORDER BY LOG_DATE, ID",
                projectId.getId());
    }
}
