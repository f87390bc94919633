package oracle.dbtools.common.util;

import java.util.concurrent.Callable;

import oracle.dbtools.common.UnrecoverableException;

/**
 * Loads a value once, on first request; a failure of the load is thrown as an
 * {@link UnrecoverableException} caused by it, and the next request tries again.
 */
public class AtomicLoader<T> {
	public AtomicLoader(final Callable<T> loader) {
		this.loader = loader;
	}

	public T get() {
		T loaded = value;
		if (loaded == null) {
			synchronized (this) {
				loaded = value;
				if (loaded == null) {
					try {
						loaded = loader.call();
					} catch (final RuntimeException e) {
						throw e;
					} catch (final Exception e) {
						throw UnrecoverableException.unrecoverable(e);
					}
					value = loaded;
				}
			}
		}
		return loaded;
	}

	private final Callable<T> loader;
	private volatile T value;
}
