/*
 * Implements a data source target whose work is done through its identifier and shared
 * dependencies. Each connection, descriptor or capability query fetches the pool for the
 * identifier from the data source provider and wraps it in a fresh DataSourceConnection. Validity
 * and presence come from the provider's view of the same identifier. resolve turns the first
 * request path segment into a derived target: either another container on the same pool or a
 * service built from a configured suffix. The derived target is kept only when the provider
 * reports it valid.
 */
package oracle.dbtools.common.pools;

import java.sql.Connection;
import java.sql.SQLException;

import javax.inject.Provider;
import javax.servlet.ServletRequest;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.DatabasePool;
import oracle.dbtools.common.config.db.SchemaConnectionFactoryBase;
import oracle.dbtools.common.functions.MaybeValid;
import oracle.dbtools.common.functions.Validity;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.DataSourceConnection;
import oracle.dbtools.common.jdbc.HasConfiguration;
import oracle.dbtools.common.jdbc.provider.DataSourceProvider;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.jdbc.PoolDataSource;

class DataSourceTargetImpl extends SchemaConnectionFactoryBase implements DataSourceTarget {

    DataSourceTargetImpl(Dependencies deps, DataSourceIdentifier id) {
        super(deps.log(), id);
        this.deps = deps;
    }

    @Override
    public Configuration conf() {
        // May be null when Dependencies.conf cannot obtain a configuration, which resolve guards
        // against.
        final Configuration conf = deps.conf(id());

        return conf;
    }

    @Override
    public ConnectionDescriptor connectionDescriptor() throws SQLException {
        return dataSourceConnection().descriptor();
    }

    @Override
    public Throwable error() {
        return validity(id()).error();
    }

    @Override
    public Connection get() throws SQLException {
        return getConnection();
    }

    @Override
    public Connection getConnection() throws SQLException {
        // A new wrapper is built on every call and nothing is cached, so each call sees the
        // provider's current pool for this identifier.
        final DataSourceConnection dataSourceConnection = dataSourceConnection();

        return dataSourceConnection.getConnection();
    }

    @Override
    public boolean isPresent() {
        return validity(id()).validity().isPresent();
    }

    @Override
    public boolean isValid() {
        return validity().isValid();
    }

    @Override
    public Builder modify() {
        // Seeded from the current identifier, so a built target differs only in the fields the
        // caller then changes.
        return new Builder(deps, id().modify());
    }

    public DatabasePool pool() throws SQLException {
        return deps.dataSources().dataSource(id());
    }

    @Override
    public ResolvedTarget<DataSourceTarget> resolve(ServletRequest request) {
        final String maybePDBIdentifier = firstPathSegment(request);
        // A target already pinned to a service or container is never re-resolved; that case, like
        // an empty path segment, returns null.
        boolean resolved  = id().service() != null  || id().container() != null;

        if (!resolved  && !NullOrEmpty.nullOrEmpty(maybePDBIdentifier)) {
            final boolean supportsContainerSwitch = supportsContainerSwitch();

            // The container name is upper-cased, so a request path starting with "sales" targets
            // container "SALES".
            if (supportsContainerSwitch) {
                // target the container named by the first path segment
                final DataSourceTarget pdbPool = this.modify().container(maybePDBIdentifier.toUpperCase()).build();

                return checkValidity(maybePDBIdentifier, pdbPool);
            }

            // otherwise target the service formed from the path segment and the configured suffix
            final Configuration conf = conf();

            if (conf != null) {
                final String value = conf.get("db.serviceNameSuffix");

                if (value != null) {
                    final StringBuilder b = new StringBuilder();

                    b.append(maybePDBIdentifier);
                    b.append(value);

                    // The path segment comes first and the suffix follows, so segment "hr" with
                    // suffix "_low" gives service "hr_low".
                    final String fullyQualifiedServiceName = b.toString();
                    final DataSourceTarget pdbPool = modify().service(fullyQualifiedServiceName).build();

                    return checkValidity(maybePDBIdentifier, pdbPool);
                }
            }
        }

        // Null signals that the request does not select a derived target and the caller keeps this
        // one.
        return null;
    }

    @Override
    public boolean supportsSchemaResolution() {
        final Log log = deps.log();

        // Descriptor failures are logged at fine level and reported as no resolution support; only
        // SQLException is caught here.
        try {
            return dataSourceConnection().descriptor().supportsSchemaResolution();
        } catch (final SQLException e) {
            log.fine(e);
            return false;
        }
    }

