/*
 * Builds the pool locator for one remote mapping. It gives the pool type REMOTE plus the mapping's
 * pool name, container and schema to a DataSourceIdentifier builder, and pairs the pool's settings
 * with the HTTP entity version of the remote response. Both values are fixed at construction and
 * returned unchanged by the accessors.
 */
package oracle.dbtools.jdbc.pools.remote;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.headers.HttpEntityVersion;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.conf.VersionedConfiguration;
import oracle.dbtools.jdbc.pools.JDBCPoolFilter;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;

class RemotePoolLocator implements JDBCPoolLocator {
    private final DataSourceIdentifier id;

    private final RemoteMapping mapping;

    private final VersionedConfiguration settings;

    RemotePoolLocator(RemoteMapping mapping, HttpEntityVersion entityVersion) {
        this.mapping = mapping;
        // The identifier is built once here, so every call to id() returns the same instance.
        this.id = new DataSourceIdentifier.Builder()
                .poolType(PoolType.REMOTE)
                .pool(mapping.database.pool.name)
                .container(mapping.database.container)
                .schema(mapping.database.schema)
                .build();
        // The entity version makes the settings carry the version reported by the remote response.
        this.settings = new VersionedConfiguration(mapping.database.pool.settings, entityVersion);
    }

    @Override
    public VersionedConfiguration conf() {
        return settings;
    }

    @Override
    public DataSourceIdentifier id() {
        return id;
    }

    @Override
    public JDBCPoolFilter poolFilter() {
        return JDBCPoolFilter.NONE;
    }

    @Override
    public String toString() {
        return "RemotePoolLocator [id=" + id + ", mapping=" + mapping + "]";
    }
}
