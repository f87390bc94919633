package oracle.dbtools.common.timing;

import java.util.concurrent.TimeUnit;

import oracle.dbtools.plugin.api.conf.TimeDuration;

/**
 * A span of time that starts when it is made (or reset) and lasts a duration, measured on a clock.
 * Lifetimes order by their start: the later started is the greater.
 */
public final class Lifetime implements Comparable<Lifetime> {
	public Lifetime(final TimingClock clock, final TimeDuration duration) {
		this.clock = clock;
		this.duration = duration;
		this.created = clock.now();
	}

	@Override
	public int compareTo(final Lifetime other) {
		return Long.compare(created, other.created);
	}

	/**
	 * @return when it started, in milliseconds of the clock
	 */
	public long created() {
		return created;
	}

	public TimeDuration duration() {
		return duration;
	}

	/**
	 * @return when it ends, in milliseconds of the clock
	 */
	public long expires() {
		return created + duration.convertTo(TimeUnit.MILLISECONDS);
	}

	/**
	 * @return true once the clock has passed its end
	 */
	public boolean exceeded() {
		return clock.now() > expires();
	}

	/**
	 * Starts it again from now.
	 */
	public void reset() {
		created = clock.now();
	}

	@Override
	public String toString() {
		return "Lifetime [created=" + created + ", duration=" + duration + "]";
	}

	private final TimingClock clock;
	private volatile long created;
	private final TimeDuration duration;
}
