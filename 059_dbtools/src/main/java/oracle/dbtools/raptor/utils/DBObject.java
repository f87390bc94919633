package oracle.dbtools.raptor.utils;

import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;

/**
 * A database object named by its database URL: the connection, schema, type and name the URL
 * holds.
 */
public class DBObject {
    private final URL m_url;
    private final Map<String, Object> m_dictionary = new HashMap<String, Object>();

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

    /** Values kept with the object for the actions opened on it (the node's properties). */
    public Map<String, Object> getDictionary() {
        return m_dictionary;
    }

    /** The open connection the URL names, or null where it can't be had. */
    public Connection getConnection() {
        try {
            return Connections.getInstance().getConnection(getConnectionName());
        } catch (Exception e) {
            return null;
        }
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
}
