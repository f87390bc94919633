package oracle.dbtools.common.config.db;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * The destruction of one pool, run once by the {@link DatabasePoolDestroyer}'s thread after
 * {@link #submit()}.
 *
 * @param <T> the result of the destruction
 */
public class DatabasePoolDestroyTask<T> extends FutureTask<T> {

	private final ExecutorService executor;
	private final String uniquePoolName;

	DatabasePoolDestroyTask(final ExecutorService executor, final String uniquePoolName, final Callable<T> destroy) {
		super(destroy);
		this.executor = executor;
		this.uniquePoolName = uniquePoolName;
	}

	/**
	 * Hands the task to the destroyer's thread.
	 *
	 * @return the pending destruction
	 */
	public Future<T> submit() {
		executor.execute(this);
		return this;
	}

	@Override
	public String toString() {
		return "destroy pool: " + uniquePoolName;
	}
}
