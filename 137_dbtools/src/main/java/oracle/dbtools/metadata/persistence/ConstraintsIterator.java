/*
 * Collects the IDs of a model's constraints by building one SQL query and passing it, with its
 * bound values, to the inherited query method, which the superclass turns into MdConstraint
 * objects.
 */
package oracle.dbtools.metadata.persistence;

import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;

/** The constraints of the tables of a model, of one type (e.g. CHECK) or all, narrowed by the MD_CONSTRAINTS filter. */
public class ConstraintsIterator extends PersistableMasterChildren<MdConstraint> {
    public ConstraintsIterator(PersistenceManager pm, DBObjectId connectionId, String constraintType, MigrationObjectFilterList filters)
            throws PersistenceException {
        super(MdConstraint.class, pm);
        String sql = "SELECT ID FROM MD_CONSTRAINTS WHERE TABLE_ID_FK IN (SELECT TABLE_ID FROM MGV_ALL_TABLES WHERE CONNECTION_ID = ?)";
        if (filters != null) {
            MigrationObjectFilter filter = filters.getFilterForType("MD_CONSTRAINTS");
            // A filter with no condition text adds nothing, and any condition text is appended to
            // the SQL as it stands, unlike the ID and type, which are bound.
            if (filter != null && filter.toWhereConditionForMigrationRepository() != null) {
                sql += " AND " + filter.toWhereConditionForMigrationRepository();
            }
        }
        // A null type adds no type condition, so constraints of every type are listed.
        if (constraintType != null) {
            query(sql + " AND CONSTRAINT_TYPE = ? ORDER BY ID", connectionId.getId(), constraintType);
        } else {
            query(sql + " ORDER BY ID", connectionId.getId());
        }
    }
}
