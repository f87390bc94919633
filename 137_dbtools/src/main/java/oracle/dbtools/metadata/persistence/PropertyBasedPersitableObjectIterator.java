/*
 * Runs one query in the constructor to find the objects of a connection that carry an additional
 * property with any of the given keys, as distinct (id, table) pairs ordered by id. The pairs are
 * kept in a list and the result set is closed before iteration begins. Each object is loaded only
 * when next reaches it, through PersistenceUtility, by its id and its REF_TYPE.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The objects of a model that carry an additional property with one of the given keys, whatever
 * their table (the property's REF_TYPE). A query that fails throws IllegalStateException, as the
 * iteration does.
 */
public class PropertyBasedPersitableObjectIterator<T extends PersistableObject> implements CloseableIterator<T> {
    private final PersistenceManager m_pm;
    private final Iterator<Object[]> m_refs;

    public PropertyBasedPersitableObjectIterator(String[] keys, PersistenceManager pm, DBObjectId connectionId) {
        m_pm = pm;
        // Builds one placeholder per key, e.g. three keys give "?, ?, ?" for the IN list.
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            marks.append(i == 0 ? "?" : ", ?");
        }
        ArrayList<Object[]> refs = new ArrayList<Object[]>();
        ResultSet rs = null;
        try {
            PreparedStatement ps = pm.getPreparedStatement("SELECT DISTINCT REF_ID_FK, REF_TYPE FROM MD_ADDITIONAL_PROPERTIES WHERE CONNECTION_ID_FK = ? AND PROP_KEY IN ("
                    + marks + ") ORDER BY REF_ID_FK");
            // Parameter 1 is the connection, so the keys are bound from index 2 on.
            ps.setLong(1, connectionId.getId());
            for (int i = 0; i < keys.length; i++) {
                ps.setString(i + 2, keys[i]);
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                refs.add(new Object[] { new DBObjectId(rs.getLong(1)), rs.getString(2) });
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            CloseableResultSet.close(null, rs);
        }
        m_refs = refs.iterator();
    }

    public boolean hasNext() {
        return m_refs.hasNext();
    }

    @SuppressWarnings("unchecked")
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object[] ref = m_refs.next();
        try {
            // REF_TYPE is the object's MD_ table, which tells the loader which kind of object to
            // build for the id.
            return (T) PersistenceUtility.getInstance(m_pm).loadPersistableObject((DBObjectId) ref[0], (String) ref[1]);
        } catch (PersistenceException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } catch (NoSuchObjectException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * Only skips the remaining pairs: nothing is held open after the constructor.
     */
    public void close() {
        while (m_refs.hasNext()) {
            m_refs.next();
        }
    }
}
