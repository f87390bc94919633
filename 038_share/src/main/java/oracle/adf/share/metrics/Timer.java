/*
 * Base for timing metrics whose start, stop and cleanup are empty until overridden; subclasses
 * supply getElapsedTime. The token variants wrap the plain calls: startWithToken returns null, and
 * the stop and cleanup variants assert the token is null, so a subclass issuing real tokens must
 * override all three. createTimer forwards to the factory singleton, by default returning
 * DUMMY_TIMER.
 */
package oracle.adf.share.metrics;

import java.util.logging.Level;

public abstract class Timer
  extends Metric 
{
  protected Timer(Level level, String fullName) {
      super(level, fullName);
  }

  public void start() {
  }

  public void stop() {
  }

  public void cleanup() {
  }

  public TimerToken startWithToken() {
    start();
    return null;
  }

  public void stopWithToken(TimerToken tt) {
    // With assertions enabled a non-null token raises AssertionError; otherwise the token is
    // ignored.
    assert tt == null;
    stop();
  }

  public void cleanupWithToken(TimerToken tt) {
    assert tt == null;
    cleanup();
  }

  protected abstract long getElapsedTime();

  public static Timer createTimer(Level level, String groupName, String name, String desc) {
    return MetricFactory.FactoryHolder.INST.createTimer(level, groupName, name, null, desc);
  }

  public static Timer createTimer(Level level, String groupName, String name, String type, String desc) {
    return MetricFactory.FactoryHolder.INST.createTimer(level, groupName, name, type, desc);
  }

  // Singleton
  public static final Timer DUMMY_TIMER = new DummyTimer();

  /**
   * Shared no-op timer, active at every level, that reports zero elapsed time.
   */
  private static class DummyTimer
    extends Timer {
    private static final String sName = "Dummy Timer";

    public DummyTimer() {
      super(Level.ALL, sName);
    }

    public boolean isActive() {
      return true;
    }

    public String toString() {
      return sName;
    }

    protected long getElapsedTime() {
      return 0;
    }
  }
}
