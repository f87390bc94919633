/*
 * Keeps a java.util.logging Logger together with its log file name. log and info forward straight
 * to the logger, and getLogFile lets workflows tell the user where the log is.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WorkflowLogger {
	private Logger logger;
	private String logFile;

	public WorkflowLogger(Logger logger, String logFile) {
		this.logger = logger;
		this.logFile = logFile;
	}

	public void info(String message) {
		logger.info(message);
	}

	public void logWithTs(Level level, String message) {
	}

	public void log(Level level, String message) {
		logger.log(level, message);
	}

	public Logger getLogger() {
		return logger;
	}

	public String getLogFile() {
		return logFile;
	}
}
