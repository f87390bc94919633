/*
 * Sends each level's messages and throwables to one java.util.logging logger named oracle.dbtools.
 * String calls go straight to that logger, and throwable calls go through log(Level, Throwable).
 * log() hands out one shared instance.
 */
package oracle.dbtools.common.di;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The {@link Log} of the program, over {@link java.util.logging}; {@link #log()} is the same log
 * for code that runs before or outside a scope of services.
 */
@Provides
public class FallbackLog implements Log {
	public static Log log() {
		return INSTANCE;
	}

	@Override
	public void fine(final String msg) {
		LOGGER.fine(msg);
	}

	@Override
	public void fine(final Throwable t) {
		log(Level.FINE, t);
	}

	@Override
	public void finer(final String msg) {
		LOGGER.finer(msg);
	}

	@Override
	public void finer(final Throwable t) {
		log(Level.FINER, t);
	}

	@Override
	public void finest(final String msg) {
		LOGGER.finest(msg);
	}

	@Override
	public void finest(final Throwable t) {
		log(Level.FINEST, t);
	}

	@Override
	public void info(final String msg) {
		LOGGER.info(msg);
	}

	@Override
	public void info(final Throwable t) {
		log(Level.INFO, t);
	}

	@Override
	public boolean isLoggable(final Level level) {
		return LOGGER.isLoggable(level);
	}

	@Override
	public void severe(final String msg) {
		LOGGER.severe(msg);
	}

	@Override
	public void severe(final Throwable t) {
		log(Level.SEVERE, t);
	}

	@Override
	public void warning(final String msg) {
		LOGGER.warning(msg);
	}

	@Override
	public void warning(final Throwable t) {
		log(Level.WARNING, t);
	}

	private static void log(final Level level, final Throwable t) {
		// String.valueOf turns a null localized message into the text "null". The throwable is
		// attached so that its stack trace reaches the logger's handlers.
		LOGGER.log(level, String.valueOf(t.getLocalizedMessage()), t);
	}

	private static final Logger LOGGER = Logger.getLogger("oracle.dbtools");
	/**
	 * log() returns this same object on every call, so all fallback logging goes through one
	 * instance and one logger.
	 */
	private static final Log INSTANCE = new FallbackLog();
}
