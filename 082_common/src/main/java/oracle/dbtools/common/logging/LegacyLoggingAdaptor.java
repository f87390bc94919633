/*
 * Adapts the older utility log to the plug-in Log interface by forwarding each call to the wrapped
 * log. Info, warning and severe messages go to the matching level. Fine, finer and finest all go
 * to the old log's fine level, so output no longer tells those three apart.
 */
package oracle.dbtools.common.logging;

import java.util.logging.Level;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * The plug-in logging interface over the older {@link oracle.dbtools.common.util.Log}; finer and
 * finest messages go to its fine level.
 */
public class LegacyLoggingAdaptor implements Log {
	private final oracle.dbtools.common.util.Log log;

	public LegacyLoggingAdaptor(final oracle.dbtools.common.util.Log log) {
		this.log = log;
	}

	@Override
	public void fine(final String msg) {
		log.fine(msg);
	}

	@Override
	public void fine(final Throwable t) {
		log.fine(t);
	}

	@Override
	public void finer(final String msg) {
		log.fine(msg);
	}

	@Override
	public void finer(final Throwable t) {
		log.fine(t);
	}

	@Override
	public void finest(final String msg) {
		log.fine(msg);
	}

	@Override
	public void finest(final Throwable t) {
		log.fine(t);
	}

	@Override
	public void info(final String msg) {
		log.info(msg);
	}

	@Override
	public void info(final Throwable t) {
		log.info(t);
	}

	@Override
	public boolean isLoggable(final Level level) {
		// The level is passed through unchanged, while finer and finest messages are written at
		// fine, so a check against FINEST can disagree with the level a message is actually
		// written at.
		return log.isLoggable(level);
	}

	@Override
	public void severe(final String msg) {
		log.severe(msg);
	}

	@Override
	public void severe(final Throwable t) {
		log.severe(t);
	}

	@Override
	public void warning(final String msg) {
		log.warning(msg);
	}

	@Override
	public void warning(final Throwable t) {
		log.warning(t);
	}
}
