/*
 * Prepares the query that lists child row ids for one parent, sorted by DETAIL_ORDER, and binds
 * the parent id. A filter registered under the child table name adds its condition. For example,
 * table T and column C give SELECT ID FROM T WHERE C = ? ORDER BY DETAIL_ORDER ASC, and a
 * condition X turns this into WHERE C = ? AND X ORDER BY DETAIL_ORDER ASC.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.SQLException;
import java.text.MessageFormat;

import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;

public class IndexDetailPersistableMasterChildren extends PersistableMasterChildren {

	private static final String GET_IDS_QUERY = "SELECT ID FROM {0} WHERE {1} = ?  ORDER BY DETAIL_ORDER ASC";

	public IndexDetailPersistableMasterChildren(Class childClass,
			String parentReferenceIdColumnName,
			DBObjectId parentReferenceId,
			PersistenceManager persistenceManager, MigrationObjectFilterList filterList) throws PersistenceException {
		super(childClass, parentReferenceIdColumnName, parentReferenceId, persistenceManager, filterList);
		
		String className = getTableName();
		String sql = MessageFormat.format(GET_IDS_QUERY, getTableName(), parentReferenceIdColumnName);
		if (filterList != null) {
			MigrationObjectFilter filter = filterList.getFilterForType(className);
			if (filter != null) {
				String whereClause = filter.toWhereConditionForMigrationRepository();
				if (whereClause != null) {
					// lastIndexOf locates the ORDER BY clause, so the condition goes after the
					// parent column test and before the sort.
					int orderByPos = sql.lastIndexOf(" ORDER BY");
					sql = sql.substring(0, orderByPos) + " AND " + whereClause + sql.substring(orderByPos);
				}
				else {
					// A filter that exists but yields no condition raises an error instead of
					// running the query unfiltered.
					throw new IllegalStateException("Error creating where condition");
				}
			}
		}

		
		try {
			this.m_myPreparedStatement = persistenceManager.getPreparedStatement(sql);
			this.m_myPreparedStatement.setLong(1, parentReferenceId.getId());
		} catch (SQLException e) {
			throw new PersistenceException(e);
		}
		
	}

}
