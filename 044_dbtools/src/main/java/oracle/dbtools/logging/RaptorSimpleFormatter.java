/*
 * Formats log records as one line, "LEVEL: message", plus a line with the thrown exception's
 * toString when there is one. It also installs that format on the root logger's console output.
 */
package oracle.dbtools.logging;

import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * One-line log format ("LEVEL: message") for the command-line tools; initBasicLogger puts it on
 * the root logger's console output.
 */
public class RaptorSimpleFormatter extends Formatter {

  @Override
  public String format(LogRecord record) {
    StringBuilder sb = new StringBuilder();
    sb.append(record.getLevel().getName()).append(": ").append(formatMessage(record)).append('\n');
    if (record.getThrown() != null) {
      sb.append(record.getThrown()).append('\n');
    }
    return sb.toString();
  }

  public static void initBasicLogger() {
    Logger root = Logger.getLogger("");
    boolean console = false;
    for (Handler h : root.getHandlers()) {
      if (h instanceof ConsoleHandler) {
        h.setFormatter(new RaptorSimpleFormatter());
        console = true;
      }
    }
    // Existing console handlers are reformatted, not replaced. Only when the root logger has none
    // is one added, so records still reach the console.
    if (!console) {
      Handler h = new ConsoleHandler();
      h.setFormatter(new RaptorSimpleFormatter());
      root.addHandler(h);
    }
  }
}
