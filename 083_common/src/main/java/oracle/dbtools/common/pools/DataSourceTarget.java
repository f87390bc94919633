package oracle.dbtools.common.pools;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.ServletRequest;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.SchemaConnectionFactory;
import oracle.dbtools.common.functions.HasValidity;
import oracle.dbtools.common.jdbc.auth.JDBCAuthenticationMode;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * A data source pool qualified by its container and schema.
 */
public interface DataSourceTarget
        extends
            SchemaConnectionFactory,
            ResolvableTarget<DataSourceTarget>,
            HasValidity<Connection> {

    /*
     * (non-Javadoc)
     *
     * @see java.util.function.Supplier#get()
     */
    @Override
    default Connection get() throws SQLException {
        // Supplier-style access; it is the same as getConnection().
        return getConnection();
    }

    /**
     * True when the pool for this target exists, whether valid or not.
     */
    boolean isPresent();

    @Override
    JDBCAuthenticationMode authenticationMode();

    Configuration conf();

    @Override
    ResolvedTarget<DataSourceTarget> resolve(ServletRequest request);

    @Override
    boolean equals(Object obj);

    @Override
    int hashCode();

    /**
     * @return identifer for the pool
     */
    @Override
    DataSourceIdentifier id();

    @Override
    boolean isValid();

    @Override
    Builder modify();

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    String toString();

    /**
     * @return true if the user has proxy rights and can switch to other schemas.
     */
    boolean supportsSchemaResolution();

    /**
     * Builds a new data source target from a sequence of possibly nullable String values.
     */
    interface Builder
            extends
                SchemaConnectionFactory.Builder {
        @Override
        DataSourceTarget build();

        @Override
        DataSourceTarget.Builder container(String container);

        @Override
        DataSourceTarget.Builder pool(String name);

        @Override
        DataSourceTarget.Builder poolType(PoolType poolType);

        @Override
        DataSourceTarget.Builder schema(String schema);

        @Override
        DataSourceTarget.Builder schema(String schema, String password);

        @Override
        DataSourceTarget.Builder schemaType(SchemaType type);

        @Override
        DataSourceTarget.Builder service(String service);

    }

}
