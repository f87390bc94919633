/*
 * Supplies the injected mapping factory. The constructor captures the log, schema-target lookup,
 * request mappers and data-source targets. Each builder() call returns a mapping builder wired
 * with the first three, and the other two accessors hand back the shared instances unchanged.
 */
package oracle.dbtools.url.mapping.db;

import javax.inject.Inject;

import oracle.dbtools.common.pools.DataSourceTargets;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMappers;
import oracle.dbtools.url.mapping.db.targets.SchemaTargets;

/**
 * Simple provider for DatabaseURLMappings.
 *
 */
@Provides
public class DatabaseURLMappingsProvider implements DatabaseURLMappings {

    private final DataSourceTargets      dataSources;
    private final Log                    log;
    private final RequestMappers         requestMappers;
    private final SchemaTargets          schemas;

    @Inject
    DatabaseURLMappingsProvider(Log log, SchemaTargets schemas, RequestMappers requestMappers, DataSourceTargets dataSources) {
        this.log = log;
        this.schemas = schemas;
        this.requestMappers = requestMappers;
        this.dataSources = dataSources;
    }

    /**
     * Every call creates a new builder, so callers never share one, and the data-source targets
     * are not passed to it.
     */
    @Override
    public DatabaseURLMapping.Builder builder() {
        return new DatabaseURLMappingImpl.Builder(log, schemas, requestMappers);
    }

    @Override
    public DataSourceTargets dataSources() {
        return dataSources;
    }

    @Override
    public RequestMappers requestMappers() {
        return requestMappers;
    }

}
