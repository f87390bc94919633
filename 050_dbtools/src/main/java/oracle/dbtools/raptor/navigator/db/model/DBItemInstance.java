package oracle.dbtools.raptor.navigator.db.model;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.navigator.model.AbortException;

import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

/**
 * One item of the navigator's database model (a schema, a folder, an object) by its properties
 * ({@code ConnectionName}, {@code CATALOG}, {@code SCHEMA}, {@code TYPE}, {@code NAME}, ...) and
 * what shows it (its descriptor).
 */
public class DBItemInstance {
    private final Map<String, Object> m_properties = new HashMap<String, Object>();
    private DatabaseItem m_descriptor;

    protected DBItemInstance(Map<String, ?> properties) {
        m_properties.putAll(properties);
    }

    public synchronized Object getProperty(String name) {
        return m_properties.get(name);
    }

    public synchronized void setProperty(String name, Object value) {
        m_properties.put(name, value);
    }

    public synchronized java.util.Set<String> getPropertyKeys() {
        return new java.util.HashSet<String>(m_properties.keySet());
    }

    /** The connection of the item (its {@code ConnectionName}). */
    protected Connection getItemConnection() throws SQLException {
        try {
            return Connections.getInstance().getConnection((String) getProperty("ConnectionName")); //$NON-NLS-1$
        } catch (DBException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    /** A child's properties: this item's, and the child's name under the key given. */
    protected Map<String, Object> childProperties(String key, String name) {
        Map<String, Object> p = new HashMap<String, Object>();
        for (String k : getPropertyKeys()) {
            p.put(k, getProperty(k));
        }
        p.put(key, name);
        return p;
    }

    /**
     * The children a navigator definition's query lists: each takes this item's properties and
     * its row's columns (by label); each {@code :NAME} of the query is this item's property NAME.
     */
    public List<Map<String, Object>> queryChildren(String query) throws SQLException, AbortException {
        List<Object> binds = new ArrayList<Object>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(":(\\w+)").matcher(query); //$NON-NLS-1$
        StringBuffer sql = new StringBuffer();
        while (m.find()) {
            binds.add(getProperty(m.group(1)));
            m.appendReplacement(sql, "?"); //$NON-NLS-1$
        }
        m.appendTail(sql);
        Connections conns = Connections.getInstance();
        Connection conn = getItemConnection();
        List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
        if (!conns.lockForScreen(conn)) {
            throw new SQLException("The connection is busy"); //$NON-NLS-1$
        }
        try (PreparedStatement ps = conn.prepareStatement(sql.toString())) {
            for (int i = 0; i < binds.size(); i++) {
                ps.setObject(i + 1, binds.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new AbortException();
                    }
                    Map<String, Object> p = childProperties(rs.getMetaData().getColumnLabel(1), null);
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        p.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
                    }
                    children.add(p);
                }
            }
        } finally {
            conns.unlock(conn);
        }
        return children;
    }

    public DatabaseItem getDescriptor() {
        return m_descriptor;
    }

    protected void setDescriptor(DatabaseItem descriptor) {
        m_descriptor = descriptor;
    }
}
