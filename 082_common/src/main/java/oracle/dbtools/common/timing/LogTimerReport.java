/*
 * Logs each timing as "<name> took <n> ms", only when the log accepts the point's level.
 */
package oracle.dbtools.common.timing;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * Writes each timing to a log, at the level of its timing point.
 */
public class LogTimerReport implements ExecutionTimerReport {
  private final Log log;

  public LogTimerReport(final Log log) {
    this.log = log;
  }

  @Override
  public void report(final TimingPoint point, final long elapsedMillis) {
    if (log.isLoggable(point.level())) {
      final String msg = point.name() + " took " + elapsedMillis + " ms";
      // Levels are compared by int value, so a level between two thresholds goes to the lower
      // method, and any level at or above INFO is written with info.
      if (point.level().intValue() >= Log.INFO.intValue()) {
        log.info(msg);
      } else if (point.level().intValue() >= Log.FINE.intValue()) {
        log.fine(msg);
      } else if (point.level().intValue() >= Log.FINER.intValue()) {
        log.finer(msg);
      } else {
        log.finest(msg);
      }
    }
  }
}
