package oracle.dbtools.plugin.api.conf;

import java.util.concurrent.TimeUnit;

/**
 * A length of time, written as a number and a unit: ms, s, m, h or d (a bare number is
 * milliseconds).
 */
public final class TimeDuration {
	public TimeDuration(final long duration, final TimeUnit unit) {
		this.duration = duration;
		this.unit = unit;
	}

	public static TimeDuration parse(final String text) {
		final String t = text.trim().toLowerCase();
		int end = 0;
		while (end < t.length() && Character.isDigit(t.charAt(end))) {
			end++;
		}
		if (end == 0) {
			throw new IllegalArgumentException(text);
		}
		final long value = Long.parseLong(t.substring(0, end));
		switch (t.substring(end).trim()) {
		case "":
		case "ms":
			return new TimeDuration(value, TimeUnit.MILLISECONDS);
		case "s":
			return new TimeDuration(value, TimeUnit.SECONDS);
		case "m":
			return new TimeDuration(value, TimeUnit.MINUTES);
		case "h":
			return new TimeDuration(value, TimeUnit.HOURS);
		case "d":
			return new TimeDuration(value, TimeUnit.DAYS);
		default:
			throw new IllegalArgumentException(text);
		}
	}

	/**
	 * @return the length in the unit, truncated
	 */
	public long convertTo(final TimeUnit target) {
		return target.convert(duration, unit);
	}

	/**
	 * @return true when more than this length of time passed from start to end
	 */
	public boolean exceeded(final java.time.Instant start, final java.time.Instant end) {
		return java.time.Duration.between(start, end).toMillis() > toMillis();
	}

	public long toMillis() {
		return unit.toMillis(duration);
	}

	/**
	 * @return the length as {@link #parse(String)} reads it, e.g. {@code 30m}
	 */
	@Override
	public String toString() {
		switch (unit) {
		case SECONDS:
			return duration + "s";
		case MINUTES:
			return duration + "m";
		case HOURS:
			return duration + "h";
		case DAYS:
			return duration + "d";
		default:
			return toMillis() + "ms";
		}
	}

	private final long duration;
	private final TimeUnit unit;
}
