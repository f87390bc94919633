package oracle.dbtools.raptor.metrics.engine;

/**
 * Base class for objects executing generalized work.
 *
 */
abstract class Worker {

  /**
   * Runs the work on a background task thread.
   */
  abstract void call();

  /**
   * Returns whether cancellation was accepted.
   */
  abstract boolean cancelCall();

  /**
   * @return A short, human-readable summary of the worker work.
   */
  abstract String getDisplayName();

}
