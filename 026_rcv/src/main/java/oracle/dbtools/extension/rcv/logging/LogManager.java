/*
 * Sets up java.util.logging loggers for workflows and wraps each one in a WorkflowLogger.
 * getLogger attaches a shared console handler, a shared action handler and a file handler that is
 * cached per path, and it adds each kind only once per Logger. getLogFile builds timestamped log
 * paths to pass to getLogger. closeWorkflowLogger closes and detaches a logger's handlers and
 * drops its cache entry, so a later getLogger with the same path opens the file again. The level
 * given to setLogLevel is applied each time a logger is fetched.
 */
package oracle.dbtools.extension.rcv.logging;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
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
   * This value is read on every getLogger or getConsoleLogger call, so a change made through
   * setLogLevel reaches a logger only when it is next fetched.
   */
  private static Level logLevel = Level.FINEST;
  /**
   * Keyed by log file path. Loggers with different names but the same path get one shared
   * FileHandler from this map, rather than two handlers opening the same file.
   */
  private static ConcurrentHashMap<String, FileHandler> fileHandlers = new ConcurrentHashMap<>();
  /**
   * One instance serves every logger. Its formatter and filter are set again each time a logger
   * attaches it, so the filter set in getLogger also applies to the console logger.
   */
  private static Handler consoleHandler = new ConsoleHandler();
  /**
   * Prints only WARNING and SEVERE records, as the bare message plus a newline, with no timestamp
   * or level.
   */
  private static ConsoleHandler actionHandler = new ConsoleHandler();
  static {
    actionHandler.setLevel(Level.WARNING);
    actionHandler.setFormatter(new SimpleFormatter() {
        @Override
        public String format(LogRecord record) {
            return record.getMessage() + "\n";
        }
    });
  }

  /**
   * When a record's first parameter equals this marker, CustomFormatter prints the message without
   * its timestamp.
   */
  public static final String NO_TIME = "NO_TIME";

  private LogManager() {
  }

  private static class CustomFormatter extends SimpleFormatter {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public String format(LogRecord record) {
      Object[] params = record.getParameters();
      // A record logged with parameters {NO_TIME} prints as "msg". One with no parameters, or with
      // a different first parameter, prints as "<yyyy-MM-dd HH:mm:ss>: msg".
      boolean skipTimestamp = params != null
                              && params.length > 0
                              && LogManager.NO_TIME.equals(params[0]);

      if (skipTimestamp) {
        return String.format("%s%n", record.getMessage());
      } else {
        return String.format("%s: %s%n",
            dateFormat.format(new Date(record.getMillis())),
            record.getMessage());
      }
    }
  }

  /**
   * Creates the parent directory when needed and opens the file in append mode, so earlier runs'
   * lines are kept. File output uses the plain SimpleFormatter, not CustomFormatter.
   */
  private static FileHandler createFileHandler(String logFile) throws IOException {
    // Ensure the log directory exists
    Path logDirectory = Paths.get(logFile).getParent();
    if (!Files.exists(logDirectory)) {
        Files.createDirectories(logDirectory);
    }

    if (!fileHandlers.containsKey(logFile)) {
      FileHandler fileHandler = new FileHandler(logFile, true);
      Filter fileFilter = (record) -> true;
      fileHandler.setFilter(fileFilter);
      fileHandler.setFormatter(new SimpleFormatter());
      fileHandlers.put(logFile, fileHandler);
    }
    return fileHandlers.get(logFile);
  }

  private static ConsoleHandler createActionHandler(){
    ConsoleHandler actionHandler = new ConsoleHandler();
    actionHandler.setLevel(Level.WARNING);
    actionHandler.setFormatter(new SimpleFormatter() {
        @Override
        public String format(LogRecord record) {
            return record.getMessage() + "\n";
        }
    });
    return actionHandler;
  }

  /**
   * isInstance also matches subclasses, so a FileHandler or ConsoleHandler subclass counts as
   * already present.
   */
  private static boolean hasHandlerOfType(Logger logger, Class<? extends Handler> handlerClass) {
    for (Handler handler : logger.getHandlers()) {
      if (handlerClass.isInstance(handler)) {
        return true;
      }
    }
    return false;
  }

  public static WorkflowLogger getLogger(String logFile) {
    return getLogger(logFile, true);
  }

  public static WorkflowLogger getLogger(String logFile, boolean logToStdout) {
    // The name joins the path and the flag. For "/x/a.log" the two names are "/x/a.logtrue" and
    // "/x/a.logfalse": two distinct Loggers that still share one cached FileHandler.
    Logger logger = Logger.getLogger(logFile + logToStdout);
    logger.setLevel(logLevel);
    logger.setUseParentHandlers(false); // Avoid duplicate logging

    // Check if ConsoleHandler already exists before adding
    if (logToStdout && !hasHandlerOfType(logger, ConsoleHandler.class)) {
      consoleHandler.setFormatter(new CustomFormatter());
      // WARNING and SEVERE records are dropped here because actionHandler alone prints them, as
      // bare messages. Other records at INFO or above pass.
      Filter consoleFilter = (record) -> {
        if (record.getLevel().intValue() >= Level.WARNING.intValue()) {
          return false;
        }
        // FINE (500) and FINER are rejected here, while INFO (800) passes and prints with a
        // timestamp.
        return record.getLevel().intValue() >= Level.INFO.intValue();
      };
      consoleHandler.setFilter(consoleFilter);
      logger.addHandler(consoleHandler);
      logger.addHandler(actionHandler);
    }

    // Check if FileHandler already exists before adding
    if (!hasHandlerOfType(logger, FileHandler.class)) {
      try {
        FileHandler fileHandler = createFileHandler(logFile);
        logger.addHandler(fileHandler);
      } catch (IOException e) {
        // The failure goes out through whatever handlers are already attached, so with logToStdout
        // false it has no visible output. The logger is still returned, without a file handler.
        logger.log(Level.SEVERE,
            String.format("Failed to create log file %s: %s", logFile, e.getMessage()));
      }
    }

    if (logger.getLevel() != null && !logger.getLevel().equals(logLevel)) {
      logger.setLevel(logLevel);
    }

    // The path is kept with the logger so closeWorkflowLogger can remove its cache entry.
    return new WorkflowLogger(logger, logFile);
  }

  public static WorkflowLogger getConsoleLogger() {
    // A single fixed name, with no file handler. Its WorkflowLogger carries a null path, so
    // closing it leaves fileHandlers untouched.
    Logger logger = Logger.getLogger("console");
    logger.setLevel(logLevel);
    logger.setUseParentHandlers(false); // Avoid duplicate logging

    // Check if ConsoleHandler already exists before adding
    if (!hasHandlerOfType(logger, ConsoleHandler.class)) {
      // No filter is set here. The shared handler keeps whichever filter getLogger last set, or
      // none if getLogger has not yet attached it.
      consoleHandler.setFormatter(new CustomFormatter());
      logger.addHandler(consoleHandler);
      logger.addHandler(actionHandler);
    }

    return new WorkflowLogger(logger, null);
  }

  public static String getLogFile(String workflowName) {
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd.HHmmss");
    LocalDateTime now = LocalDateTime.now();
    String formattedTime = now.format(formatter);

    String name = workflowName + "." + formattedTime;
    // Whitespace runs become one underscore, and lowercase is applied later to the name only.
    // "Backup  Db" becomes "backup_db.<yyyyMMdd.HHmmss>.log". Two calls within the same second
    // give the same path.
    String logName = name.replaceAll("\\s+", "_") + ".log";
    String logDirectory = String.join(File.separator, RCVCommandBase.getAgentBaseDirectory(), "log");
    return String.join(File.separator, logDirectory, logName.toLowerCase());
  }

  public static String getLogFile(String workflowName, String dbUniqueName) {
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd.HHmmss");
    LocalDateTime now = LocalDateTime.now();
    String formattedTime = now.format(formatter);

    String name = workflowName + "." + formattedTime;
    String logName = name.replaceAll("\\s+", "_") + ".log";
    // The only difference from the one-argument form is that the directory comes from the named
    // database's FleetAgentContext.
    String logDirectory = FleetAgentContext.get(dbUniqueName).getLogsDirectory();
    return String.join(File.separator, logDirectory, logName.toLowerCase());
  }

  public static void setLogLevel(Level newLevel) {
    logLevel = newLevel;
  }

  /**
   * Closing every handler also closes the shared console handlers for all loggers. The handlers
   * are detached from the Logger, so a later getLogger call with the same name attaches new ones.
   */
  public static void closeWorkflowLogger(WorkflowLogger logger) {
    if (logger == null) {
      return;
    }

    for (Handler handler : logger.getLogger().getHandlers()) {
        handler.close();
        logger.getLogger().removeHandler(handler);
    }

    // Also remove the file handler from fileHandlers so it can be recreated
    String logFile = logger.getLogFile();
    if (logFile != null) {
      // With the key gone, the next createFileHandler for this path opens a new FileHandler, in
      // append mode.
      fileHandlers.remove(logFile);
    }
  }

}
