/*
 * Lists, in id order, the triggers on the tables and views of one schema whose LANGUAGE is null or
 * not OracleSQL. The list is narrowed by the MD_TRIGGERS filter when that filter has a condition,
 * and the query runs in the constructor.
 */
package oracle.dbtools.migration.generate;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.PersistableMasterChildren;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;

/** The triggers on the tables and views of a schema whose code was not translated (its language is not OracleSQL), narrowed by the MD_TRIGGERS filter. */
public class UntranslatedTriggersIterator extends PersistableMasterChildren<MdTrigger> {
    public UntranslatedTriggersIterator(PersistenceManager pm, DBObjectId id, MigrationObjectFilterList filters) throws PersistenceException {
        super(MdTrigger.class, pm);
        // The UNION merges the ids of the schema's tables and views into one set, so a trigger
        // matches whichever kind of object it is on.
        String sql = "SELECT ID FROM MD_TRIGGERS WHERE TABLE_OR_VIEW_ID_FK IN (SELECT ID FROM MD_TABLES WHERE SCHEMA_ID_FK = ? UNION SELECT ID FROM MD_VIEWS WHERE SCHEMA_ID_FK = ?) AND (LANGUAGE IS NULL OR LANGUAGE <> 'OracleSQL')";
        if (filters != null) {
            MigrationObjectFilter filter = filters.getFilterForType("MD_TRIGGERS");
            if (filter != null && filter.toWhereConditionForMigrationRepository() != null) {
                sql += " AND " + filter.toWhereConditionForMigrationRepository();
            }
        }
        // The schema id is passed twice because the statement has two placeholders, one for the
        // MD_TABLES branch and one for the MD_VIEWS branch of the UNION.
        query(sql + " ORDER BY ID", id.getId(), id.getId());
    }
}
