/*
 * Loads a URL mapping for each request by matching the request URI against the regular expressions
 * stored in a pool_config table or view. The query runs through a PL/SQL pool target that is built
 * once in the constructor. load runs the query with the full ASCII URI and hands the first
 * matching row to databaseMapping. That method builds a DatabaseURLMapping bound to the row's
 * pool, container and schema, optionally carrying an identity domain, and mapped by server name.
 * Any failure is logged and load returns null.
 */
package oracle.dbtools.url.mapping.cloud;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.inject.Inject;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.URLMapping;
import oracle.dbtools.url.mapping.URLMappingLoader;
import oracle.dbtools.url.mapping.db.DatabaseURLMapping;
import oracle.dbtools.url.mapping.db.DatabaseURLMappings;
import oracle.dbtools.url.mapping.db.targets.SchemaTarget;
import oracle.dbtools.url.mapping.db.targets.SchemaTargets;

@Provides
@Priority(2)
@ApplicationScoped
public class CloudURLMappingLoader implements URLMappingLoader {
    private final DatabaseURLMappings dbMappings;
    private final Log log;
    private final DataSourceTarget pool;
    private final SchemaTargets schemas;

    public final static String POOL_CONFIG = "pool-config";

    /**
     * Column labels read from each pool_config row: CONTAINER, IDENTITY_DOMAIN and SERVICE_NAME
     * are optional and checked with hasColumn, while POOL_NAME and WORKSPACE_IDENTIFIER are read
     * directly.
     */
    private static final String CONTAINER = "CONTAINER";
    private static final String IDENTITY_DOMAIN = "IDENTITY_DOMAIN";
    private static final String IDENTITY_SERVICE = "SERVICE_NAME";
    private static final String POOL_NAME = "POOL_NAME";
    private static final String SCHEMA_NAME = "WORKSPACE_IDENTIFIER";
    /**
     * Error code compared in load to tell a missing pool_config view apart from other SQL
     * failures, so it gets its own warning.
     */
    private static final int TABLE_OR_VIEW_DOES_NOT_EXIST = 942;

    @Inject
    CloudURLMappingLoader(Log log, DatabaseURLMappings dbMappings, SchemaTargets schemas) {
        this.log = log;
        this.dbMappings = dbMappings;
        this.schemas = schemas;
        // If the target is not valid, pool stays null and every call to load returns null without
        // touching the database.
        DataSourceTarget pool = dbMappings.dataSources().builder(PoolType.PLSQL, POOL_CONFIG).build();
        if (pool.isValid()) {
            this.pool = pool;
        } else {
            this.pool = null;
        }

    }

    @Override
    public URLMapping load(ServletRequest request) {
        UriRequest uri = UriRequest.uriRequest((HttpServletRequest)request);
        DatabaseURLMapping chosen = null;
        if (pool != null && pool.isValid()) {
            Connection conn = null;
            PreparedStatement ps = null;
            ResultSet rs = null;
            String querySchemaName = null;
            try {
                conn = pool.getConnection();
                // The schema is captured before the query so the missing-view warning can name the
                // schema that was searched.
                querySchemaName = conn.getSchema();
                // Each row's uri column is a pattern that the request URI is tested against, so
                // several rows may match; only the first row returned is used.
                ps = conn.prepareStatement("select * from pool_config where regexp_like(?,uri)");
                String text = uri.getURI().toASCIIString();
                ps.setString(1, text);
                rs = ps.executeQuery();
                if (rs.next()) {
                    chosen = databaseMapping(uri, rs);
                    rs.next();
                }
            } catch (SQLException e) {
                if (SQLExceptions.getErrorCode(e) == TABLE_OR_VIEW_DOES_NOT_EXIST) {
                    log.warning("The pool_config view was not found in schema: " + querySchemaName);
                } else {
                    log.warning(e);
                }
            } catch (Throwable e) {
                log.severe(e);
            } finally {
                // Closes result set, statement and connection on every path, including failures.
                Closeables.close(rs, ps, conn);
            }
        }
        return chosen;
    }

    /**
     * Returns true only when the column exists and the current row's value is non-null; the
     * metadata name is upper-cased before comparing, so columnName must be upper case, e.g. a
     * present but null container column gives false.
     */
    protected boolean hasColumn(String columnName, ResultSet rs) throws SQLException {
        ResultSetMetaData metaData = rs.getMetaData();
        for (int i = 0; i < metaData.getColumnCount(); i++) {
            String name = metaData.getColumnName(i + 1);
            if (columnName.equals(name.toUpperCase())) {
                Object value = rs.getObject(i + 1);
                return (value != null);
            }
        }
        return false;
    }

    private DatabaseURLMapping databaseMapping(UriRequest uri, ResultSet rs) throws SQLException {
        // Match found, inspect the optional columns
        boolean hasIdentityDomain = hasColumn(IDENTITY_DOMAIN, rs);
        boolean hasServiceName = hasColumn(IDENTITY_SERVICE, rs);
        boolean hasContainer = hasColumn(CONTAINER, rs);
        // These two columns are read without a presence check, so a missing column throws
        // SQLException, which load logs.
        String poolName = rs.getString(POOL_NAME);
        // should be schema name but we don't expose it like that
        String schemaName = rs.getString(SCHEMA_NAME);
        String identityDomain = null;
        String identityService = null;
        String container = null;
        if (hasIdentityDomain) {
            identityDomain = rs.getString(IDENTITY_DOMAIN);
        }
        if (hasContainer) {
            container = rs.getString(CONTAINER);
        }
        if (hasServiceName) {
            identityService = rs.getString(IDENTITY_SERVICE);
        }
        
        // We don't use the URI here, just the server name
        DataSourceTarget target = pool.modify().pool(poolName).container(container).schema(schemaName).build();
        SchemaTarget schema = schemas.schemaTarget(target.id());
        if (schema == null) {
        	// Without schema metadata no mapping is built, so load returns null for this request.
        	log.severe("*** Could not find schema metadata for: " + target.id());
        	return null;
        }
        // An identity domain is attached only when both the domain and the service name are
        // non-empty.
        if (!NullOrEmpty.nullOrEmpty(identityDomain) && !NullOrEmpty.nullOrEmpty(identityService)) {
        	schema = schema.modify().identityDomain(IdentityDomain.identityDomain(identityDomain, identityService)).build()
        			;
        }
        String serverName = uri.getServerName();
        RequestMapper mapper = dbMappings.requestMappers().serverName(serverName, -1);
        DatabaseURLMapping mapping = dbMappings.builder().mapper(mapper).schema(schema).build();
        return mapping;
    }

}
