/*
 * Lists, in id order, the MD_GROUPS rows that MD_GROUP_MEMBERS records as members of the given
 * group, with the MD_GROUPS filter's condition added when there is one. The whole query is built
 * and run in the constructor, so the object holds its rows from the start.
 */
package oracle.dbtools.migration.generate;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdGroup;
import oracle.dbtools.metadata.persistence.PersistableMasterChildren;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;

/** The groups that are members of a group (the roles granted to a role), narrowed by the MD_GROUPS filter. */
public class GroupsFromGroupIterator extends PersistableMasterChildren<MdGroup> {
    public GroupsFromGroupIterator(PersistenceManager pm, DBObjectId id, MigrationObjectFilterList filters) throws PersistenceException {
        super(MdGroup.class, pm);
        String sql = "SELECT ID FROM MD_GROUPS WHERE ID IN (SELECT GROUP_MEMBER_ID_FK FROM MD_GROUP_MEMBERS WHERE GROUP_ID_FK = ?)";
        if (filters != null) {
            MigrationObjectFilter filter = filters.getFilterForType("MD_GROUPS");
            // A filter with a null condition adds nothing; otherwise the condition is joined with
            // AND before ORDER BY is added, so it can only drop groups.
            if (filter != null && filter.toWhereConditionForMigrationRepository() != null) {
                sql += " AND " + filter.toWhereConditionForMigrationRepository();
            }
        }
        query(sql + " ORDER BY ID", id.getId());
    }
}
