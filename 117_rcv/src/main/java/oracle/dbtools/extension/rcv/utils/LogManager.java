package oracle.dbtools.extension.rcv.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;

public class LogManager {
    /**
     * Read only by getLogger, so setLogLevel affects loggers fetched after the change, including
     * ones fetched again by the same file name.
     */
    private static Level logLevel = Level.FINEST;
    /**
     * One handler instance is shared by all loggers, so the formatter and filter set in getLogger
     * apply to every logger that already holds it.
     */
    private static Handler consoleHandler = new ConsoleHandler();
    /**
     * Shared by every logger from getLogger: only WARNING and above pass, printed as the bare
     * message with no timestamp or level.
     */
    private static ConsoleHandler actionHandler = new ConsoleHandler();

    static {
        actionHandler.setLevel(Level.WARNING);
        actionHandler.setFormatter(new SimpleFormatter() {
            @Override
            public String format(final LogRecord record) {
                return record.getMessage() + "\n";
            }
        });
    }

    private LogManager() {
        // Prevent instantiation
    }

    /**
     * Custom formatter to include timestamp in the log message
     */
    private static class CustomFormatter extends SimpleFormatter {
        /**
         * SimpleDateFormat is not thread-safe, and this instance is shared by every record
         * formatted on the console.
         */
        private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        @Override
        public String format(final LogRecord record) {
            String timestamp = dateFormat.format(new Date(record.getMillis()));
            return timestamp + ": " + record.getMessage() + "\n";
        }
    }

    /**
     * Create and configure a FileHandler for the specified log file
     */
    private static FileHandler createFileHandler(final String logFile) throws IOException {
        // Make sure the log directory exists
        Path logDirectory = Paths.get(logFile).getParent();
        // A bare file name has no parent, so getParent returns null here and Files.exists would
        // throw.
        if (!Files.exists(logDirectory)) {
            Files.createDirectories(logDirectory);
        }

        // Create and configure the file handler
        FileHandler fileHandler = new FileHandler(logFile, true); // true for append mode

        // Allow all log levels to be written to the file
        Filter fileFilter = record -> true;
        // A filter that accepts everything lets the logger level alone decide what reaches the
        // file.
        fileHandler.setFilter(fileFilter);

        // Use simple formatter for files
        fileHandler.setFormatter(new SimpleFormatter());

        return fileHandler;
    }

    /**
     * Builds the same kind of handler as the static actionHandler; getLogger uses the shared
     * static one instead.
     */
    private static ConsoleHandler createActionHandler() {
        ConsoleHandler actionHandler = new ConsoleHandler();
        actionHandler.setLevel(Level.WARNING);
        actionHandler.setFormatter(new SimpleFormatter() {
            @Override
            public String format(final LogRecord record) {
                return record.getMessage() + "\n";
            }
        });
        return actionHandler;
    }

    private static boolean hasHandlerOfType(Logger logger, Class<? extends Handler> handlerClass) {
        for (Handler handler : logger.getHandlers()) {
            if (handlerClass.isInstance(handler)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Get or create a logger for the specified log file
     *
     * @param logFile The path to the log file
     * @return WorkflowLogger wrapping a logger configured with console and file handlers
     */
    public static WorkflowLogger getLogger(final String logFile) {
        // Get or create logger with the log file path as its name
        // This ensures the same logger instance is reused for the same file
        Logger logger = Logger.getLogger(logFile);

        // Apply the configured log level to the logger
        logger.setLevel(logLevel);

        // Don't forward records to the parent logger's handlers
        logger.setUseParentHandlers(false);

        // Check if this specific logger already has a ConsoleHandler
        if (!hasHandlerOfType(logger, ConsoleHandler.class)) {
            // Configure the shared console handler
            consoleHandler.setFormatter(new CustomFormatter());

            // Console shows INFO and above, except WARNING and above, which actionHandler prints
           Filter consoleFilter = record -> {
               // WARNING and above go only to actionHandler, so dropping them here keeps them from
               // printing twice on the console.
               if (record.getLevel().intValue() >=  Level.WARNING.intValue()) {
                   return false;
               } else {
                   // INFO passes; FINE and below reach only the file handler.
                   return record.getLevel().intValue() >= Level.INFO.intValue();
               }
           };
            consoleHandler.setFilter(consoleFilter);
            logger.addHandler(consoleHandler);
            // Added only together with consoleHandler, so a logger that already has a
            // ConsoleHandler never gets the action handler twice.
            logger.addHandler(actionHandler);

        }

        // Check if this logger already has a FileHandler
        if (!hasHandlerOfType(logger, FileHandler.class)) {
            // On failure the SEVERE record still reaches the console handlers, and the next
            // getLogger for this file tries again.
            try {
                // Create file handler
                FileHandler fileHandler = createFileHandler(logFile);
                logger.addHandler(fileHandler);
            } catch (IOException e) {
                // If file handler creation fails, log to console
                logger.log(Level.SEVERE, String.format("Failed to create log file %s: %s", logFile, e.getMessage()));
            }
        }

        // Make sure logger level is appropriate
        if (!logger.getLevel().equals(logLevel)) {
            // Always false here, because the level was already set at the start of this method.
            logger.setLevel(logLevel);
        }

        // A new wrapper is returned on each call, but the underlying Logger and its handlers are
        // shared per file name.
        return new WorkflowLogger(logger, logFile);
    }

    /**
     * Get a log file path for a workflow
     *
     * @param workflowName The name of the workflow
     * @return Path to the log file in a logs directory
     */
    public static String getLogFile(final String workflowName) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd.HHmmss");
        LocalDateTime now = LocalDateTime.now();
        String formattedTime = now.format(formatter);
        // For example "Full Backup" at 2:05:09 pm gives "full_backup.20240102.140509.log":
        // whitespace becomes underscores and everything is lowercased.
        String name = workflowName + "." + formattedTime;
        String logName = name.replaceAll("\\s+", "_") + ".log";
        // Two calls in the same second for the same workflow give the same path, so both write to
        // one file in append mode.
        String logDirectory = String.join(File.separator, RCVCommandBase.getAgentBaseDirectory(), "log");
        return String.join(File.separator, logDirectory, logName.toLowerCase());
    }

    public static String getLogFile(final String workflowName, final String dbUniqueName) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd.HHmmss");
        LocalDateTime now = LocalDateTime.now();
        String formattedTime = now.format(formatter);
        String name = workflowName + "." + formattedTime;
        String logName = name.replaceAll("\\s+", "_") + ".log";
        // Unlike the one-argument form, the directory comes from the per-database context rather
        // than the agent base directory.
        String logDirectory = FleetAgentContext.get(dbUniqueName).getLogsDirectory();
        return String.join(File.separator, logDirectory, logName.toLowerCase());
    }

    /**
     * Set the log level applied to loggers returned by getLogger
     *
     * @param newLevel The new log level
     */
    public static void setLogLevel(final Level newLevel) {
        logLevel = newLevel;
    }
}
