/*
 * Creates and caches one java.util.logging Logger per workflow name, and each logger writes to
 * three handlers. A console handler that is shared by all loggers prints INFO-level records with a
 * timestamp. The actionHandler prints WARNING and SEVERE records as the bare message. A
 * per-workflow FileHandler appends every record the logger lets through to a file in the
 * database's log directory. setLogLevel changes a shared level, and getLogger applies that level
 * to a logger each time it hands it out.
 */
package oracle.dbtools.extension.rcv.controllers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import oracle.dbtools.extension.rcv.commands.RCVCommand;

public class LogManager {
    private static Handler consoleHandler = new ConsoleHandler();

    private static class CustomFormatter extends SimpleFormatter {
        private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        @Override
        public String format(LogRecord record) {
            // Output looks like "yyyy-MM-dd HH:mm:ss: message" with no level, source or stack
            // trace.
            String timestamp = dateFormat.format(new Date(record.getMillis()));
            return timestamp + ": " + record.getMessage() + "\n";
        }
    }
    private static ConsoleHandler actionHandler = new ConsoleHandler();
    private static HashMap<String, Logger> loggers;
    private static HashMap<String, String> logFiles;
    private static Level logLevel;

    static {
        actionHandler.setLevel(Level.WARNING);
        actionHandler.setFormatter(new SimpleFormatter() {
            @Override
            public String format(LogRecord record) {
                return record.getMessage() + "\n";
            }
        });
        // Both maps are keyed by workflow name only.
        loggers = new HashMap<String, Logger>();
        logFiles = new HashMap<String, String>();
        logLevel = Level.FINE;
    }

    private LogManager() {}

    /**
     * Returns a logger object for a workflow.
     * @param workflowName
     * @param dbUniqueName
     * @return
     */
    public static Logger getLogger(String workflowName, String dbUniqueName) {
        String logDirectory = RCVCommand.getLogDirectory(dbUniqueName);
        // Because the cache key is the workflow name alone, the log directory and file are fixed
        // by the dbUniqueName passed on the first call. A later call with another database gets
        // the same logger back.
        if (!loggers.containsKey(workflowName)) {
            Logger logger = Logger.getLogger(workflowName);
            logger.setLevel(logLevel);
            logger.setUseParentHandlers(false);
            // The handler is shared, so this line and setFilter below replace its formatter and
            // filter each time a new workflow is registered. The new values are the same as
            // before.
            consoleHandler.setFormatter(new CustomFormatter());
            logger.addHandler(consoleHandler);
            // Create a filter to restrict the log level for the console handler
            Filter consoleFilter = new Filter() {
                @Override
                public boolean isLoggable(LogRecord record) {
                    // WARNING and above are dropped here because actionHandler already prints
                    // them; without this, warnings and severe messages would appear twice.
                    if (record.getLevel().intValue() >=  Level.WARNING.intValue()) {
                    	return false;
                    }
                    return record.getLevel().intValue() >= Level.INFO.intValue();
                }
            };
            // Apply the filter to the console handler
            consoleHandler.setFilter(consoleFilter);
            logger.addHandler(actionHandler);
            Path path = Paths.get(logDirectory);
            String logFile = getLogFile(workflowName, dbUniqueName);
            logFiles.put(workflowName, logFile);
            try {
                if (!Files.exists(path)) {
                    Files.createDirectories(path);
                }
                FileHandler fileHandler = new FileHandler(logFile, true); // Set append to true
                Filter fileFilter = new Filter() {
                    @Override
                    public boolean isLoggable(LogRecord record) {
                        return true;
                    }
                };
                fileHandler.setFilter(fileFilter);
                fileHandler.setFormatter(new SimpleFormatter());
                logger.addHandler(fileHandler);
            } catch (IOException e) {
                // This SEVERE record goes only through the handlers already attached. The console
                // filter drops it and actionHandler prints it.
                logger.log(Level.SEVERE, String.format("Failed to create log file for workflow %s: %s", workflowName, e.getMessage()));
            }

            loggers.put(workflowName, logger);
        }
        Logger logger = loggers.get(workflowName);
        // Set the logger level if it has changed
		if (!logger.getLevel().equals(logLevel)) {
			logger.setLevel(logLevel);
		}
        return logger;
    }

    public static String getLogFile(String workflowName, String dbUniqueName) {
        // Each run of whitespace becomes a single underscore, so "Backup Database Now" becomes
        // "Backup_Database_Now.log" in the database's log directory.
        String logName = workflowName.replaceAll("\\s+", "_") + ".log";
        String logDirectory = RCVCommand.getLogDirectory(dbUniqueName);
        return String.join(File.separator, logDirectory, logName);
    }

    public static void setLogLevel(Level newLevel) {
        logLevel = newLevel;
    }
}
