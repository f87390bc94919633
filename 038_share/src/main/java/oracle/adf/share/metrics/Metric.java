/*
 * Common base for counters, timers and state trackers, holding a level and full name fixed at
 * construction. isActive asks the shared metrics logger whether that level is loggable, so metrics
 * switch with the logger's configured level; reset and destroy are empty hooks for subclasses.
 */
package oracle.adf.share.metrics;

import java.util.logging.Level;

import oracle.adf.share.logging.ADFLogger;

public abstract class Metric 
{
  protected final Level level;
  protected final String fullName;

  protected Metric(Level level, String fullName) {
    this.level = level;
    this.fullName = fullName;
  }

  public String toString() {
    return getClass().getSimpleName() +
           ", fullName=" + fullName +
           ", level=" + level;
  }
    
  public void reset() {
  }

  public void destroy() {
  }

  public boolean isActive() {
    return Metric.LevelHolder.INST.isLoggable(level);
  }
 
  // (Lazy) initialization on demand
  static class LevelHolder { 
      static final String METRICS_LOGGER_NAME = "oracle.adf.metrics";
      /**
       * The logger is created only when LevelHolder is first touched, through the JVM's lazy class
       * initialization.
       */
      static final ADFLogger INST = ADFLogger.createADFLogger(METRICS_LOGGER_NAME);
  }
}
