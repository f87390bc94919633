package oracle.dbtools.raptor.utils;

import java.net.URL;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;

/**
 * A database object named by its database URL: the connection, schema, type and name the URL
 * holds.
 */
public class DBObject {
    private final URL m_url;

    public DBObject(URL url) {
        m_url = url;
    }

    public URL getURL() {
        return m_url;
    }

    public String getConnectionName() {
        return DBURLFormatHelper.getConnectionName(m_url);
    }

    public String getSchemaName() {
        return DBURLFormatHelper.getSchema(m_url);
    }

    public String getObjectType() {
        return DBURLFormatHelper.getBaseType(m_url);
    }

    public String getObjectName() {
        return DBURLFormatHelper.getName(m_url);
    }

    /**
     * The object's entries for the SQL of actions on it: OBJECT_OWNER (the schema), OBJECT_NAME,
     * OBJECT_TYPE and CONNECTION_NAME (a fresh map each time; callers may add their own).
     */
    public Map<String, Object> getDictionary() {
        Map<String, Object> dict = new HashMap<String, Object>();
        dict.put("OBJECT_OWNER", getSchemaName());
        dict.put("OBJECT_NAME", getObjectName());
        dict.put("OBJECT_TYPE", getObjectType());
        dict.put("CONNECTION_NAME", getConnectionName());
        return dict;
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

    /** The open connection of the object's named connection (opened if need be); null when it cannot be opened. */
    public Connection getConnection() {
        try {
            return Connections.getInstance().getConnection(getConnectionName());
        } catch (DBException e) {
            Logger.getLogger(DBObject.class.getName()).log(Level.WARNING, e.getMessage(), e);
            return null;
        }
    }
}
