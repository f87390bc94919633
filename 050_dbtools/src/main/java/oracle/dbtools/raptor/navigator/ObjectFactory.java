package oracle.dbtools.raptor.navigator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.navigator.db.model.DBCatalogInstance;
import oracle.dbtools.raptor.navigator.db.model.DBCatalogsInstance;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemaInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemasInstance;
import oracle.dbtools.raptor.utils.Connections;

/**
 * Makes the items of the navigator's database model of one named connection (its catalogs,
 * schemas and their type folders), as its database's dictionary (the JDBC metadata) describes
 * them, or, for a kind of connection a recognizer tells ({@code ConnectionType}), as the queries
 * of its navigator definition list them. One factory per connection name, connection and kind.
 */
public class ObjectFactory {
    private static final Map<String, ObjectFactory> s_factories = new HashMap<String, ObjectFactory>();

    private final String m_connName;
    private final Connection m_conn;
    private final ConnectionInfo m_info;

    private ObjectFactory(String connName, Connection conn, ConnectionInfo info) {
        m_connName = connName;
        m_conn = conn;
        m_info = info;
    }

    /** The factory of the named connection (a new one once the connection was opened again). */
    public static ObjectFactory getFactory(String connName, Connection conn) {
        return getFactory(connName, conn, null);
    }

    /** The factory of the named connection of the kind recognized (info, or null). */
    static synchronized ObjectFactory getFactory(String connName, Connection conn, ConnectionInfo info) {
        ObjectFactory f = s_factories.get(connName);
        if (f == null || f.m_conn != conn || !java.util.Objects.equals(f.getType(), info == null ? null : info.getType())) {
            f = new ObjectFactory(connName, conn, info);
            s_factories.put(connName, f);
        }
        return f;
    }

    private String getType() {
        return m_info == null ? null : m_info.getType();
    }

    public Connection getConnection() {
        return m_conn;
    }

    /** Whether the database groups its schemas in catalogs. */
    public boolean isSupportsCatalog() {
        if (oracle.dbtools.raptor.navigator.db.xml.XmlFolder.getQuery("catalogs", getType()) != null) { //$NON-NLS-1$
            return true;
        }
        try {
            return m_conn.getMetaData().supportsCatalogsInTableDefinitions();
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Whether all schemas are shown alike; on an Oracle database the user's own schema comes first
     * and the others are listed beside it.
     */
    public boolean isShowAllSchemasAtTopLevel() {
        return !Connections.getInstance().isOracle(m_conn);
    }

    /** The schema of the connection's user. */
    public String getSchema() {
        try {
            return m_conn.getMetaData().getUserName();
        } catch (SQLException e) {
            return null;
        }
    }

    public DBCatalogInstance createCatalogInstance(String catalog) {
        return new DBCatalogInstance(properties(catalog, null));
    }

    public DBSchemaInstance createSchemaInstance(String schema) {
        return new DBSchemaInstance(properties(null, schema));
    }

    /** The schemas of the catalog (of the database when null). */
    public DBSchemasInstance getSchemasInstance(DBCatalogInstance catalog) {
        return new DBSchemasInstance(properties(catalog == null ? null : (String) catalog.getProperty("CATALOG"), null)); //$NON-NLS-1$
    }

    /** The catalogs of the database. */
    public DBCatalogsInstance getCatalogsInstance() {
        return new DBCatalogsInstance(properties(null, null));
    }

    /** A new object of the given type ({@code TYPE}) of the connection, its other properties set by the caller. */
    public DBObjectInstance createNodeInstance(String type) {
        Map<String, Object> p = properties(null, null);
        p.put("TYPE", type); //$NON-NLS-1$
        return new DBObjectInstance(p);
    }

    private Map<String, Object> properties(String catalog, String schema) {
        Map<String, Object> p = new HashMap<String, Object>();
        // a connection that stands for another is read through that one
        p.put("ConnectionName", m_info != null && m_info.getBaseConnectionName() != null ? m_info.getBaseConnectionName() : m_connName); //$NON-NLS-1$
        p.put("ConnectionType", getType()); //$NON-NLS-1$
        p.put("CATALOG", catalog); //$NON-NLS-1$
        if (schema != null) {
            p.put("SCHEMA", schema); //$NON-NLS-1$
        }
        return p;
    }
}
