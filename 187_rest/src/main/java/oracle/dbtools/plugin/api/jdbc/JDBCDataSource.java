package oracle.dbtools.plugin.api.jdbc;

/**
 * A data source that backs the database targets of a URL mapping loader (see
 * {@code oracle.dbtools.url.mapping.URLMappingLoader#jdbcDataSource()}); the loaders here give none,
 * each of their mappings having its own pool.
 */
public interface JDBCDataSource {
}
