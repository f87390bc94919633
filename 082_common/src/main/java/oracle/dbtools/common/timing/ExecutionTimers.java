package oracle.dbtools.common.timing;

/**
 * Makes timers for timing points; the timings are given to the set {@link ExecutionTimerReport}.
 */
public interface ExecutionTimers {
  ExecutionTimer timer(TimingPoint point);

  /**
   * @return a builder of timers like these, that may report elsewhere
   */
  Builder modify();

  interface Builder {
    Builder report(ExecutionTimerReport report);

    ExecutionTimers build();
  }
}
