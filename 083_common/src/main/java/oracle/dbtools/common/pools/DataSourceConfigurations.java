package oracle.dbtools.common.pools;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Where the configurations of the data sources (the database pools) are read.
 */
public interface DataSourceConfigurations {
	/**
	 * @param id the pool; null for the defaults
	 * @return the pool's configuration over the defaults, or null when there is no such pool
	 */
	Configuration conf(DataSourceIdentifier id);

	/**
	 * @return the settings every pool starts from
	 */
	Configuration defaults();
}
