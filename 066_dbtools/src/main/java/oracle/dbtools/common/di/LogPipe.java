package oracle.dbtools.common.di;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * A {@link Log} that turns each call into a log record, passes it through {@link #filter} and
 * hands it to each sink that wants its level.
 */
public class LogPipe implements Log {
	private final List<LogSink> sinks = new ArrayList<>();

	public LogPipe(final Iterable<LogSink> sinks) {
		for (final LogSink sink : sinks) {
			this.sinks.add(sink);
		}
	}

	/**
	 * Hands the record to the sinks; subclasses may change or keep the record first.
	 *
	 * @return the record
	 */
	public LogRecord filter(final LogRecord lr) {
		for (final LogSink sink : sinks) {
			if (sink.isLoggable(lr.getLevel())) {
				sink.log(lr);
			}
		}
		return lr;
	}

	@Override
	public boolean isLoggable(final Level level) {
		for (final LogSink sink : sinks) {
			if (sink.isLoggable(level)) {
				return true;
			}
		}
		return false;
	}

	private void log(final Level level, final String msg) {
		filter(new LogRecord(level, msg));
	}

	private void log(final Level level, final Throwable t) {
		final LogRecord lr = new LogRecord(level, String.valueOf(t));
		lr.setThrown(t);
		filter(lr);
	}

	@Override
	public void fine(final String msg) {
		log(FINE, msg);
	}

	@Override
	public void fine(final Throwable t) {
		log(FINE, t);
	}

	@Override
	public void finer(final String msg) {
		log(FINER, msg);
	}

	@Override
	public void finer(final Throwable t) {
		log(FINER, t);
	}

	@Override
	public void finest(final String msg) {
		log(FINEST, msg);
	}

	@Override
	public void finest(final Throwable t) {
		log(FINEST, t);
	}

	@Override
	public void info(final String msg) {
		log(INFO, msg);
	}

	@Override
	public void info(final Throwable t) {
		log(INFO, t);
	}

	@Override
	public void severe(final String msg) {
		log(SEVERE, msg);
	}

	@Override
	public void severe(final Throwable t) {
		log(SEVERE, t);
	}

	@Override
	public void warning(final String msg) {
		log(WARNING, msg);
	}

	@Override
	public void warning(final Throwable t) {
		log(WARNING, t);
	}
}
