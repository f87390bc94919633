/*
 * Turns a servlet request into a JDBCPoolURLMapping when the request mapper matches it, and
 * returns null otherwise. On each match it fetches the pool for the configured locator from the
 * cache and tags the new mapping with the locator's identifier.
 */
package oracle.dbtools.jdbc.pools;

import javax.servlet.ServletRequest;

import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.URLMapper;

public class JDBCPoolURLMapper implements URLMapper {

	private final JDBCPoolLocator locator;
	private final Log log;
	private final RequestMapper mapper;
	private final JDBCPoolCache poolCache;

	public JDBCPoolURLMapper(Log log, JDBCPoolCache poolCache, RequestMapper mapper, JDBCPoolLocator locator) {
		this.log = log;
		this.mapper = mapper;
		this.poolCache = poolCache;
		this.locator = locator;
	}

	@Override
	public JDBCPoolURLMapping map(ServletRequest request) {
		if (mapper.matches(request)) {
			JDBCPool pool = poolCache.pool(locator);
			JDBCPoolURLMapping target = new JDBCPoolURLMapping(log, mapper, locator.id(), pool);
			return target;
		}
		return null;
	}

}
