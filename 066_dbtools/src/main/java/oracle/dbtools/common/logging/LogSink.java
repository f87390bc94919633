package oracle.dbtools.common.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * A destination of log records.
 */
public interface LogSink {
	/**
	 * @return true if records of the level are wanted
	 */
	boolean isLoggable(Level level);

	void log(LogRecord lr);
}
