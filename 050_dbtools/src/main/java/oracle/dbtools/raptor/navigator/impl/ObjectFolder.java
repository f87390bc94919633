package oracle.dbtools.raptor.navigator.impl;

import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.DefaultContainer;
import oracle.javatools.db.DBException;

/**
 * The navigator's folder of one object type of a schema ({@code sqldev.nav:/CONN/CATALOG/SCHEMA/TYPE/}).
 * Opening it lists the schema's objects of that type, by name.
 */
public class ObjectFolder extends DefaultContainer {
    public ObjectFolder(URL url) {
        super(url);
    }

    public String getType() {
        return DBURLFormatHelper.getBaseType(getURL());
    }

    /** The type of the folder's objects (its URL's type), as the object actions name it. */
    public String getObjectType() {
        return getType();
    }

    /** The folder's objects, as the navigator's database model lists them. */
    public DBFolderInstance getFolderInstance() {
        return new DBFolderInstance(this);
    }

    /** Whether the folder's objects have been read. */
    public boolean isLoaded() {
        return isOpen();
    }

    public String getConnectionName() {
        return DBURLFormatHelper.getConnectionName(getURL());
    }

    /** The folder's connection ({@code ConnectionName}), {@code CATALOG}, {@code SCHEMA} or {@code TYPE}, else null. */
    public Object getProperty(String key) {
        switch (key) {
            case "ConnectionName": //$NON-NLS-1$
                return getConnectionName();
            case "CATALOG": //$NON-NLS-1$
                return DBURLFormatHelper.getCatalog(getURL());
            case "SCHEMA": //$NON-NLS-1$
                return DBURLFormatHelper.getSchema(getURL());
            case "TYPE": //$NON-NLS-1$
                return getType();
            default:
                return null;
        }
    }

    @Override
    public String getShortLabel() {
        return getType();
    }

    @Override
    public String getLongLabel() {
        return DBURLFormatHelper.getSchema(getURL()) + " " + getType();
    }

    @Override
    protected void openImpl() throws IOException {
        URL url = getURL();
        Connections conns = Connections.getInstance();
        Connection conn;
        try {
            conn = conns.getConnection(getConnectionName());
        } catch (DBException e) {
            throw new IOException(e.getMessage(), e);
        }
        if (!conns.lockForScreen(conn)) {
            throw new IOException("The connection is busy"); //$NON-NLS-1$
        }
        try (ResultSet rs = conn.getMetaData().getTables(DBURLFormatHelper.getCatalog(url), DBURLFormatHelper.getSchema(url), "%", new String[] { getType() })) {
            synchronized (_children) {
                _children.clear();
                while (rs.next()) {
                    _children.add(new ObjectNode(DBURLFormatHelper.getURL(url, rs.getString("TABLE_NAME"))));
                }
            }
        } catch (SQLException e) {
            throw new IOException(e.getMessage(), e);
        } finally {
            conns.unlock(conn);
        }
    }
}
