package oracle.dbtools.jdbc.pools;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Where a pool's settings come from: its identifier, its configuration, and the filter that adds
 * what is served with the pool (privileges, modules).
 */
public interface JDBCPoolLocator {
	Configuration conf();

	DataSourceIdentifier id();

	JDBCPoolFilter poolFilter();
}
