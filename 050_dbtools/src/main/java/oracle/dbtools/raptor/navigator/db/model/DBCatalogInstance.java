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
}
