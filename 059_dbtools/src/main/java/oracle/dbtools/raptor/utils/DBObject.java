package oracle.dbtools.raptor.utils;

import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.navigator.CustomNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;

/**
 * A database object named by its database URL: the connection, schema, type and name the URL
 * holds.
 */
public class DBObject extends oracle.dbtools.common.utils.BasicDBObject {
    private final Map<String, Object> m_dictionary = new HashMap<String, Object>();

    private final URL m_url;

    private oracle.ide.model.Element m_element;

    public DBObject(URL url) {
        super(url);
        m_url = url;
    }

    /** The object a navigator element stands for: the database URL it is located at. */
    public DBObject(oracle.ide.model.Element element) {
        this(element instanceof oracle.ide.model.Locatable ? ((oracle.ide.model.Locatable) element).getURL() : null);
        m_element = element;
    }

    /** The object named name ("NAME" or "SCHEMA.NAME", as the user typed it) in the connection, or null. */
    public static DBObject getDBObjectForName(String name, String connName) {
        return getDBObjectForName(name, connName, true);
    }

    /**
     * The object named name ("NAME" or "SCHEMA.NAME") in the connection, looked up in the data
     * dictionary (the connection user's schema when none is named), or null when there is none.
     *
     * @param upperCase whether unquoted names are read in upper case, as the database keeps them
     */
    public static DBObject getDBObjectForName(String name, String connName, boolean upperCase) {
        if (name == null || connName == null) {
            return null;
        }
        String schema = null;
        String object = name.trim();
        int dot = object.indexOf('.');
        if (dot > 0) {
            schema = normalize(object.substring(0, dot), upperCase);
            object = object.substring(dot + 1);
        }
        object = normalize(object, upperCase);
        try {
            Connection conn = Connections.getInstance().getConnection(connName);
            if (schema == null) {
                schema = conn.getMetaData().getUserName();
            }
            try (java.sql.PreparedStatement ps = conn.prepareStatement(
                    "SELECT OBJECT_TYPE FROM ALL_OBJECTS WHERE OWNER = ? AND OBJECT_NAME = ?")) { //$NON-NLS-1$
                ps.setString(1, schema);
                ps.setString(2, object);
                try (java.sql.ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        URL folder = DBURLFormatHelper.getURL("sqldev.nav", connName, null, schema, rs.getString(1)); //$NON-NLS-1$
                        return new DBObject(DBURLFormatHelper.getURL(folder, object));
                    }
                }
            }
        } catch (DBException | SQLException e) {
            Logger.getLogger(DBObject.class.getName()).log(Level.FINE, e.getMessage(), e);
        }
        return null;
    }

    private static String normalize(String part, boolean upperCase) {
        String p = part.trim();
        if (p.length() > 1 && p.startsWith("\"") && p.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
            return p.substring(1, p.length() - 1);
        }
        return upperCase ? p.toUpperCase() : p;
    }

    /** The navigator element the object was made from, or null. */
    public oracle.ide.model.Element getNode() {
        return m_element;
    }

    /** The navigator element the object was made from, or null. */
    public oracle.ide.model.Element getElement() {
        return m_element;
    }

    public URL getURL() {
        return m_url;
    }

    /** Whether the object stands for something: it is located at a URL. */
    public boolean isValid() {
        return m_url != null;
    }

    /** The connection's name; an extension's own node (a {@code CustomNode}) names it itself. */
    public String getConnectionName() {
        return m_element instanceof CustomNode ? ((CustomNode) m_element).getConnectionName() : DBURLFormatHelper.getConnectionName(m_url);
    }

    public String getSchemaName() {
        return DBURLFormatHelper.getSchema(m_url);
    }

    /** The catalog (database) of a connection that has catalogs, or null. */
    public String getCatalog() {
        return DBURLFormatHelper.getCatalog(m_url);
    }

    /** The kind of the object's connection (its {@code RaptorConnectionType}: Oracle, JDBC, ...; a {@code CustomNode}'s own), or null. */
    public String getConnectionType() {
        if (m_element instanceof CustomNode) {
            return ((CustomNode) m_element).getConnType();
        }
        java.util.Properties info = getConnectionName() == null ? null : Connections.getInstance().getConnectionInfo(getConnectionName());
        return info == null ? null : info.getProperty("RaptorConnectionType"); //$NON-NLS-1$
    }

    /** The object's type; for a navigator folder of a type (its URL names no object), the type and {@code _FOLDER}. */
    public String getObjectType() {
        String type = DBURLFormatHelper.getBaseType(m_url);
        return type != null && getObjectName() == null ? type + "_FOLDER" : type; //$NON-NLS-1$
    }

    /** The object's name; a connection's node (its URL names no schema) is named by its connection. */
    public String getObjectName() {
        String name = DBURLFormatHelper.getName(m_url);
        return name == null && DBURLFormatHelper.getSchema(m_url) == null && DBURLFormatHelper.getBaseType(m_url) == null
                ? getConnectionName() : name;
    }

    /** The part of the object the URL names (a column of a table), or null. */
    public String getChildName() {
        return DBURLFormatHelper.getChildName(m_url);
    }

    /**
     * The object's entries for the SQL of actions on it: OBJECT_OWNER (the schema), OBJECT_NAME,
     * OBJECT_TYPE and CONNECTION_NAME, kept with the object with the values its actions add; for a
     * navigator definition's folder or object, its properties too (its row's columns, by label).
     */
    public Map<String, Object> getDictionary() {
        if (m_dictionary.isEmpty()) {
            if (m_element instanceof oracle.dbtools.raptor.navigator.db.xml.XmlFolder) {
                m_dictionary.putAll(((oracle.dbtools.raptor.navigator.db.xml.XmlFolder) m_element).getProperties());
            } else if (m_element instanceof oracle.dbtools.raptor.navigator.impl.ObjectNode) {
                oracle.dbtools.raptor.navigator.db.model.DBObjectInstance row = ((oracle.dbtools.raptor.navigator.impl.ObjectNode) m_element).getNodeInstance();
                for (String key : row.getPropertyKeys()) {
                    m_dictionary.put(key, row.getProperty(key));
                }
            }
            m_dictionary.put("OBJECT_OWNER", getSchemaName());
            m_dictionary.put("OBJECT_NAME", getObjectName());
            m_dictionary.put("OBJECT_TYPE", getObjectType());
            m_dictionary.put("CONNECTION_NAME", getConnectionName());
        }
        return m_dictionary;
    }

    /** The version (major.minor) of the database of the object's connection; null without one. */
    public String getDBVersion() {
        Connection conn = getConnection();
        if (conn == null) {
            return null;
        }
        try {
            DatabaseMetaData md = conn.getMetaData();
            return md.getDatabaseMajorVersion() + "." + md.getDatabaseMinorVersion();
        } catch (SQLException e) {
            return null;
        }
    }

    /** The database model of the object's connection; null when it cannot be opened. */
    public Database getDatabase() {
        try {
            return Connections.getInstance().getDatabase(getConnectionName(), true);
        } catch (DBException e) {
            Logger.getLogger(DBObject.class.getName()).log(Level.WARNING, e.getMessage(), e);
            return null;
        }
    }

    /** The key of an object type of a kind of database (its connection type, e.g. Oracle, TimesTen). */
    public static String getKey(String dbType, String objectType) {
        return dbType + "." + objectType; //$NON-NLS-1$
    }

    /** The key of this object's type on its connection's kind of database. */
    public String getKey() {
        Connection conn = getConnection();
        Connections conns = Connections.getInstance();
        String dbType = conn == null ? "" : conns.isTimesTen(conn) ? "TimesTen" : conns.isOracle(conn) ? "Oracle" : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        return getKey(dbType, getObjectType());
    }

    /** The type of the navigator folder the object is listed in; a {@code CustomNode}'s own type. */
    public String getObjectFolderType() {
        return m_element instanceof CustomNode ? ((CustomNode) m_element).getObjectType() : DBURLFormatHelper.getBaseType(m_url);
    }

    /** Whether the object's connection is to a TimesTen database. */
    public boolean isTimesTen() {
        return Connections.getInstance().isTimesTen(getConnectionName());
    }

    /** Whether the object's connection is to an Oracle database. */
    public boolean isOracle() {
        return Connections.getInstance().isOracle(getConnectionName());
    }

    /** The object in its connection's database model (read through the model); null when it cannot be read. */
    public oracle.javatools.db.SchemaObject getSchemaObject() {
        Database db = getDatabase();
        if (db == null) {
            return null;
        }
        try {
            return db.getObject(getObjectType(), db.getSchema(getSchemaName()), getObjectName());
        } catch (DBException e) {
            Logger.getLogger(DBObject.class.getName()).log(Level.WARNING, e.getMessage(), e);
            return null;
        }
    }

    /** The open connection of the object's named connection (opened if need be); null when it cannot be opened. */
    public Connection getConnection() {
        try {
            return Connections.getInstance().getConnection(getConnectionName());
        } catch (DBException e) {
            Logger.getLogger(DBObject.class.getName()).log(Level.WARNING, e.getMessage(), e);
            return null;
        }
    }

    /** The object's OBJECT_ID in the dictionary, as text; null when it is not there or cannot be read. */
    public String getObjectId() {
        try (PreparedStatement st = getConnection().prepareStatement(
            "SELECT object_id FROM sys.all_objects WHERE owner = ? AND object_name = ? AND object_type = ?")) { //$NON-NLS-1$
            st.setString(1, getSchemaName());
            st.setString(2, getObjectName());
            st.setString(3, getObjectType());
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (SQLException | RuntimeException e) {
            Logger.getLogger(DBObject.class.getName()).log(Level.WARNING, e.getMessage(), e);
            return null;
        }
    }
}
