package oracle.dbtools.common.util;

import java.time.Instant;

/**
 * Timestamps as ISO-8601 text, e.g. {@code 2024-01-31T12:00:00Z}.
 */
public final class Timestamps {
	private Timestamps() {
	}

	/**
	 * @return the milliseconds since the epoch of the ISO-8601 instant text
	 */
	public static long valueOf(final String text) {
		return Instant.parse(text).toEpochMilli();
	}

	/**
	 * @return the ISO-8601 text of the instant, milliseconds since the epoch (the inverse of
	 *         {@link #valueOf(String)})
	 */
	public static String toString(final long millis) {
		return Instant.ofEpochMilli(millis).toString();
	}

	/**
	 * @return the ISO-8601 text of the date's instant
	 */
	public static String toString(final java.util.Date date) {
		return toString(date.getTime());
	}
}
