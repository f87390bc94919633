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
 * them. One factory per connection name and connection.
 */
public class ObjectFactory {
    private static final Map<String, ObjectFactory> s_factories = new HashMap<String, ObjectFactory>();

    private final String m_connName;
    private final Connection m_conn;

    private ObjectFactory(String connName, Connection conn) {
        m_connName = connName;
        m_conn = conn;
    }

    /** The factory of the named connection (a new one once the connection was opened again). */
    public static synchronized ObjectFactory getFactory(String connName, Connection conn) {
        ObjectFactory f = s_factories.get(connName);
        if (f == null || f.m_conn != conn) {
            f = new ObjectFactory(connName, conn);
            s_factories.put(connName, f);
        }
        return f;
    }

    public Connection getConnection() {
        return m_conn;
    }

    /** Whether the database groups its schemas in catalogs. */
    public boolean isSupportsCatalog() {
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
        p.put("ConnectionName", m_connName); //$NON-NLS-1$
        p.put("CATALOG", catalog); //$NON-NLS-1$
        if (schema != null) {
            p.put("SCHEMA", schema); //$NON-NLS-1$
        }
        return p;
    }
}
