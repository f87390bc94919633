/*
 * Builds a configured pool data source from a database pool configuration. load first opens a test
 * connection to validate the settings and describe the database. It then creates a pool data
 * source and applies credentials, URL, connection properties, an optional wallet, sizing and
 * timeout settings, and a labeling callback carrying a retry strategy and a schema black list. One
 * borrow forces the pool to start, after which the named pool is fetched from the pool manager and
 * wrapped, with a destroy-task closer and any wallet, in a ConfiguredPoolDataSourceImpl; failures
 * surface as ConnectionPoolException.
 */
package oracle.dbtools.common.config.db;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.concurrent.RetryStrategy;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.ConnectionPoolExceptions;
import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.ucp.Connections;
import oracle.dbtools.common.util.IOStreamsProvider;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Selector;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.admin.UniversalConnectionPoolManager;
import oracle.ucp.jdbc.PoolDataSource;
import oracle.ucp.jdbc.PoolDataSourceFactory;

@Provides
public class ConfiguredPoolDataSourceImplLoader
{
	private final Connections callbacks;
	private final DatabasePoolDestroyer destroyer;
	private final Log log;
        private final UniversalConnectionPoolManager manager;
	private final IOStreams streams;
	private final DatabaseURLs urls;
	private final Path walletCacheFolder;
        
        /**
         * Convenience constructor that supplies the shared IOStreams instance and a new pool
         * manager provider built on the same log.
         */
        public ConfiguredPoolDataSourceImplLoader(final Log log, final DatabaseURLs urls,
                                                    final Connections callbacks,
                                                    final DatabasePoolDestroyer destroyer,
                                                    final String walletCacheFolder)
        {
            this(log, IOStreamsProvider.getInstance(), urls, callbacks,
                                                         destroyer,
                                                         new UniversalConnectionPoolManagerProvider(log),
                                                         walletCacheFolder);
        }

	@Inject
	ConfiguredPoolDataSourceImplLoader(final Log log, final IOStreams streams, final DatabaseURLs urls,
										final Connections callbacks, final DatabasePoolDestroyer destroyer,
                                                                        final UniversalConnectionPoolManager manager,
												@Named("db.wallet.cache") final String walletCacheFolder)
	{
            // A null folder name is passed on as a null Path instead of being resolved.
            this(log, streams, urls, callbacks, destroyer, manager, walletCacheFolder == null? null : Paths.get(walletCacheFolder));
	}
        
        ConfiguredPoolDataSourceImplLoader(final Log log, final IOStreams streams, final DatabaseURLs urls,
                                                final Connections callbacks, final DatabasePoolDestroyer destroyer,
                                                final UniversalConnectionPoolManager manager,
                                                final Path walletCacheFolder)
	{
		super();
		this.log = log;
		this.streams = streams;
		this.urls = urls;
		this.callbacks = callbacks;
                this.destroyer = destroyer;
                this.manager = manager;
		this.walletCacheFolder = walletCacheFolder;
	}

