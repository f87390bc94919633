/*
 * Lists, in id order, the views of one schema whose LANGUAGE is null or not OracleSQL, narrowed by
 * the MD_VIEWS filter when that filter has a condition; the query runs in the constructor.
 */
package oracle.dbtools.migration.generate;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.PersistableMasterChildren;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;

/** The views of a schema whose query was not translated (its language is not OracleSQL), narrowed by the MD_VIEWS filter. */
public class UntranslatedViewsIterator extends PersistableMasterChildren<MdView> {
    public UntranslatedViewsIterator(PersistenceManager pm, DBObjectId id, MigrationObjectFilterList filters) throws PersistenceException {
        super(MdView.class, pm);
        String sql = "SELECT ID FROM MD_VIEWS WHERE SCHEMA_ID_FK = ? AND (LANGUAGE IS NULL OR LANGUAGE <> 'OracleSQL')";
        if (filters != null) {
            MigrationObjectFilter filter = filters.getFilterForType("MD_VIEWS");
            // A null filter list, a missing MD_VIEWS filter or a filter without a condition all
            // leave the query unnarrowed; otherwise the condition is joined with AND before ORDER
            // BY is added at the end.
            if (filter != null && filter.toWhereConditionForMigrationRepository() != null) {
                sql += " AND " + filter.toWhereConditionForMigrationRepository();
            }
        }
        query(sql + " ORDER BY ID", id.getId());
    }
}
