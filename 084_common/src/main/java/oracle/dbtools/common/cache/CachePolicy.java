/*
 * Holds the full-refresh interval, in milliseconds, that the cache compares against elapsed
 * System.currentTimeMillis time. Only this package can call build(), and an interval left at 0
 * reloads whenever at least one millisecond has passed since the last reload.
 */
package oracle.dbtools.common.cache;

public class CachePolicy {

	public static class Builder {

		public Builder fullRefreshInterval(long fullRefreshInterval) {
			this.fullRefreshInterval = fullRefreshInterval;
			return this;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Builder [fullRefreshInterval=");
			builder.append(fullRefreshInterval);
			builder.append("]");
			return builder.toString();
		}
		
		CachePolicy build() {
			return new CachePolicy(fullRefreshInterval);
		}
		
		private Builder() {}
		
		private long fullRefreshInterval;
		
	}

	public static Builder builder() {
		return new Builder();
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CachePolicy [fullRefreshInterval=");
		builder.append(fullRefreshInterval);
		builder.append("]");
		return builder.toString();
	}

	private CachePolicy(long fullRefreshInterval) {
		this.fullRefreshInterval = fullRefreshInterval;
	}
	
	long fullRefreshInterval() {
		return fullRefreshInterval;
	}
	
	private final long fullRefreshInterval;
	
}
