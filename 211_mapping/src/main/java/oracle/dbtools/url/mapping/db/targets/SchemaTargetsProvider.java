/*
 * Resolves a data source identifier, or an identifier plus a URL alias, to a schema target by
 * querying pool configuration in the database. Each lookup first derives a metadata pool from the
 * target, preferring the ORDS_PUBLIC_USER pool and falling back to APEX_LISTENER; if neither is
 * valid, null is returned without any query. A SchemaKey carrying the pool and the lookup string
 * goes to one of two loaders. The loader picks the ORDS or APEX query by pool type and turns the
 * first matching row into a SchemaTarget with schema type, crypto keys, tenant id and identity
 * domain. Any failure is logged according to its kind, and the caller gets null.
 */
package oracle.dbtools.url.mapping.db.targets;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.inject.Inject;

import oracle.dbtools.auth.crypto.CryptoConfiguration;
import oracle.dbtools.auth.crypto.CryptoKeys;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.common.app.Version;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.pools.ConnectionType;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.DataSourceTargets;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.common.pools.UnsupportedConnectionType;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class SchemaTargetsProvider implements SchemaTargets {

    private final DataSourceTargets dataSources;
    private final Log                log;
    private final SchemaAliasLoader  schemaAliasLoader;
    private final SchemaTargetLoader schemaTargetLoader;

    @Inject
    SchemaTargetsProvider(Log log, Configuration conf, CryptoConfiguration cryptoConf, DataSourceTargets dataSources) {
        this.log = log;
        this.dataSources = dataSources;
        schemaTargetLoader = new SchemaTargetLoader(dataSources, cryptoConf);
        schemaAliasLoader = new SchemaAliasLoader(dataSources, cryptoConf);
    }

    @Override
    public SchemaTarget schemaTarget(DataSourceIdentifier schema) {

        DataSourceTarget target = dataSources.target(schema);
        DataSourceTarget pool = pool(target);

        // Checking the derived pool first avoids opening a connection when neither metadata pool
        // is configured; null then means no schema target.
        if (pool.isValid()) {
            SchemaTarget value = null;
            // A missing row surfaces as IllegalArgumentException and a database failure as
            // SQLException. Every throwable is caught here, so the caller sees null rather than an
            // exception.
            try {
                value = schemaTargetLoader.load(new SchemaKey(target));
            } catch (Throwable cause) {
                handleException(schema, schema.schema(), cause);
            }
            return value;
        }
        return null;
    }

    @Override
    public SchemaTarget schemaTarget(DataSourceIdentifier id, String schemaAlias) {
        SchemaTarget value = null;

        DataSourceTarget target = dataSources.target(id);
        DataSourceTarget pool = pool(target);
        // Unlike the single-argument lookup, the alias is the query parameter, matched against the
        // BASE_PATH uri rather than the workspace identifier.
        if (pool.isValid()) {
            try {
                value = schemaAliasLoader.load(new SchemaKey(target, schemaAlias));
            } catch (Throwable cause) {
                handleException(pool.id(), schemaAlias, cause);
            }
        }
        return value;
    }

    private void handleException(DataSourceIdentifier pool, String schemaName, Throwable cause) {
        // UnsupportedConnectionType is logged as a warning, except when an Oracle connection was
        // expected and an emulator was found; that case is dropped without logging.
        if (cause instanceof UnsupportedConnectionType) {
            UnsupportedConnectionType e = (UnsupportedConnectionType) cause;
            // emulators
            if (e.expected() != ConnectionType.ORACLE
            || ConnectionType.EMULATOR != e.actual()) {
                log.warning(e);
            }
        } else if (cause instanceof IllegalArgumentException) {
            // no matching workspace or schema, log at fine
            String schemaType = "APEX workspace, or " + Version.INSTANCE.getProductAbbreviation() + " schema";
            // For example, this reads "The specified schema: <pool>, HR is not an APEX workspace,
            // or <abbreviation> schema".
            log.fine("The specified schema: " + pool + ", " + schemaName + " is not an " + schemaType);
        } else {
            // Anything else is logged as a warning, including SQLException and the
            // IllegalStateException from SchemaKey.
            log.warning(cause);
        }
    }

    private DataSourceTarget pool(DataSourceTarget target) {

          // Both candidates drop the schema name, so they address the shared metadata pool and not
          // the requested schema.
          DataSourceTarget ordsPool = target.modify().poolType(PoolType.ORDS_PUBLIC_USER).schema(null).build();
          DataSourceTarget apexPool = target.modify().poolType(PoolType.APEX_LISTENER).schema(null).build();

          // prefer ORDS but try fall back to APEX
          DataSourceTarget pool = ordsPool.isValid() ? ordsPool : apexPool;

        return pool;
    }

    /**
     * Resolves a URL alias. Its queries match rows whose type is BASE_PATH and whose uri equals
     * the alias.
     */
    private static class SchemaAliasLoader extends SchemaLoader {

        protected SchemaAliasLoader(DataSourceTargets dataSources, CryptoConfiguration cryptoConf) {
            super(dataSources, cryptoConf, APEX_MAPPING_STMT, ORDS_MAPPING_STMT);
        }

        @Override
        protected SchemaTarget load(DataSourceIdentifier pool, String schemaAlias, ResultSet rs) throws SQLException {
            DataSourceTarget target = target(pool);
            SchemaTarget schemaTarget = schemaTarget(target, rs);
            // The schema name comes from the row's workspace_identifier column, because the alias
            // itself is not the schema name.
            String schemaName = rs.getString("workspace_identifier");
            SchemaTarget result = schemaTarget.modify().schema(schemaName).build();
            return result;
        }
    }

    /**
     * Pairs a metadata pool with the lookup string. equals and hashCode combine both, so two keys
     * match only when the pool and the string are both equal.
     */
    private static class SchemaKey {

        final String key;

        /**
         * non-null value that represents an ORDS or APEX data source.
         */
        final DataSourceTarget pool;

        SchemaKey(DataSourceTarget schema) {
            this(schema.modify().schema(null).build(), schema.id().schema());
        }

        SchemaKey(DataSourceTarget pool, String key) {
            // Normalization retries the same target as ORDS_PUBLIC_USER, then as APEX_LISTENER,
            // and the first valid one becomes pool. If neither is valid, construction fails with
            // IllegalStateException, which the provider catches and logs.
            DataSourceTarget normalizedPool = pool.modify().poolType(PoolType.ORDS_PUBLIC_USER).build();
            if (normalizedPool.isValid()) {
                this.pool = normalizedPool;
            } else {
                normalizedPool = normalizedPool.modify().poolType(PoolType.APEX_LISTENER).build();
                if (normalizedPool.isValid()) {
                    this.pool = normalizedPool;
                } else {
                    throw new IllegalStateException();
                }
            }
            this.key = key;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            SchemaKey other = (SchemaKey) obj;
            if (pool == null) {
                if (other.pool != null) {
                    return false;
                }
            } else if (!pool.equals(other.pool)) {
                return false;
            }
            if (key == null) {
                if (other.key != null) {
                    return false;
                }
            } else if (!key.equals(other.key)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Standard 31-based combination; for example, a null pool and a null key give 31 * (31
            // * 1 + 0) + 0 = 961.
            result = prime * result + ((pool == null) ? 0 : pool.hashCode());
            result = prime * result + ((key == null) ? 0 : key.hashCode());
            return result;
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("SchemaCacheIdentifier [pool=");
            builder.append(pool.id());
            builder.append(", schemaName=");
            builder.append(key);
            builder.append("]");
            return builder.toString();
        }

        PoolType poolType() {
            return pool.id().poolType();
        }
    }


    /**
     * Template for both lookups. Subclasses supply the APEX and ORDS query texts and a load(pool,
     * name, rs) step that maps the current row. The shared code handles the connection, the choice
     * of query and cleanup.
     */
    private static abstract class SchemaLoader {
        private final String apexQuery;
        private final CryptoConfiguration cryptoConf;
        private final DataSourceTargets dataSources;
        private final String ordsQuery;

        protected SchemaLoader(DataSourceTargets dataSources, CryptoConfiguration cryptoConf, String apexQuery, String ordsQuery) {
            this.dataSources = dataSources;
            this.cryptoConf = cryptoConf;
            this.apexQuery = apexQuery;
            this.ordsQuery = ordsQuery;
        }

        /**
         * Loads the schema info associated with the specified pool and schema string.
         */
        public final SchemaTarget load(SchemaKey key) throws Exception {

            // The key's pool type, fixed during SchemaKey normalization, decides which of the two
            // query texts runs.
            PoolType poolType = key.poolType();

            Connection conn = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;

            try {
                conn = key.pool.getConnection();
                if (PoolType.ORDS_PUBLIC_USER == poolType) {
                    stmt = conn.prepareStatement(ordsQuery);
                } else if (PoolType.APEX_LISTENER == poolType) {
                    stmt = conn.prepareStatement(apexQuery);
                } else {
                    throw new IllegalStateException();
                }

                // The single placeholder gets the lookup string. Queries on workspace_identifier
                // upper-case it in SQL, so "hr" matches a row for "HR".
                stmt.setString(1, key.key);
                rs = stmt.executeQuery();
                // No row means the name is not a known workspace or schema, and handleException
                // logs this IllegalArgumentException at fine level.
                if (!rs.next()) {
                    throw new IllegalArgumentException(key.toString());
                }
                SchemaTarget result = load(key.pool.id(), key.key, rs);
                // advance past the matched row; the outcome is not used
                rs.next();
                return result;

            } catch (SQLException e) {
                ConnectionType.ORACLE.verify(conn, e);
                // pass up the exception
                throw e;
            } finally {
                Closeables.close(rs, stmt, conn);
            }
        }

        /**
         * Returns true iff the result set has the specified column. Note that null values return false.  This method expects valid ResultSet and column state... exceptions thrown if not.
         */
        protected boolean hasColumn(String columnName, ResultSet rs) throws SQLException {
            ResultSetMetaData metaData = rs.getMetaData();

            // JDBC columns are 1-based, hence i + 1. Names are compared ignoring case, so
            // "IDENTITY_DOMAIN" matches "identity_domain".
            for (int i = 0; i < metaData.getColumnCount(); i++) {
                String name = metaData.getColumnName(i + 1);

                if (columnName.equalsIgnoreCase(name)) {
                    // Reads the value from the current row, so rs must be positioned on a row; a
                    // column that is present but null counts as absent.
                    Object value = rs.getObject(i + 1);
                    return value != null;
                }
            }
            return false;
        }

        /**
         * Template method containing implementation specific processing for sub-classes.
         *
         * @param pool - the pool identifier associated with the schema's pool mapping
         * @param schemaName - the schema identifier, or the schema alias for alias loaders.
         * @param rs - the resultset containing the result for this pool and schema.
         *
         * @return the result target, including mapping to the pool.
         */
        protected abstract SchemaTarget load(DataSourceIdentifier pool, String schemaName, ResultSet rs) throws SQLException;

        protected SchemaTarget schemaTarget(DataSourceTarget target, ResultSet rs) throws SQLException {
            PoolType poolType = target.id().poolType();
            // Identity domain data is optional. Both columns must exist and be non-null in this
            // row before they are read.
            boolean hasIdentityDomain = hasColumn("identity_domain", rs);
            boolean hasIdentityService = hasColumn("service_name", rs);

            SchemaTargetImpl.Builder schemaTarget = new SchemaTargetImpl.Builder(target);
            SchemaType type = schemaType(poolType, rs);
            schemaTarget.schemaType(type);

            // Key bytes are read only for schema types that report crypto keys; otherwise
            // cryptoKeys stays null in the built target.
            if (type.hasCryptoKeys()) {
                byte[] encryptionKey = rs.getBytes("ENC_KEY");
                byte[] macKey = rs.getBytes("MAC_KEY");
                CryptoConfiguration.Builder crypto = cryptoConf.builder();
                crypto.encryptionKey(encryptionKey);
                crypto.macKey(macKey);
                CryptoKeys cryptoKeys = crypto.build();
                schemaTarget.cryptoKeys(cryptoKeys);
            }

            if (type.hasTenantIdentifier()) {
                // tenant_id is read as a decimal and its fraction dropped, so 42.0 becomes 42. In
                // the APEX queries it is c.provisioning_company_id.
                BigInteger tenantId = rs.getBigDecimal("tenant_id").toBigInteger();
                schemaTarget.id(tenantId);
            }

            // handle alternate identity domain info
            if (hasIdentityDomain && hasIdentityService) {
                String identityDomain = rs.getString("identity_domain");
                String identityService = rs.getString("service_name");
                schemaTarget.identityDomain(IdentityDomain.identityDomain(identityDomain, identityService));
            }
            return schemaTarget.build();
        }

        protected DataSourceTarget target(DataSourceIdentifier id) {
            return dataSources.target(id);
        }

        private SchemaType schemaType(PoolType poolType, ResultSet rs) throws SQLException {
            // Rows from the APEX_LISTENER pool are always treated as APEX, and their schema_type
            // column is not read. ORDS rows map the schema_type text through SchemaType.value.
            if (poolType == PoolType.APEX_LISTENER) {
                return SchemaType.APEX;
            }

            String text = rs.getString("schema_type");
            SchemaType type = SchemaType.value(text);
            return type;
        }
    }

    /**
     * Resolves a schema or workspace name directly. Its queries match workspace_identifier against
     * the upper-cased name, and the result keeps the name as given.
     */
    private static class SchemaTargetLoader extends SchemaLoader {

        private SchemaTargetLoader(DataSourceTargets dataSources, CryptoConfiguration cryptoConf) {
            super(dataSources, cryptoConf, APEX_WORKSPACE_STMT, ORDS_SCHEMA_STMT);
        }

        @Override
        protected SchemaTarget load(DataSourceIdentifier pool, String schemaName, ResultSet rs) throws SQLException {
            DataSourceTarget target = target(pool);
            SchemaTarget schemaTarget = schemaTarget(target, rs);
            return schemaTarget.modify().schema(schemaName).build();
        }
    }

    /**
     * Alias queries match BASE_PATH rows by exact uri. The APEX form joins company data to supply
     * tenant_id, while the ORDS view is selected with all its columns.
     */
    private static final String APEX_MAPPING_STMT =
        "select p.*, c.provisioning_company_id tenant_id" +
        " from pool_config p, wwv_flow_companies c" +
        " where p.workspace_identifier = c.short_name and p.type = 'BASE_PATH' and p.uri = ?";
    private static final String APEX_WORKSPACE_STMT =
        "select p.*, c.provisioning_company_id tenant_id" +
        " from pool_config p, wwv_flow_companies c" +
        " where p.workspace_identifier = c.short_name and p.workspace_identifier = upper(?)";
    private static final String ORDS_MAPPING_STMT =
        "select * from ords_metadata.unified_pool_config" +
        " where type = 'BASE_PATH' and uri = ?";
    private static final String ORDS_SCHEMA_STMT =
        "select * from ords_metadata.unified_pool_config" +
        " where workspace_identifier = upper(?)";

}
