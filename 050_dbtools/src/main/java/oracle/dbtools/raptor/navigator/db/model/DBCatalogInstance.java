package oracle.dbtools.raptor.navigator.db.model;

import java.util.Map;

/**
 * One catalog of a connection's database ({@code ConnectionName}, {@code CATALOG}), where the
 * database groups its schemas in catalogs.
 */
public class DBCatalogInstance extends DBChildInstance {
    public DBCatalogInstance(Map<String, ?> properties) {
        super(properties);
    }

    /** The schemas of the catalog: they take the catalog's properties. */
    public DBSchemasInstance getSchemasInstance() {
        java.util.Map<String, Object> p = new java.util.HashMap<String, Object>();
        for (String key : getPropertyKeys()) {
            p.put(key, getProperty(key));
        }
        return new DBSchemasInstance(p);
    }
}