	public ConfiguredPoolDataSourceImpl load(final DatabasePoolConfiguration conf) throws ConnectionPoolException
	{
		try
		{
			// Runs before any pool is created, so a bad configuration fails early; its failures
			// arrive as IllegalStateException and are handled by the outer catch.
			final ConnectionDescriptor descriptor = validatePool(conf);
			final String confName = conf.id().toString();
			final ConfigurationValues values = new ConfigurationValues(confName, conf, log);
			try
			{
				final PoolDataSource pds = PoolDataSourceFactory.getPoolDataSource();
				final ConnectionFactoryType connectionFactory = ConnectionFactoryType.connectionFactoryType(conf);
				log.fine("Using Connection Factory: " + connectionFactory);
				connectionFactory.configure(pds, conf);
                                // The unique pool name is also the key used later to fetch the
                                // pool from the manager and to name the pool for the destroy task.
                                pds.setConnectionPoolName(conf.uniquePoolName());
				final String passwd = values.getPassword("db.password");
				// Logged after the password is read, with password-like values masked.
				listConfiguration(confName, conf);
				pds.setUser(values.get("db.username"));
				pds.setPassword(passwd);
				final String url = urls.getURL(conf);
				pds.setURL(url);
				// The configuration's entries become JDBC connection properties; v$session.program
				// and autoCommit are filled in only when absent, so explicit settings win.
				final Properties props = Maps.asProperties(Maps.asMap(conf));
				if (props.getProperty("v$session.program") == null)
				{
					props.setProperty("v$session.program", Version.INSTANCE.getProductName());
				}
                                // Default to autocommit false unless the configuration overrides it
                                if (props.getProperty("autoCommit") == null) {
                                   props.setProperty("autoCommit", "false");
                                }
				// Runs before setConnectionProperties because the wallet step receives both props
				// and the data source, so anything it adds to props is included.
				final DatabasePoolWallet wallet = databasePoolWallet(conf, pds, props);
				pds.setConnectionProperties(props);
				// Each borrowed connection is validated before it is handed out.
				pds.setValidateConnectionOnBorrow(true);

				// Defaults when a key is absent: reuse count 1000, minimum 2, maximum 10, initial
				// 3, inactivity timeout 1800 seconds, abandoned timeout 0 and statement cache 10;
				// the maximum and initial limits pass Level.WARNING to the value reader.
				pds.setMaxConnectionReuseCount(values.intValue("jdbc.MaxConnectionReuseCount", 1000));
				pds.setMinPoolSize(values.intValue("jdbc.MinLimit", 2));
				pds.setMaxPoolSize(values.intValue(Level.WARNING, "jdbc.MaxLimit", 10));
				pds.setInitialPoolSize(values.intValue(Level.WARNING, "jdbc.InitialLimit", 3));
				pds.setInactiveConnectionTimeout(values.intValue("jdbc.InactivityTimeout", 1800));
                                final String jdbcAbandonedconnectiontimeout = "jdbc.AbandonedConnectionTimeout";
				pds.setAbandonedConnectionTimeout(values.intValue(jdbcAbandonedconnectiontimeout, 0));
                            	pds.setMaxStatements(values.intValue("jdbc.MaxStatementsLimit", 10));
                                //This enables FCF
				pds.setFastConnectionFailoverEnabled(values.booleanValue("jdbc.enableONS", false));
				pds.setONSConfiguration(values.get("jdbc.ONSConfig"));
				// db.proxyBlackList is parsed into an upper-case set and, together with the retry
				// strategy, handed to the connection labeling callback.
				final Set<String> schemaBlackList = schemaBlackList(values.get("db.proxyBlackList"));
				log.finer("\n\n\nBlack Listed db users: " + schemaBlackList);
				final RetryStrategy retries = retryStrategy(values);
				pds.registerConnectionLabelingCallback(callbacks.callback(retries, schemaBlackList));

				// this forces the pool to start
				try (final Connection conn = pds.getConnection())
                                {
                                    log.finest("Created Pool: " + conf.id() + " at: " + conf.created());
                                }
                                catch (final SQLException ex)
                                {
                                    log.warning(ex);
                                }
				// Looked up by unique pool name only after the forced start, from the manager
				// given at construction.
				final UniversalConnectionPool ucp = universalConnectionPool(conf.uniquePoolName());
				final PoolCloser poolCloser = poolCloser(conf);
				// The closer and the wallet, either of which may be null, are passed as extra
				// objects to the data source wrapper.
				final ConfiguredPoolDataSourceImpl pool = new ConfiguredPoolDataSourceImpl(log, conf, descriptor, pds, ucp,
                                                                                            poolCloser, wallet);
				return pool;
			}
			catch (SQLException ex)
			{
				// Both catches wrap the failure, including throwables that are not exceptions,
				// into a ConnectionPoolException tagged with the configuration's id.
				throw ConnectionPoolExceptions.from(conf.id(), conf, ex);
			}
			catch (Throwable ex)
			{
				throw ConnectionPoolExceptions.from(conf.id(), conf, ex);
			}
		}
		catch (IllegalStateException ex)
		{
			// Only reached for an IllegalStateException from validatePool or from the
			// ConfigurationValues setup, because the inner catch of Throwable takes any raised
			// inside the inner try; the cause is reported, not the wrapper.
			throw ConnectionPoolExceptions.from(conf.id(), conf, ex.getCause());
		}
	}

	private DatabasePoolWallet databasePoolWallet(final DatabasePoolConfiguration conf, final PoolDataSource pds, final Properties props) throws IOException, SQLException
	{
		// The configuration decides the folder, given this loader's cache folder; a null result
		// means no wallet, and the method returns null.
		final Path walletCacheFolder = conf.walletFolder(this.walletCacheFolder);
		if (walletCacheFolder != null)
		{
			final DatabasePoolWallet wallet = new DatabasePoolWallet(log, streams, walletCacheFolder, pds);
			return wallet.configure(conf, props);
		}
		return null;
	}

	private TimeDuration gracefulTimeout(final Configuration conf)
	{
		// An absent db.poolDestroyTimeout defaults to five minutes.
		final TimeDuration gracefulTimeout = TimeDuration.parse(conf.get("db.poolDestroyTimeout", "5m"));
		return gracefulTimeout;
	}

	private void listConfiguration(final String name, final Configuration conf)
	{
		final StringBuilder text = new StringBuilder();
		text.append("Configuration properties for: " + name + "\n");
		for (final String propName : conf.propertyNames())
		{
			text.append(propName);
			text.append('=');
			// Property names ending in .password, and db.wallet.zip, print as ******; for example
			// db.password=****** is shown, while db.username shows its real value.
			if (IS_PASSWORD.apply(propName))
			{
				text.append(PASSWORD_SUBSTITUTE);
			}
			else
			{
				final String value = conf.get(propName);
				text.append(value == null ? "null" : value.toString());
			}
			text.append("\n");
		}
		log.info(text.toString());
	}

