package oracle.dbtools.common.config.db;

import oracle.ucp.UniversalConnectionPool;

/**
 * an object which contains a UCP pool
 * 
 *
 */
interface HasUniversalConnectionPool {

	/**
	 * Return the wrapped {@link UniversalConnectionPool}.
	 * 
	 * @return the wrapped {@link UniversalConnectionPool}.
	 */
	UniversalConnectionPool universalConnectionPool();
}
