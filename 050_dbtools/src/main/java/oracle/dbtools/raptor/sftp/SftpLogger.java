/*
 * Adapts the SSH library's logger to java.util.logging under this class's name. Both the enabled
 * check and the log call translate the library's level through one mapping.
 */
package oracle.dbtools.raptor.sftp;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands the SSH library's messages to the program's log, at the matching level.
 */
public class SftpLogger implements com.jcraft.jsch.Logger {
  private static final Logger LOGGER = Logger.getLogger(SftpLogger.class.getName());

  @Override
  public boolean isEnabled(int level) {
    return LOGGER.isLoggable(level(level));
  }

  @Override
  public void log(int level, String message) {
    LOGGER.log(level(level), message);
  }

  private static Level level(int level) {
    switch (level) {
    case DEBUG:
      return Level.FINE;
    case INFO:
      return Level.INFO;
    case WARN:
      return Level.WARNING;
    // ERROR, FATAL and any unknown level all map to SEVERE.
    default:
      return Level.SEVERE;
    }
  }
}
