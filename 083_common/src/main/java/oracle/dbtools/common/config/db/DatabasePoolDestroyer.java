package oracle.dbtools.common.config.db;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.admin.UniversalConnectionPoolManager;

/**
 * Destroys the pools that are no longer used, on a thread of its own: a pool whose connections are
 * all back is destroyed at once; otherwise the borrowed connections get the graceful timeout to
 * come back before the pool is destroyed anyway.
 */
@Provides
@ApplicationScoped
public class DatabasePoolDestroyer implements AutoCloseable {

	private final ExecutorService executor;
	private final Log log;
	private final UniversalConnectionPoolManager manager;

	@Inject
	public DatabasePoolDestroyer(final Log log, final UniversalConnectionPoolManager manager) {
		this.log = log;
		this.manager = manager;
		this.executor = Executors.newSingleThreadExecutor(r -> {
			final Thread thread = new Thread(r, "database-pool-destroyer");
			thread.setDaemon(true);
			return thread;
		});
	}

	/**
	 * @param uniquePoolName  the name the pool has in the pool manager
	 * @param gracefulTimeout how long borrowed connections may still be used
	 * @return the task destroying the pool, not yet submitted; its result is the pool's name
	 */
	public DatabasePoolDestroyTask<String> destroyPoolTask(final String uniquePoolName,
			final TimeDuration gracefulTimeout) {
		return new DatabasePoolDestroyTask<>(executor, uniquePoolName, () -> {
			destroy(uniquePoolName, gracefulTimeout);
			return uniquePoolName;
		});
	}

	/**
	 * Waits for the destructions already submitted, each within its graceful timeout, then stops
	 * the thread.
	 */
	@Override
	public void close() throws InterruptedException {
		executor.shutdown();
		executor.awaitTermination(1, TimeUnit.MINUTES);
	}

	private void destroy(final String uniquePoolName, final TimeDuration gracefulTimeout)
			throws UniversalConnectionPoolException, InterruptedException {
		final UniversalConnectionPool pool;
		try {
			pool = manager.getConnectionPool(uniquePoolName);
		} catch (final UniversalConnectionPoolException e) {
			log.fine("Pool: " + uniquePoolName + " is already gone");
			return;
		}
		final long deadline = System.currentTimeMillis() + gracefulTimeout.toMillis();
		while (pool.getBorrowedConnectionsCount() > 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(Math.min(POLL_MILLIS, Math.max(1, deadline - System.currentTimeMillis())));
		}
		if (pool.getBorrowedConnectionsCount() > 0) {
			log.warning("Destroying pool: " + uniquePoolName + " with " + pool.getBorrowedConnectionsCount()
					+ " connections still in use after " + gracefulTimeout);
		}
		manager.destroyConnectionPool(uniquePoolName);
		log.fine("Destroyed pool: " + uniquePoolName);
	}

	private static final long POLL_MILLIS = 100;
}
