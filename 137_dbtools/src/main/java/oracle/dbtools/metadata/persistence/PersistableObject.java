package oracle.dbtools.metadata.persistence;

import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An object of the migration repository: one row of its MD_ table (getObjectType), kept as the
 * values of its columns. A new object gets its key from DBOBJECTID_SEQUENCE when it is first saved;
 * later saves update its row. Its additional properties are rows of MD_ADDITIONAL_PROPERTIES that
 * refer to it (REF_ID_FK).
 */
public abstract class PersistableObject {
    private DBObjectId m_key;
    private final Map<String, Object> m_values = new LinkedHashMap<String, Object>();
    private ArrayList<AdditionalProperty> m_properties;
    private boolean m_propertiesChanged;
    private boolean m_changed;

    protected PersistableObject() {
    }

    /** The repository table holding this kind of object, e.g. MD_TABLES. */
    public abstract String getObjectType();

    /** The repository table holding the object's row: its object type, unless the class says otherwise. */
    public String getRepositoryTable() {
        return getObjectType();
    }

    /** The column holding the object's name. */
    public abstract String getObjectNameFieldName();

    /** The column referring to the object's container, e.g. SCHEMA_ID_FK for a table. */
    public abstract String getContainerFieldName();

    public DBObjectId getKey() {
        return m_key;
    }

    public String getObjectName() {
        Object v = get(getObjectNameFieldName());
        return v == null ? null : v.toString();
    }

    /** The object's name (so that ${schema}, ${table}, ... of a capture query give the names). */
    @Override
    public String toString() {
        return getObjectName();
    }

    public DBObjectId getContainerId() {
        return getId(getContainerFieldName());
    }

    protected Object get(String column) {
        return column == null ? null : m_values.get(column);
    }

    protected void set(String column, Object value) {
        m_values.put(column, value);
        m_changed = true;
    }

    /** True when a value was set since the object was last saved or read. */
    public boolean isChanged() {
        return m_changed;
    }

    protected String getString(String column) {
        Object v = get(column);
        return v == null ? null : v.toString();
    }

    protected Integer getInteger(String column) {
        Object v = get(column);
        return v == null ? null : Integer.valueOf(((Number) v).intValue());
    }

    protected Long getLong(String column) {
        Object v = get(column);
        return v == null ? null : Long.valueOf(((Number) v).longValue());
    }

    protected DBObjectId getId(String column) {
        Long v = getLong(column);
        return v == null ? null : new DBObjectId(v.longValue());
    }

    protected void setId(String column, DBObjectId id) {
        set(column, id == null ? null : Long.valueOf(id.getId()));
    }

    protected ClobHelper getClob(String column) {
        Object v = get(column);
        return v == null ? null : new ClobHelper(v.toString());
    }

    protected void setClob(String column, ClobHelper text) {
        set(column, text == null ? null : text.toString());
    }

    public void setCreatedOn(Date date) {
        set("CREATED_ON", date == null ? null : new Timestamp(date.getTime()));
    }

    public void setCreatedBy(String user) {
        set("CREATED_BY", user);
    }

    public void setLastUpdatedOn(Date date) {
        set("LAST_UPDATED_ON", date == null ? null : new Timestamp(date.getTime()));
    }

    public void setComments(String comments) {
        set("COMMENTS", comments);
    }

    public String getComments() {
        return getString("COMMENTS");
    }

