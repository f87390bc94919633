package oracle.dbtools.metadata.persistence;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilterList;

/**
 * The objects of one kind (the child class's table) that belong to a parent: the rows whose
 * parent column holds the parent's id, narrowed by the filter registered for the table. The ids
 * are read when iteration starts (the statement is shared through the persistence manager's
 * cache); each object is loaded as it is reached.
 */
public class PersistableMasterChildren<T extends PersistableObject> implements CloseableIterator<T> {
    private static final String GET_IDS_QUERY = "SELECT ID FROM %s WHERE %s = ?";

    /** The query of the ids; its first parameter is set to the parent id. */
    protected PreparedStatement m_myPreparedStatement;
    private final Class<T> m_childClass;
    private final PersistenceManager m_pm;
    private final String m_tableName;
    private Iterator<Long> m_ids;
    private Object[] m_params = {};

    @SuppressWarnings("unchecked")
    public PersistableMasterChildren(Class childClass, String parentReferenceIdColumnName, DBObjectId parentReferenceId,
            PersistenceManager persistenceManager, MigrationObjectFilterList filterList) throws PersistenceException {
        this(childClass, persistenceManager);
        String sql = String.format(GET_IDS_QUERY, m_tableName, parentReferenceIdColumnName.trim());
        if (filterList != null) {
            MigrationObjectFilter filter = filterList.getFilterForType(m_tableName);
            if (filter != null) {
                String where = filter.toWhereConditionForMigrationRepository();
                if (where != null) {
                    sql += " AND " + where;
                }
            }
        }
        query(sql + " ORDER BY ID", parentReferenceId.getId());
    }

    /** For the iterators that give their own query of ids (see query). */
    protected PersistableMasterChildren(Class<T> childClass, PersistenceManager persistenceManager) {
        m_childClass = childClass;
        m_pm = persistenceManager;
        m_tableName = PersistableObject.newInstance(childClass).getRepositoryTable();
    }

    /** Prepares the query of ids with its parameters (numbers or text), set as it runs. */
    protected void query(String sql, Object... params) throws PersistenceException {
        try {
            m_myPreparedStatement = m_pm.getPreparedStatement(sql);
            m_params = params;
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    protected String getTableName() {
        return m_tableName;
    }

    protected PersistenceManager getPersistenceManager() {
        return m_pm;
    }

    private Iterator<Long> ids() {
        if (m_ids == null) {
            ArrayList<Long> ids = new ArrayList<Long>();
            ResultSet rs = null;
            // the statement is shared by the threads that read the repository (see PersistableObject.retrieve)
            synchronized (m_pm) {
                try {
                    for (int i = 0; i < m_params.length; i++) {
                        if (m_params[i] instanceof Number) {
                            m_myPreparedStatement.setLong(i + 1, ((Number) m_params[i]).longValue());
                        } else {
                            m_myPreparedStatement.setString(i + 1, (String) m_params[i]);
                        }
                    }
                    rs = m_myPreparedStatement.executeQuery();
                    while (rs.next()) {
                        ids.add(Long.valueOf(rs.getLong(1)));
                    }
                } catch (SQLException e) {
                    throw new IllegalStateException(e.getMessage(), e);
                } finally {
                    CloseableResultSet.close(null, rs);
                }
            }
            m_ids = ids.iterator();
        }
        return m_ids;
    }

    public boolean hasNext() {
        return ids().hasNext();
    }

    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        try {
            return PersistableObject.retrieve(m_childClass, m_pm, new DBObjectId(ids().next().longValue()));
        } catch (PersistenceException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } catch (NoSuchObjectException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    public void close() {
        m_ids = java.util.Collections.<Long>emptyList().iterator();
    }
}
