package oracle.dbtools.common.concurrent;

import java.util.concurrent.Callable;

import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * How often, and how far apart, a failing action is tried again: after each failure it waits the
 * back-off interval, doubled each time up to the maximum interval, until the retries are spent.
 */
public final class RetryStrategy {

	private final Log log;
	private final long backOffMillis;
	private final long maximumMillis;
	private final int retryCount;

	private RetryStrategy(final Builder b) {
		this.log = b.log;
		this.backOffMillis = b.backOffInterval == null ? 0 : b.backOffInterval.toMillis();
		this.maximumMillis = b.maximumInterval == null ? backOffMillis : b.maximumInterval.toMillis();
		this.retryCount = b.retryCount;
	}

	/**
	 * Runs the action; when it fails it is tried again as the strategy says.
	 *
	 * @return what the action gives
	 * @throws Exception the action's last failure, when every try failed
	 */
	public <T> T run(final Callable<T> action) throws Exception {
		long wait = backOffMillis;
		for (int attempt = 0;; attempt++) {
			try {
				return action.call();
			} catch (final Exception e) {
				if (attempt >= retryCount) {
					throw e;
				}
				if (log != null) {
					log.fine("Retrying after failure " + (attempt + 1) + " of " + (retryCount + 1) + ": " + e);
				}
				if (wait > 0) {
					Thread.sleep(wait);
				}
				wait = Math.min(maximumMillis, Math.max(1, wait * 2));
			}
		}
	}

	public int retryCount() {
		return retryCount;
	}

	public static final class Builder {
		private Log log;
		private TimeDuration backOffInterval;
		private TimeDuration maximumInterval;
		private int retryCount;

		public Builder log(final Log log) {
			this.log = log;
			return this;
		}

		public Builder backOffInterval(final TimeDuration interval) {
			this.backOffInterval = interval;
			return this;
		}

		public Builder maximumInterval(final TimeDuration interval) {
			this.maximumInterval = interval;
			return this;
		}

		public Builder retryCount(final int count) {
			this.retryCount = count;
			return this;
		}

		public RetryStrategy build() {
			return new RetryStrategy(this);
		}
	}
}