	private PoolCloser poolCloser(final DatabasePoolConfiguration conf)
	{
		// Without a destroyer there is no closer, and null is passed on to the pool wrapper.
		if (destroyer == null)
		{
			return null;
		}
		final TimeDuration gracefulTimeout = gracefulTimeout(conf);
		final PoolCloser poolCloser = new PoolCloser(destroyer, conf.uniquePoolName(), gracefulTimeout);

		return poolCloser;
	}

	private RetryStrategy retryStrategy(final ConfigurationValues values)
	{
		final RetryStrategy.Builder retries = new RetryStrategy.Builder();
		// Defaults are a 100 ms back-off, a 2000 ms maximum interval and 3 retries, used when the
		// keys are absent.
		final TimeDuration backOffInterval = values.duration("db.aquireBackOffInterval", DEFAULT_BACK_OFF_INTERVAL);
		final TimeDuration maximumInterval = values.duration("db.acquireMaximumInterval", DEFAULT_MAXIMUM_INTERVAL);
		final int retryCount = values.intValue("db.acquireRetryCount", DEFAULT_RETRY_COUNT);
		return retries.log(log).backOffInterval(backOffInterval).maximumInterval(maximumInterval).retryCount(retryCount).build();
	}

	private Set<String> schemaBlackList(final String text)
	{
		final Set<String> blackList = new TreeSet<>();
		if (!NullOrEmpty.nullOrEmpty(text))
		{
			// Entries are upper-cased and kept in a sorted set, so "hr,scott,HR" yields [HR,
			// SCOTT]; null or empty text yields an empty set.
			for (final String schema : Text.commaDelimited(text))
			{
				blackList.add(schema.toUpperCase());
			}
		}
		return blackList;
	}

	private UniversalConnectionPool universalConnectionPool(final String uniquePoolName) throws UniversalConnectionPoolException
	{
		final UniversalConnectionPool ucp = manager.getConnectionPool(uniquePoolName);
		return ucp;
	}

	private ConnectionDescriptor validatePool(final Configuration conf) throws IllegalStateException
	{
		final ValidatedConnectionFactory factory = ValidatedConnectionFactory.from(conf);
		// A usable factory yields a descriptor from a one-off connection that is closed right
		// away; otherwise the factory's error is wrapped in the thrown IllegalStateException.
		if (factory.isValid())
		{
			try (final Connection conn = factory.getConnection())
			{
				return ConnectionDescriptor.descriptor(conn, conf);
			}
			catch (final SQLException ex)
			{
				throw new IllegalStateException(ex);
			}
		}
		throw new IllegalStateException(factory.error());
	}

	private static final TimeDuration DEFAULT_BACK_OFF_INTERVAL = new TimeDuration(100, TimeUnit.MILLISECONDS);
	private static final TimeDuration DEFAULT_MAXIMUM_INTERVAL = new TimeDuration(2000, TimeUnit.MILLISECONDS);
	private static final int DEFAULT_RETRY_COUNT = 3;

	private static final Selector<String> IS_PASSWORD = new IsPassword();

	private static final String PASSWORD_SUBSTITUTE = "******";

        private static class IsPassword implements Selector<String>
	{
		@Override
		public Boolean apply(final String x)
		{
			return x.endsWith(".password") || "db.wallet.zip".equals(x);
		}

	}

	/**
	 * Closing submits at most one destroy task for the named pool, using the graceful timeout.
	 */
	private static class PoolCloser implements AutoCloseable
	{
		private final DatabasePoolDestroyer destroyer;

		@SuppressWarnings("rawtypes")
		private final AtomicReference<DatabasePoolDestroyTask> destroyTask;

		@SuppressWarnings({ "rawtypes", "unchecked" })
		public PoolCloser(final DatabasePoolDestroyer destroyer, final String uniquePoolName, final TimeDuration gracefulTimeout)
		{
			super();
			this.destroyer = destroyer;
			this.uniquePoolName = uniquePoolName;
			this.gracefulTimeout = gracefulTimeout;
			destroyTask = new AtomicReference<>();
		}

		private final TimeDuration gracefulTimeout;
		private final String uniquePoolName;

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void close() throws Exception
		{
			// The null check avoids building a task on repeat closes; compareAndSet ensures that
			// under concurrent closes only the thread that stores its task submits it, and any
			// other task built in the race is dropped unsubmitted.
			if (destroyTask.get() == null)
			{
				final DatabasePoolDestroyTask task = destroyer.destroyPoolTask(uniquePoolName, gracefulTimeout);
				if (destroyTask.compareAndSet(null, task))
				{
					task.submit();
				}
			}
		}

	}
}
