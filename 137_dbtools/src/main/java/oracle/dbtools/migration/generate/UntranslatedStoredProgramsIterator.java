/*
 * Lists, in id order, the stored programs of one schema that are not in a package and whose
 * LANGUAGE is null or not OracleSQL. The list is narrowed by the MD_STORED_PROGRAMS filter when
 * that filter has a condition, and the query is built and run in the constructor.
 */
package oracle.dbtools.migration.generate;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.PersistableMasterChildren;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;

/** The stored programs of a schema (outside packages) whose code was not translated (its language is not OracleSQL), narrowed by the MD_STORED_PROGRAMS filter. */
public class UntranslatedStoredProgramsIterator extends PersistableMasterChildren<MdStoredProgram> {
    public UntranslatedStoredProgramsIterator(PersistenceManager pm, DBObjectId id, MigrationObjectFilterList filters) throws PersistenceException {
        super(MdStoredProgram.class, pm);
        // LANGUAGE IS NULL is tested on its own because a null LANGUAGE makes LANGUAGE <>
        // 'OracleSQL' unknown, which would drop the row. The parentheses keep the OR from escaping
        // the other conditions and the appended filter.
        String sql = "SELECT ID FROM MD_STORED_PROGRAMS WHERE SCHEMA_ID_FK = ? AND PACKAGE_ID_FK IS NULL AND (LANGUAGE IS NULL OR LANGUAGE <> 'OracleSQL')";
        if (filters != null) {
            MigrationObjectFilter filter = filters.getFilterForType("MD_STORED_PROGRAMS");
            if (filter != null && filter.toWhereConditionForMigrationRepository() != null) {
                sql += " AND " + filter.toWhereConditionForMigrationRepository();
            }
        }
        query(sql + " ORDER BY ID", id.getId());
    }
}
