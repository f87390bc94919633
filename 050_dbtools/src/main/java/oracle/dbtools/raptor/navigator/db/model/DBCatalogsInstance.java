package oracle.dbtools.raptor.navigator.db.model;

import java.sql.Connection;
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
 * The catalogs of a connection's database, where the database groups its schemas in catalogs.
 */
public class DBCatalogsInstance extends DBItemInstance {
    public DBCatalogsInstance(Map<String, ?> properties) {
        super(properties);
    }

    /** Reads the catalogs from the database; each takes this item's properties and its name ({@code CATALOG}). */
    public List<DBChildInstance> listChildren() throws SQLException, AbortException {
        Connections conns = Connections.getInstance();
        Connection conn;
        try {
            conn = conns.getConnection((String) getProperty("ConnectionName")); //$NON-NLS-1$
        } catch (DBException e) {
            throw new SQLException(e.getMessage(), e);
        }
        List<DBChildInstance> catalogs = new ArrayList<DBChildInstance>();
        conns.lock(conn);
        try (ResultSet rs = conn.getMetaData().getCatalogs()) {
            while (rs.next()) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new AbortException();
                }
                Map<String, Object> p = new HashMap<String, Object>();
                for (String key : getPropertyKeys()) {
                    p.put(key, getProperty(key));
                }
                p.put("CATALOG", rs.getString("TABLE_CAT")); //$NON-NLS-1$ //$NON-NLS-2$
                catalogs.add(new DBCatalogInstance(p));
            }
        } finally {
            conns.unlock(conn);
        }
        return catalogs;
    }
}
