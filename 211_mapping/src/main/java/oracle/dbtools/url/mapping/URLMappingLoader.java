package oracle.dbtools.url.mapping;

import javax.servlet.ServletRequest;

import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;

/**
 * A source of {@link URLMapping}s: {@link URLMappingCache} asks each loader in turn for the mapping
 * of a request it has not cached.
 */
public interface URLMappingLoader {
	/**
	 * @return the data source that backs every mapping of this loader, or null when each mapping
	 *         has its own
	 */
	default JDBCDataSource jdbcDataSource() {
		return null;
	}

	/**
	 * @param request an HTTP request
	 * @return the mapping of the request, or null when this loader does not map it
	 */
	URLMapping load(ServletRequest request);
}
