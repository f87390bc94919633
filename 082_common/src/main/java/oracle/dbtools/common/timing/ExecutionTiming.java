package oracle.dbtools.common.timing;

/**
 * One running measurement, begun by {@link ExecutionTimer#start()}.
 */
public interface ExecutionTiming {
  /**
   * Ends the measurement and reports it.
   *
   * @return the elapsed time in milliseconds
   */
  long stop();
}
