/*
 * Static bridge to the injected DataSourceTargets: setup stores it in a volatile field, and
 * instance() and both instance methods forward to it. Calls made before setup or after teardown
 * throw IllegalStateException.
 */
package oracle.dbtools.common.jdbc.provider;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.DataSourceTargets;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.service.model.Service;

@Service
public class LegacyDataSourceTargets implements DataSourceTargets {
	
	private static volatile DataSourceTargets delegate;
	
	public static DataSourceTargets instance() {
		return checkSetup();
	}
	
	public static void setup(Services services) {
		DataSourceTargets pools = services.acquire(DataSourceTargets.class);
		services.acquire(DataSourceProvider.class);
		delegate = pools;
	}
	
	public static void teardown() {
		delegate = null;
	}
	
	/**
	 * Reads the volatile field once into a local so the null check and the returned value refer to
	 * the same instance, even if teardown runs at the same moment.
	 */
	private static DataSourceTargets checkSetup() {
		DataSourceTargets d = delegate;
		if(d == null) {
			throw new IllegalStateException();
		}
		return d;
	}

	@Override
	public DataSourceTarget.Builder builder(PoolType poolType, String pool) {
		return checkSetup().builder(poolType, pool);
	}

	@Override
	public DataSourceTarget target(DataSourceIdentifier id) {
		return checkSetup().target(id);
	}
}
