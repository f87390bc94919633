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
 * The schemas of a connection's database (of one catalog, {@code CATALOG}, where it has catalogs).
 */
public class DBSchemasInstance extends DBItemInstance {
    public DBSchemasInstance(Map<String, ?> properties) {
        super(properties);
    }

    /**
     * Reads the schemas from the database (a kind of connection's own query where its navigator
     * definition has one); each takes this item's properties and its name ({@code SCHEMA}).
     */
    public List<DBSchemaInstance> listChildren() throws SQLException, AbortException {
        String query = XmlFolder.getQuery("schemas", (String) getProperty("ConnectionType")); //$NON-NLS-1$ //$NON-NLS-2$
        if (query != null) {
            List<DBSchemaInstance> schemas = new ArrayList<DBSchemaInstance>();
            for (Map<String, Object> p : queryChildren(query)) {
                schemas.add(new DBSchemaInstance(p));
            }
            return schemas;
        }
        Connections conns = Connections.getInstance();
        Connection conn = getItemConnection();
        List<DBSchemaInstance> schemas = new ArrayList<DBSchemaInstance>();
        if (!conns.lockForScreen(conn)) {
            throw new SQLException("The connection is busy"); //$NON-NLS-1$
        }
        try (ResultSet rs = conn.getMetaData().getSchemas((String) getProperty("CATALOG"), "%")) { //$NON-NLS-1$ //$NON-NLS-2$
            while (rs.next()) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new AbortException();
                }
                schemas.add(new DBSchemaInstance(childProperties("SCHEMA", rs.getString("TABLE_SCHEM")))); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } finally {
            conns.unlock(conn);
        }
        return schemas;
    }
}
