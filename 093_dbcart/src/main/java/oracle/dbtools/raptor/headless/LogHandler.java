package oracle.dbtools.raptor.headless;

import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/** Where a headless command's log goes: a file, or the error stream ("stderr"). */
public class LogHandler {
	private static final LogHandler INSTANCE = new LogHandler();
	private Handler _handler;

	public static LogHandler getInstance() {
		return INSTANCE;
	}

	/** Sends the program's log to the file (or to the error stream for "stderr"), from now on. */
	public synchronized void setLogFile(String file, HeadlessCore core) throws InvalidCommandArgumentException {
		Logger root = Logger.getLogger(""); //$NON-NLS-1$
		if (_handler != null) {
			root.removeHandler(_handler);
			_handler.close();
		}
		try {
			_handler = "stderr".equalsIgnoreCase(file) ? new ConsoleHandler() : new FileHandler(file); //$NON-NLS-1$
		} catch (IOException e) {
			_handler = null;
			throw new InvalidCommandArgumentException(e.getMessage());
		}
		_handler.setFormatter(new SimpleFormatter());
		root.addHandler(_handler);
	}
}
