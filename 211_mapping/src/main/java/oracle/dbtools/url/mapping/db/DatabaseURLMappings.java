package oracle.dbtools.url.mapping.db;

import oracle.dbtools.common.pools.DataSourceTargets;
import oracle.dbtools.url.mapping.RequestMappers;

/**
 * Makes the URL mappings of database pools and schemas: a builder of one mapping, and the pools
 * and request mappers the mappings are made over.
 */
public interface DatabaseURLMappings {

    DatabaseURLMapping.Builder builder();

    DataSourceTargets dataSources();

    RequestMappers requestMappers();
}
