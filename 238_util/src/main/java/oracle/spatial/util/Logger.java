package oracle.spatial.util;

import java.util.logging.Level;

/**
 * The spatial utilities' logger: messages or exceptions by level, handed to java.util.logging under
 * the given name.
 */
public class Logger {
  private final java.util.logging.Logger logger;

  private Logger(String name) {
    logger = java.util.logging.Logger.getLogger(name);
  }

  public static Logger getLogger(String name) {
    return new Logger(name);
  }

  private void log(Level level, Object message) {
    if (message instanceof Throwable) {
      logger.log(level, ((Throwable) message).getMessage(), (Throwable) message);
    } else {
      logger.log(level, String.valueOf(message));
    }
  }

  public void finest(Object message) {
    log(Level.FINEST, message);
  }

  public void warn(Object message) {
    log(Level.WARNING, message);
  }
}
