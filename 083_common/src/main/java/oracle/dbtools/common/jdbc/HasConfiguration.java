package oracle.dbtools.common.jdbc;

import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Something, such as the error of a pool, that carries the configuration of a pool.
 */
public interface HasConfiguration {
	Configuration conf();
}
