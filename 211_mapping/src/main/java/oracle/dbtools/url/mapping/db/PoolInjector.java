/*
 * Injects database connections from a SchemaConnectionFactory into a Services.Builder scope and
 * keeps each injected connection so it can be closed later. The public constructor registers one
 * closer with the scope's onClose, which closes every recorded connection. Injectors made by via
 * share the same list and scope, so their connections are closed by that same closer. Injection
 * failures are turned into HTTP error exceptions.
 */
package oracle.dbtools.url.mapping.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.dbtools.common.config.db.SchemaConnectionFactory;
import oracle.dbtools.common.di.DependencyConstraints;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.util.Arrays;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.ServiceUnavailableException;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.TargetNotAvailableException;

public class PoolInjector
{
	public PoolInjector(Log log, SchemaConnectionFactory factory, Services.Builder services)
	{
		this(log, factory, services, new ArrayList<Connection>());
		// The closer is registered only here, not in the private constructor, so injectors derived
		// through via do not add further closers.
		this.scope.onClose(new InjectedConnectionsCloser(this));
	}
	private PoolInjector(Log log, SchemaConnectionFactory factory, Services.Builder services, List<Connection> injectedConnections)
	{
		this.log = log;
		this.factory = factory;
		this.scope = services;
		this.injected = injectedConnections;
	}
	public PoolInjector inject(DependencyConstraints... dependencies) 
	{ 
		return inject(Arrays.asSet(dependencies)); 
	}
	/**
	 * A ConnectionPoolException becomes TargetNotAvailableException, a SQLException becomes
	 * ServiceUnavailableException, and any other Throwable becomes InternalServerException; each
	 * handler closes conn first.
	 */
	public PoolInjector inject(Set<DependencyConstraints> dependencies)  throws ConnectionPoolException, ServiceUnavailableException, InternalServerException
	{
		Connection conn = null;
		try
		{
			conn = factory.inject(scope, dependencies);
			if ( conn != null )
			{
				// Null results are not recorded, so the closer only iterates real connections.
				injected.add(conn);
			}
			return this;
		}
		catch ( ConnectionPoolException e )
		{
			close(conn);
			throw new TargetNotAvailableException(e);
		}
		catch ( SQLException e )
		{
			close(conn);
			throw new ServiceUnavailableException(e);
		}
		catch ( Throwable e )
		{
			close(conn);
			throw new InternalServerException(e);
		}
	}
	/**
	 * The new injector reuses this injector's log, scope and connection list, and only the factory
	 * changes.
	 */
	public PoolInjector via(SchemaConnectionFactory factory)
	{
		return new PoolInjector(log, factory, scope, injected);
	}
	private void close()
	{
		for ( Connection conn : injected )
		{
			close(conn);
		}
	}
	private final void close(Connection conn)
	{
		Closeables.close(conn);
	}
	private final List<Connection> injected;
	private final Log log;
	private final Services.Builder scope;
	private final SchemaConnectionFactory factory;
	
	private static final class InjectedConnectionsCloser implements Runnable
	{
		private InjectedConnectionsCloser(PoolInjector poolInjector)
		{
			this.poolInjector = poolInjector;
		}
		@Override 
		public void run() { poolInjector.close(); }
		private final PoolInjector poolInjector;
	}
}
