/*
 * Runs a one-parameter query against a repository MGV_ view and hands back each row as a typed
 * record. The constructor only prepares the statement. The first hasNext or next runs it, copies
 * every row into a map keyed by upper-case column name, and releases the result set. After that,
 * next builds a record of the given class by reflection and gives it one map. close empties the
 * buffer, so later hasNext calls return false.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * The rows of a query of one of the repository's MGV_ views, its one parameter set to an id; each
 * row is given as a record of the view (a MgvRec subclass). The rows are read when iteration
 * starts.
 */
public class MgvIterator<T extends MgvRec> implements CloseableIterator<T> {
    private final Class<T> m_recordClass;
    private final PreparedStatement m_statement;
    private final PersistenceManager m_pm;
    private final long m_id;
    private Iterator<Map<String, Object>> m_rows;

    public MgvIterator(Class<T> recordClass, String sql, DBObjectId id, PersistenceManager pm) throws PersistenceException {
        m_recordClass = recordClass;
        m_pm = pm;
        // The id is unwrapped now, so a null id fails here rather than when the query runs.
        m_id = id.getId();
        try {
            m_statement = pm.getPreparedStatement(sql);
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    private Iterator<Map<String, Object>> rows() {
        if (m_rows == null) {
            ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            ResultSet rs = null;
            // the statement is shared by the threads that read the repository (see PersistableObject.retrieve)
            synchronized (m_pm) {
                try {
                    m_statement.setLong(1, m_id);
                    rs = m_statement.executeQuery();
                    ResultSetMetaData md = rs.getMetaData();
                    while (rs.next()) {
                        Map<String, Object> row = new HashMap<String, Object>();
                        for (int i = 1; i <= md.getColumnCount(); i++) {
                            // Upper-casing the keys lets MgvRec getters look up names such as
                            // CATALOG_ID whatever case the driver reports. If two columns differ
                            // only in case, the later one overwrites the earlier in the map.
                            row.put(md.getColumnName(i).toUpperCase(), rs.getObject(i));
                        }
                        rows.add(row);
                    }
                } catch (SQLException e) {
                    // Iterator methods cannot throw checked exceptions, so SQL failures surface as
                    // IllegalStateException.
                    throw new IllegalStateException(e.getMessage(), e);
                } finally {
                    CloseableResultSet.close(null, rs);
                }
            }
            m_rows = rows.iterator();
        }
        return m_rows;
    }

    public boolean hasNext() {
        return rows().hasNext();
    }

    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        try {
            java.lang.reflect.Constructor<T> c = m_recordClass.getDeclaredConstructor();
            // Lets the reflective call reach a constructor that is not public.
            c.setAccessible(true);
            T rec = c.newInstance();
            rec.m_row = rows().next();
            return rec;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    public void close() {
        // Because m_rows is no longer null after this, closing before iteration starts means the
        // query never runs.
        m_rows = java.util.Collections.<Map<String, Object>>emptyList().iterator();
    }
}
