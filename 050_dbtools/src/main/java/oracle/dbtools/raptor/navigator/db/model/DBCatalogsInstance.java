package oracle.dbtools.raptor.navigator.db.model;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.navigator.db.xml.XmlFolder;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.utils.Connections;

/**
 * The catalogs of a connection's database, where the database groups its schemas in catalogs.
 */
public class DBCatalogsInstance extends DBItemInstance {
    public DBCatalogsInstance(Map<String, ?> properties) {
        super(properties);
    }

    /**
     * Reads the catalogs from the database (a kind of connection's own query where its navigator
     * definition has one); each takes this item's properties and its name ({@code CATALOG}).
     */
    public List<DBChildInstance> listChildren() throws SQLException, AbortException {
        String query = XmlFolder.getQuery("catalogs", (String) getProperty("ConnectionType")); //$NON-NLS-1$ //$NON-NLS-2$
        if (query != null) {
            List<DBChildInstance> catalogs = new ArrayList<DBChildInstance>();
            for (Map<String, Object> p : queryChildren(query)) {
                catalogs.add(new DBCatalogInstance(p));
            }
            return catalogs;
        }
        Connections conns = Connections.getInstance();
        Connection conn = getItemConnection();
        List<DBChildInstance> catalogs = new ArrayList<DBChildInstance>();
        if (!conns.lockForScreen(conn)) {
            throw new SQLException("The connection is busy"); //$NON-NLS-1$
        }
        try (ResultSet rs = conn.getMetaData().getCatalogs()) {
            while (rs.next()) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new AbortException();
                }
                catalogs.add(new DBCatalogInstance(childProperties("CATALOG", rs.getString("TABLE_CAT")))); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } finally {
            conns.unlock(conn);
        }
        return catalogs;
    }
}
