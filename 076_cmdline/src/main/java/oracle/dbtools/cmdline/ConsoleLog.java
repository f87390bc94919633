/*
 * Writes log messages to an Appendable and drops anything below the level given at construction. A
 * message above that level is prefixed with the level name. A message at exactly that level is
 * written bare. A throwable is logged as its stack-trace text.
 */
package oracle.dbtools.cmdline;

import java.io.IOException;
import java.util.logging.Level;

import oracle.dbtools.common.util.Throwables;
import oracle.dbtools.plugin.api.logging.Log;

class ConsoleLog implements Log {

	ConsoleLog(Appendable out, Level level) {
		this.out = out;
		this.level = level;
	}

	public void fine(String msg) {
		log(FINE, msg);
	}

	public void fine(Throwable t) {
		log(FINE, t);
	}

	public void finer(String msg) {
		log(FINER, msg);
	}

	public void finer(Throwable t) {
		log(FINER, t);
	}

	public void finest(String msg) {
		log(FINEST, msg);
	}

	public void finest(Throwable t) {
		log(FINEST, t);
	}

	@Override
	public void info(String msg) {
		log(INFO, msg);
	}

	public void info(Throwable t) {
		log(INFO, t);
	}

	public boolean isLoggable(Level level) {
		return level.intValue() >= this.level.intValue();
	}

	public void severe(String msg) {
		log(SEVERE, msg);
	}

	public void severe(Throwable t) {
		log(SEVERE, t);
	}

	@Override
	public void warning(String msg) {
		log(WARNING, msg);
	}

	public void warning(Throwable t) {
		log(WARNING, t);
	}

	private void log(Level level, String msg) {
		if (level.intValue() >= this.level.intValue()) {
			try {
				// With an INFO threshold, info("x") prints "x", warning("x") prints "WARNING: x",
				// and fine messages are dropped.
				if (level.intValue() > this.level.intValue()) {
					out.append(level.getName());
					out.append(": ");
				}
				out.append(msg);
				out.append('\n');
			} catch (final IOException e) {
				// The Log methods do not declare IOException, so a write failure is rethrown
				// unchecked.
				throw new RuntimeException(e);
			}
		}
	}

	private void log(Level level, Throwable t) {
		log(level, Throwables.stackTrace(t));
	}

	private final Level level;

	private final Appendable out;

}
