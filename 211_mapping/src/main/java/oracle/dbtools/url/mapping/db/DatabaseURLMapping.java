/*
 * A URL mapping bound to a database target; its builder sets the request mapper, data source
 * target and schema, and modify returns a builder for a changed copy.
 */
package oracle.dbtools.url.mapping.db;

import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.URLMapping;
import oracle.dbtools.url.mapping.db.targets.SchemaTarget;

public interface DatabaseURLMapping extends URLMapping {
    public static interface Builder extends URLMapping.Builder {
        @Override
        DatabaseURLMapping build(); 
        Builder mapper(RequestMapper mapper);
        Builder target(DataSourceTarget target);
        Builder schema(SchemaTarget schema);
    }

    Builder modify();
}
