package oracle.dbtools.raptor.utils;

import java.net.URL;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;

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
}
