/*
 * Pairs a pooled data source with the configuration it was built from, the descriptor of the
 * database it reaches and the underlying pool handle, which is used to report whether the pool is
 * live. The delegate data source and any extra objects are handed to the PoolDataSourceThunk
 * superclass.
 */
package oracle.dbtools.common.config.db;

import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.UniversalConnectionPoolLifeCycleState;
import oracle.ucp.jdbc.PoolDataSource;

class ConfiguredPoolDataSourceImpl extends PoolDataSourceThunk implements ConfiguredPoolDataSource
{
	private final DatabasePoolConfiguration conf;
	private final ConnectionDescriptor descriptor;
	private final transient UniversalConnectionPool ucp;
        
	/**
	 * The copy shares the source's configuration, descriptor and pool handle instead of creating
	 * new ones.
	 */
	ConfiguredPoolDataSourceImpl(final ConfiguredPoolDataSourceImpl delegate)
	{
		super(delegate);
		this.descriptor = delegate.descriptor;
		this.conf = delegate.conf;
                this.ucp = delegate.ucp;
	}

	ConfiguredPoolDataSourceImpl(final Log log, final DatabasePoolConfiguration conf,
								  final ConnectionDescriptor descriptor, final PoolDataSource delegate,
                                                                  final UniversalConnectionPool ucp,
								  final Object... alsoClose)
	{
		super(log, delegate, alsoClose);
		this.descriptor = descriptor;
		this.conf = conf;
                this.ucp = ucp;
	}

	@Override
	public DatabasePoolConfiguration conf()
	{
		return conf;
	}

	@Override
	public ConnectionDescriptor descriptor()
	{
		return descriptor;
	}

	@Override
        public boolean isValid()
        {
            UniversalConnectionPoolLifeCycleState lifeCycleState = ucp.getLifeCycleState();
            // Only the running and starting states count as valid; any other state, such as a
            // stopped pool, gives false.
            boolean isValid = UniversalConnectionPoolLifeCycleState.LIFE_CYCLE_RUNNING.equals(lifeCycleState) ||
                              UniversalConnectionPoolLifeCycleState.LIFE_CYCLE_STARTING.equals(lifeCycleState);
            return isValid;
        }

	@Override
	public String toString()
	{
		return conf.toString();
	}
        
        @Override
        public UniversalConnectionPool universalConnectionPool()
        {
            return ucp;
        }
}
