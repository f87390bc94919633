/*
 * Lists the ids of the triggers on the tables of one schema, ordered by id, optionally narrowed by
 * the MD_TRIGGERS filter's condition.
 */
package oracle.dbtools.metadata.persistence;

import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;

/** The triggers on the tables of a schema, narrowed by the MD_TRIGGERS filter. */
public class SchemaTableTriggersIterator extends PersistableMasterChildren<MdTrigger> {
    public SchemaTableTriggersIterator(PersistenceManager pm, DBObjectId schemaId, MigrationObjectFilterList filters) throws PersistenceException {
        super(MdTrigger.class, pm);
        // The subquery ties a trigger to a table of the schema, whose id is the one parameter.
        String sql = "SELECT ID FROM MD_TRIGGERS WHERE TRIGGER_ON_FLAG = 'T' AND TABLE_OR_VIEW_ID_FK IN (SELECT ID FROM MD_TABLES WHERE SCHEMA_ID_FK = ?)";
        if (filters != null) {
            MigrationObjectFilter filter = filters.getFilterForType("MD_TRIGGERS");
            // The filter's condition is added only when the filter gives one.
            if (filter != null && filter.toWhereConditionForMigrationRepository() != null) {
                sql += " AND " + filter.toWhereConditionForMigrationRepository();
            }
        }
        // ORDER BY is appended after the filter, so the condition stays inside the WHERE clause.
        query(sql + " ORDER BY ID", schemaId.getId());
    }
}
