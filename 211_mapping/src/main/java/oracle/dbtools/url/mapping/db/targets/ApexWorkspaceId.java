package oracle.dbtools.url.mapping.db.targets;

import java.math.BigInteger;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.pools.SchemaIdentifier;

/**
 * The APEX workspace of a schema: its security group id, with the pool and schema it was found in.
 */
public class ApexWorkspaceId implements SchemaIdentifier {

    private final DataSourceIdentifier dataSource;
    private final BigInteger id;

    public ApexWorkspaceId(DataSourceIdentifier dataSource, BigInteger id) {
        this.dataSource = dataSource;
        this.id = id;
    }

    @Override
    public Object id() {
        return id;
    }

    @Override
    public String schema() {
        return dataSource.schema();
    }

    @Override
    public String toString() {
        return dataSource + " workspace " + id;
    }
}