    /** Inserts the object's row, taking a new key, or updates it when the object has a key. */
    public void save(PersistenceManager pm) throws PersistenceException {
        try {
            if (m_key == null) {
                DBObjectId key = nextId(pm);
                if (get("CREATED_ON") == null) {
                    set("CREATED_ON", new Timestamp(System.currentTimeMillis()));
                }
                if (get("CREATED_BY") == null) {
                    set("CREATED_BY", System.getProperty("user.name"));
                }
                StringBuilder cols = new StringBuilder("ID");
                StringBuilder marks = new StringBuilder("?");
                ArrayList<Object> values = new ArrayList<Object>();
                values.add(Long.valueOf(key.getId()));
                for (Map.Entry<String, Object> e : m_values.entrySet()) {
                    if (e.getValue() != null && !"ID".equals(e.getKey())) {
                        cols.append(", ").append(e.getKey());
                        marks.append(", ?");
                        values.add(e.getValue());
                    }
                }
                execute(pm, "INSERT INTO " + getRepositoryTable() + " (" + cols + ") VALUES (" + marks + ")", values);
                m_key = key;
            } else {
                set("LAST_UPDATED_ON", new Timestamp(System.currentTimeMillis()));
                StringBuilder sets = new StringBuilder();
                ArrayList<Object> values = new ArrayList<Object>();
                for (Map.Entry<String, Object> e : m_values.entrySet()) {
                    if ("ID".equals(e.getKey())) {
                        continue;
                    }
                    sets.append(sets.length() == 0 ? "" : ", ").append(e.getKey());
                    if (e.getValue() == null) {
                        sets.append(" = NULL");
                    } else {
                        sets.append(" = ?");
                        values.add(e.getValue());
                    }
                }
                values.add(Long.valueOf(m_key.getId()));
                execute(pm, "UPDATE " + getRepositoryTable() + " SET " + sets + " WHERE ID = ?", values);
            }
            if (m_propertiesChanged) {
                ArrayList<Object> key = new ArrayList<Object>();
                key.add(Long.valueOf(m_key.getId()));
                execute(pm, "DELETE FROM MD_ADDITIONAL_PROPERTIES WHERE REF_ID_FK = ?", key);
                int order = 0;
                for (AdditionalProperty p : m_properties) {
                    MdAdditionalPropertie row = new MdAdditionalPropertie(new DBObjectId(p.getConnectionId()), m_key, getObjectType(), p.getKey());
                    row.setPropertyOrder(order++);
                    row.setValue(p.getValue());
                    row.save(pm);
                }
                m_propertiesChanged = false;
            }
            m_changed = false;
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Reads the object's row (and its additional properties) again. The manager's statements are
     * shared by every thread that reads the repository (the event thread, the navigator's loaders, a
     * migration's tasks): a statement's parameters, run and rows are one thread's at a time.
     */
    public void retrieve(PersistenceManager pm) throws PersistenceException, NoSuchObjectException {
        synchronized (pm) {
            retrieveRows(pm);
        }
    }

    private void retrieveRows(PersistenceManager pm) throws PersistenceException, NoSuchObjectException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = pm.getPreparedStatement("SELECT * FROM " + getRepositoryTable() + " WHERE ID = ?");
            ps.setLong(1, m_key.getId());
            rs = ps.executeQuery();
            if (!rs.next()) {
                throw new NoSuchObjectException(m_key, getObjectType());
            }
            read(rs);
            m_changed = false;
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } finally {
            CloseableResultSet.close(null, rs);
        }
        m_properties = null;
        try {
            ps = pm.getPreparedStatement("SELECT PROP_KEY, VALUE, CONNECTION_ID_FK FROM MD_ADDITIONAL_PROPERTIES WHERE REF_ID_FK = ? ORDER BY PROPERTY_ORDER");
            ps.setLong(1, m_key.getId());
            rs = ps.executeQuery();
            while (rs.next()) {
                if (m_properties == null) {
                    m_properties = new ArrayList<AdditionalProperty>();
                }
                m_properties.add(new AdditionalProperty(rs.getString(1), rs.getString(2), rs.getLong(3)));
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } finally {
            CloseableResultSet.close(null, rs);
        }
    }

    /** Deletes the object's row; the rows of the objects it contains go with it (ON DELETE CASCADE). */
    public void delete(PersistenceManager pm) throws PersistenceException {
        ArrayList<Object> values = new ArrayList<Object>();
        values.add(Long.valueOf(m_key.getId()));
        try {
            execute(pm, "DELETE FROM MD_ADDITIONAL_PROPERTIES WHERE REF_ID_FK = ?", values);
            execute(pm, "DELETE FROM " + getRepositoryTable() + " WHERE ID = ?", values);
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    public void addProperty(AdditionalProperty property, DBObjectId connectionId) {
        addProperty(property.getKey(), property.getValue(), connectionId);
    }

    public void addProperty(String key, String value, DBObjectId connectionId) {
        if (m_properties == null) {
            m_properties = new ArrayList<AdditionalProperty>();
        }
        m_properties.add(new AdditionalProperty(key, value, connectionId == null ? 0 : connectionId.getId()));
        m_propertiesChanged = true;
    }

    /** The value of the first additional property with this key, or null. */
    public String getProperty(String key) {
        if (m_properties != null) {
            for (AdditionalProperty p : m_properties) {
                if (p.getKey() != null && p.getKey().equals(key)) {
                    return p.getValue();
                }
            }
        }
        return null;
    }

    public ArrayList<AdditionalProperty> getAdditionalProperties() {
        return m_properties;
    }

    /** Loads the object of this class with this key; NoSuchObjectException when no row has it. */
    protected static <T extends PersistableObject> T retrieve(Class<T> type, PersistenceManager pm, DBObjectId id)
            throws PersistenceException, NoSuchObjectException {
        T o = newInstance(type);
        ((PersistableObject) o).m_key = id;
        o.retrieve(pm);
        return o;
    }

    /** The object of this class with this key, its row not read: a save updates the columns set since. */
    protected static <T extends PersistableObject> T existing(Class<T> type, DBObjectId id) {
        T o = newInstance(type);
        ((PersistableObject) o).m_key = id;
        return o;
    }

    static <T extends PersistableObject> T newInstance(Class<T> type) {
        try {
            java.lang.reflect.Constructor<T> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName(), e);
        }
    }

    private void read(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            String column = md.getColumnName(i).toUpperCase();
            if ("ID".equals(column)) {
                continue;
            }
            Object v;
            int type = md.getColumnType(i);
            if (type == Types.CLOB || type == Types.NCLOB || type == Types.LONGVARCHAR) {
                v = rs.getString(i);
            } else {
                v = rs.getObject(i);
                if (v instanceof Clob) {
                    v = rs.getString(i);
                }
            }
            m_values.put(column, v);
        }
    }

    private static DBObjectId nextId(PersistenceManager pm) throws SQLException {
        synchronized (pm) { // the statement is shared (see retrieve)
            ResultSet rs = pm.getPreparedStatement("SELECT DBOBJECTID_SEQUENCE.NEXTVAL FROM dual").executeQuery();
            try {
                rs.next();
                return new DBObjectId(rs.getLong(1));
            } finally {
                rs.close();
            }
        }
    }

    private static void execute(PersistenceManager pm, String sql, ArrayList<Object> values) throws SQLException {
        synchronized (pm) { // the statement is shared (see retrieve)
            PreparedStatement ps = pm.getPreparedStatement(sql);
            for (int i = 0; i < values.size(); i++) {
                Object v = values.get(i);
                if (v instanceof Number) {
                    ps.setLong(i + 1, ((Number) v).longValue());
                } else {
                    ps.setObject(i + 1, v);
                }
            }
            ps.executeUpdate();
        }
    }
}