    @Override
    public Validity validity() {
        return validity(id()).validity();
    }

    @Override
    protected PoolDataSource dataSource() throws SQLException {
        return pool().dataSource();
    }

    /**
     * check the validity of the named target
     *
     * @param maybePDBIdentifier target
     * @param pdbPool data source
     *
     * @return either the resolved target, or null.
     */
    private ResolvedTarget<DataSourceTarget> checkValidity(String maybePDBIdentifier, final DataSourceTarget pdbPool) {
        // VALID yields a resolved target whose base path is the raw path segment. NOT_PRESENT
        // yields null. For any other state, a ConnectionPoolException is rethrown to the caller,
        // while other errors are only logged before returning null.
        switch (pdbPool.validity()) {
        case VALID:
            return resolved(maybePDBIdentifier, pdbPool);
        case NOT_PRESENT:
            deps.log().fine("No PDB named: " + pdbPool.id() + " exists");
            return null;
        default:
            final Throwable error = pdbPool.error();

            if(error instanceof ConnectionPoolException) {
                throw pdbPool.errorAs(ConnectionPoolException.class);
            }
            deps.log().fine("Error accessing PDB named: " + pdbPool.id());
            deps.log().fine(error);

            return null;
        }
    }

    private DataSourceConnection dataSourceConnection() throws SQLException {
        final DatabasePool pool = pool();
        final Log log = deps.log();
        final DataSourceConnection dataSourceConnection = new DataSourceConnection(log, pool, id());

        return dataSourceConnection;
    }

    private boolean supportsContainerSwitch() {
        final Log log = deps.log();

        try {
            return dataSourceConnection().descriptor().supportsContainerSwitch();
        } catch (ConnectionPoolException | SQLException e) {
            log.fine(e);
            return false;
        }
    }

    /**
     * @param id identifier of a jdbc data source
     * @return validity of the data soruce
     */
    private MaybeValid<DataSourceIdentifier> validity(DataSourceIdentifier id) {
        return deps.dataSources().validity(id);
    }

    private final Dependencies deps;

    /**
     * Mutable builder; each setter changes the wrapped identifier builder and returns this. build
     * may be called repeatedly, and each call makes a new target from the builder's current state.
     */
    static class Builder implements DataSourceTarget.Builder {

        public Builder(Dependencies deps, DataSourceIdentifier.Builder builder) {
            this.deps = deps;
            this.connection = builder;
        }

        Builder(Dependencies deps) {
            this(deps, new DataSourceIdentifier.Builder());
        }

        @Override
        public DataSourceTarget build() {
            return new DataSourceTargetImpl(deps, connection.build());
        }

        @Override
        public Builder container(String container) {
            connection.container(container);

            return this;
        }

        @Override
        public Builder pool(String pool) {
            connection.pool(pool);

            return this;
        }

        @Override
        public Builder poolType(PoolType poolType) {
            connection.poolType(poolType);

            return this;
        }

        @Override
        public Builder schema(String schema) {
            connection.schema(schema);

            return this;
        }

        @Override
        public Builder schema(String schema, String password) {
            connection.schema(schema, password);

            return this;
        }

        @Override
        public Builder schemaType(SchemaType schemaType) {
            connection.schemaType(schemaType);

            return this;
        }

        @Override
        public Builder service(String service) {
            connection.service(service);
            return this;
        }

        private final Dependencies deps;

        private final DataSourceIdentifier.Builder connection;
    }

    /**
     * Holds providers rather than instances, and calls get() on each use, so the log and data
     * source provider are obtained on every call.
     */
    static class Dependencies {

        Dependencies(Provider<Log> log, Provider<DataSourceProvider> dataSources) {
            this.log = log;
            this.dataSources = dataSources;
        }

        public Log log() {
            return this.log.get();
        }

        /**
         * If the pool cannot be created but its ConnectionPoolException carries a configuration,
         * that configuration is still returned. Every other failure is logged at fine level and
         * gives null.
         */
        Configuration conf(DataSourceIdentifier id) {
            try {
                return dataSources().dataSource(id).conf();
            } catch (final ConnectionPoolException e) {
                if(e instanceof HasConfiguration)
                    return ((HasConfiguration)e).conf();

                log.get().fine(e);

                return null;
            } catch (final Throwable t) {
                log.get().fine(t);

                return null;
            }
        }

        private DataSourceProvider dataSources() {
            return dataSources.get();
        }

        private final Provider<Log> log;

        private final Provider<DataSourceProvider> dataSources;
    }
}
