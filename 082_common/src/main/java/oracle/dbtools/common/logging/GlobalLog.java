package oracle.dbtools.common.logging;

import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The program-wide log, for code that has no log handed to it: the same log as
 * {@link FallbackLog#log()}.
 */
public final class GlobalLog {

	private GlobalLog() {
	}

	public static Log getInstance() {
		return FallbackLog.log();
	}
}
