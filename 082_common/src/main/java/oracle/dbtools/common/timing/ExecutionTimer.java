package oracle.dbtools.common.timing;

/**
 * Times executions of one {@link TimingPoint}.
 */
public interface ExecutionTimer {
  /**
   * @return a measurement begun now
   */
  ExecutionTiming start();
}
