/*
 * Formats a java.util.logging record as one line: the time, level and logger name, each followed
 * by a space, then the message with its parameters filled in, then the throwable's stack trace on
 * further lines. The Builder starts with all four parts shown, hideAll turns them all off, and
 * build copies its flags into the formatter.
 */
package oracle.dbtools.common.logging;

import java.text.MessageFormat;
import java.time.Instant;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats a log record on one line: its time, level and logger, then its message (with its
 * parameters), then the stack trace of its throwable. The builder chooses which of these show.
 */
public class JDKLogFormatter extends Formatter {
	private final boolean time;
	private final boolean level;
	private final boolean logger;
	private final boolean thrown;

	/**
	 * The flags are copied, so changing the builder afterwards does not affect a formatter already
	 * built.
	 */
	private JDKLogFormatter(final Builder b) {
		this.time = b.time;
		this.level = b.level;
		this.logger = b.logger;
		this.thrown = b.thrown;
	}

	@Override
	public String format(final LogRecord lr) {
		final StringBuilder b = new StringBuilder();
		if (time) {
			b.append(Instant.ofEpochMilli(lr.getMillis())).append(' ');
		}
		if (level) {
			b.append(lr.getLevel()).append(' ');
		}
		if (logger && lr.getLoggerName() != null) {
			b.append(lr.getLoggerName()).append(' ');
		}
		b.append(message(lr)).append('\n');
		if (thrown && lr.getThrown() != null) {
			b.append(oracle.dbtools.common.util.Throwables.stackTrace(lr.getThrown())).append('\n');
		}
		return b.toString();
	}

	private static String message(final LogRecord lr) {
		final String msg = lr.getMessage() == null ? "" : lr.getMessage();
		final Object[] parameters = lr.getParameters();
		// Parameters are only applied when the message has a brace, e.g. "{0} rows" with 3 gives
		// "3 rows".
		if (parameters == null || parameters.length == 0 || !msg.contains("{")) {
			return msg;
		}
		try {
			return MessageFormat.format(msg, parameters);
		} catch (final IllegalArgumentException e) {
			return msg;
		}
	}

	public static class Builder {
		private boolean time = true;
		private boolean level = true;
		private boolean logger = true;
		private boolean thrown = true;

		/**
		 * Shows the message only.
		 */
		public Builder hideAll() {
			time = false;
			level = false;
			logger = false;
			thrown = false;
			return this;
		}

		public Formatter build() {
			return new JDKLogFormatter(this);
		}
	}
}
