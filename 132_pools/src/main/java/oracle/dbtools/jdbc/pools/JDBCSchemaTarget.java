/*
 * Provides schema-level connections for one JDBC pool and one data source identifier, borrowing
 * them through a DataSourceConnection built from the pool's underlying pool and that identifier.
 * Targets are immutable. The nested Builder collects the identifier parts plus identity domain,
 * crypto keys, base path and workspace identifier, and modify() seeds a Builder from an existing
 * target. resolve() uses that path to derive a container-specific target from a request's first
 * path segment and probes it with a real connection. Configuration and the UCP data source are
 * taken from the pool and the connection wrapper rather than held separately.
 */
package oracle.dbtools.jdbc.pools;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.ServletRequest;

import oracle.dbtools.auth.crypto.CryptoKeys;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.SchemaConnectionFactory;
import oracle.dbtools.common.config.db.SchemaConnectionFactoryBase;
import oracle.dbtools.common.jdbc.ConnectionPoolConfigurationException;
import oracle.dbtools.common.jdbc.DataSourceConnection;
import oracle.dbtools.common.jdbc.auth.JDBCAuthenticationMode;
import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.ResolvableTarget;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.jdbc.PoolDataSource;

public class JDBCSchemaTarget extends SchemaConnectionFactoryBase
        implements
            SchemaConnectionFactory,
            ResolvableTarget<JDBCSchemaTarget>
{
    /**
     * Builder for a {@link JDBCSchemaTarget}
     */
    public static class Builder
            implements
                SchemaConnectionFactory.Builder
    {
        /**
         * Package-private, so code outside this package gets a builder through modify(). Until a
         * setter is called, the identity domain is IdentityDomain.none() and the base path, crypto
         * keys and workspace identifier are null.
         */
        Builder(Log log, JDBCPool pool, DataSourceIdentifier id) {
            this.log = log;
            this.pool = pool;
            this.id = id;
        }

        public Builder apexWorkspaceIdentifier(BigInteger apexWorkspaceIdentifier)
        {
            this.apexWorkspaceIdentifier = apexWorkspaceIdentifier;
            return this;
        }

        public Builder basePath(String basePath)
        {
            this.basePath = basePath;
            return this;
        }

        @Override
        public JDBCSchemaTarget build()
        {
            return new JDBCSchemaTarget(
                    log, pool, id, identityDomain,  basePath, cryptoKeys, apexWorkspaceIdentifier);
        }

        @Override
        public Builder container(String container)
        {
            // Container, pool, pool type, schema, schema type and service live in the identifier,
            // not in builder fields, so each of these setters swaps id for one rebuilt from it.
            id = id.modify().container(container).build();
            return this;
        }

        public Builder cryptoKeys(CryptoKeys cryptoKeys)
        {
            this.cryptoKeys = cryptoKeys;
            return this;
        }

        public Builder identityDomain(IdentityDomain identityDomain)
        {
            // A null domain becomes IdentityDomain.none(), so a built target never gets a null
            // identity domain through this builder.
            if (identityDomain == null) {
                this.identityDomain = IdentityDomain.none();
            } else {
                this.identityDomain = identityDomain;
            }
            return this;
        }

        @Override
        public Builder pool(String pool)
        {
            id = id.modify().pool(pool).build();
            return this;
        }

        @Override
        public Builder poolType(PoolType poolType)
        {
            id = id.modify().poolType(poolType).build();
            return this;
        }

        @Override
        public Builder schema(String schema)
        {
            id = id.modify().schema(schema).build();
            return this;
        }


        @Override
        public Builder schema(String schema, String password)
        {
            // Same as schema(String), but the identifier is rebuilt with the password as well.
            id = id.modify().schema(schema, password).build();
            return this;
        }

        @Override
        public Builder schemaType(SchemaType schemaType)
        {
            id = id.modify().schemaType(schemaType).build();
            return this;
        }

        @Override
        public Builder service(String service)
        {
            id = id.modify().service(service).build();
            return this;
        }

        private BigInteger apexWorkspaceIdentifier;
        private String basePath;
        private CryptoKeys cryptoKeys;
        private IdentityDomain identityDomain = IdentityDomain.none();
        private final Log log;
        private DataSourceIdentifier id;
        private final JDBCPool pool;
    }

    public BigInteger apexWorkspaceIdentifier()
    {
        return apexWorkspaceIdentifier;
    }

    @Override
    public JDBCAuthenticationMode authenticationMode()
    {
        // Reports DISABLED whatever the identifier or other settings are.
        return JDBCAuthenticationMode.DISABLED;
    }

    public String basePath()
    {
        return basePath;
    }

    @Override
    public ConnectionDescriptor connectionDescriptor() throws SQLException
    {
        // Delegates to the pool, keyed by the identifier held by the base class.
        return pool.descriptor(id());
    }

    public CryptoKeys cryptoKeys()
    {
        return cryptoKeys;
    }

    @Override
    public Connection getConnection() throws SQLException
    {
        // Each call borrows from the wrapper created in the constructor. The caller must close the
        // returned connection, as resolve() does with try-with-resources.
        return ds.getConnection();
    }

    public IdentityDomain identityDomain()
    {
        return identityDomain;
    }

    @Override
    public boolean isValid()
    {
        // Unconditionally true: nothing here is checked against the pool or the database.
        return true;
    }

    public Log log()
    {
        return log;
    }

    /**
     * Copies every non-identifier field into a fresh Builder seeded with the current identifier. A
     * caller can then change one part and build a new target while this one stays unchanged.
     */
    public Builder modify()   {
        return new Builder(log, pool, id())
                .identityDomain(identityDomain)
                .cryptoKeys(cryptoKeys)
                .basePath(basePath)
                .apexWorkspaceIdentifier(apexWorkspaceIdentifier);
    }

    public JDBCPool pool() {
        return pool;
    }

    @Override
    public ResolvedTarget<JDBCSchemaTarget> resolve(ServletRequest request)
    {
        String maybePDBIdentifier = firstPathSegment(request);
        boolean resolved = id().service() != null || id().container() != null;
        // A container switch is tried only when the identifier names neither a service nor a
        // container, the first path segment is non-empty, and the pool supports switching.
        if (!resolved && !NullOrEmpty.nullOrEmpty(maybePDBIdentifier) && pool.supportsContainerSwitch()) {
            // Example: a first segment of "pdb1" builds a target whose container is "PDB1".
            JDBCSchemaTarget pdb = modify()
                    .container(maybePDBIdentifier.toUpperCase()).build();
            // The connection is opened only as a probe and closed at once. On success the result
            // is keyed by the segment in its original case, "pdb1".
            try (Connection conn = pdb.getConnection()) {
                return resolved(maybePDBIdentifier, pdb);
            } catch (ConnectionPoolConfigurationException | SQLException e) {
                // The container could not be connected to, so the request is not resolved
            }
        }
        // Null means this target does not resolve the request; that includes every case where a
        // service or container is already set.
        return null;
    }

    @Override
    public String toString()
    {
        return "JDBCSchemaTarget [apexWorkspaceIdentifier=" + apexWorkspaceIdentifier + ", cryptoKeys="
                + cryptoKeys + ", ds=" + ds + ", id=" + id() + ", identityDomain=" + identityDomain + ", log=" + log + "]";
    }

    @Override
    protected Configuration conf()
    {
        // Configuration is the pool's, shared by all targets built on it.
        return pool.conf();
    }

    @Override
    protected PoolDataSource dataSource() throws SQLException
    {
        // Exposes the UCP data source behind this target's connection wrapper.
        return ds.dataSource();
    }

    /**
     * Create a default schema target for a pool and id.
     * @param log Log for logging
     * @param pool JDBCPool
     * @param id DataSourceIdentifier
     * @return JDBCSchemaTarget
     */
    public static JDBCSchemaTarget schemaTarget(Log log, JDBCPool pool, DataSourceIdentifier id) {
        // Built with defaults: IdentityDomain.none(), and null base path, crypto keys and
        // workspace identifier.
        return new JDBCSchemaTarget.Builder(log, pool, id).build();
    }

    private JDBCSchemaTarget(
            Log log,
            JDBCPool pool,
            DataSourceIdentifier id,
            IdentityDomain identityDomain,
            String basePath,
            CryptoKeys cryptoKeys,
            BigInteger apexWorkspaceIdentifier) {
        // The identifier goes to the base class, which id() reads back.
        super(log, id);
        this.log = log;
        this.pool = pool;
        this.identityDomain = identityDomain;
        this.basePath = basePath;
        this.cryptoKeys = cryptoKeys;
        this.apexWorkspaceIdentifier = apexWorkspaceIdentifier;
        // ds is final and bound to this identifier, so changing any identifier part means building
        // a new target.
        this.ds = new DataSourceConnection(log, pool.pool(), id);
    }

    private final BigInteger apexWorkspaceIdentifier;
    private final String basePath;
    private final CryptoKeys cryptoKeys;
    /**
     * Marked transient, like log, so it is skipped by Java serialization.
     */
    private final transient DataSourceConnection ds;
    /**
     * For completeness - normally should use IdentityDomain.none()
     */
    private final IdentityDomain identityDomain;
    private final transient Log log;
    private final JDBCPool pool;
}
