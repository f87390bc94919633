/*
 * Lists, in id order, the MD_SCHEMAS rows reached from a group in two steps: the group's
 * MD_GROUP_MEMBERS rows give user ids, and those MD_USERS rows give schema ids. The MD_SCHEMAS
 * filter's condition is added when there is one, and the query runs in the constructor.
 */
package oracle.dbtools.migration.generate;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.PersistableMasterChildren;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;

/** The schemas of the users that are members of a group (the schemas a role is granted to), narrowed by the MD_SCHEMAS filter. */
public class SchemasFromGroupIterator extends PersistableMasterChildren<MdSchema> {
    public SchemasFromGroupIterator(PersistenceManager pm, DBObjectId id, MigrationObjectFilterList filters) throws PersistenceException {
        super(MdSchema.class, pm);
        // A schema whose users appear in several member rows is listed once, because the outer
        // query selects from MD_SCHEMAS and IN only tests membership.
        String sql = "SELECT ID FROM MD_SCHEMAS WHERE ID IN (SELECT SCHEMA_ID_FK FROM MD_USERS WHERE ID IN (SELECT USER_ID_FK FROM MD_GROUP_MEMBERS WHERE GROUP_ID_FK = ?))";
        if (filters != null) {
            MigrationObjectFilter filter = filters.getFilterForType("MD_SCHEMAS");
            if (filter != null && filter.toWhereConditionForMigrationRepository() != null) {
                sql += " AND " + filter.toWhereConditionForMigrationRepository();
            }
        }
        query(sql + " ORDER BY ID", id.getId());
    }
}
