/*
 * Plugin logging facade with a message overload and a throwable overload per level, plus a check
 * for whether a level is enabled.
 */
package oracle.dbtools.plugin.api.logging;

import java.util.logging.Level;

/**
 * Log of a plugin: messages and exceptions at the levels of {@link java.util.logging.Level}.
 */
public interface Log {
	/**
	 * Aliases of the java.util.logging levels, so callers of isLoggable can name a level through
	 * this interface alone.
	 */
	Level SEVERE = Level.SEVERE;
	Level WARNING = Level.WARNING;
	Level INFO = Level.INFO;
	Level FINE = Level.FINE;
	Level FINER = Level.FINER;
	Level FINEST = Level.FINEST;

	void fine(String msg);

	void fine(Throwable t);

	void finer(String msg);

	void finer(Throwable t);

	void finest(String msg);

	void finest(Throwable t);

	void info(String msg);

	void info(Throwable t);

	/**
	 * Lets callers skip building messages for levels that would be dropped.
	 */
	boolean isLoggable(Level level);

	void severe(String msg);

	void severe(Throwable t);

	void warning(String msg);

	void warning(Throwable t);
}
