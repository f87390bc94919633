package oracle.dbtools.common.timing;

/**
 * Receives the timings that {@link ExecutionTimers} measure.
 */
public interface ExecutionTimerReport {
  /**
   * @param point the point that was timed
   * @param elapsedMillis how long it took, in milliseconds
   */
  void report(TimingPoint point, long elapsedMillis);
}
