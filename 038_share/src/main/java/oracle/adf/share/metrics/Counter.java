/*
 * Base for counting metrics whose increase does nothing and whose getValue returns -1 unless a
 * subclass overrides them. The static createCounter methods forward to the factory singleton
 * chosen in MetricFactory; the base factory returns the shared DUMMY_COUNTER.
 */
package oracle.adf.share.metrics;

import java.util.logging.Level;

public abstract class Counter
  extends Metric 
{
  protected Counter(Level level, String fullName) {
      super(level, fullName);
  }

  public void increase() {
  }

  public long getValue() {
    return -1;
  }

  /**
   * The shorter overload passes a null type to the factory.
   */
  public static Counter createCounter(Level level, String groupName, String name, String desc) {
    return MetricFactory.FactoryHolder.INST.createCounter(level, groupName, name, null, desc);
  }

  public static Counter createCounter(Level level, String groupName, String name, String type, String desc) {
    return MetricFactory.FactoryHolder.INST.createCounter(level, groupName, name, type, desc);
  }

  // Singleton
  public static final Counter DUMMY_COUNTER = new DummyCounter(); 
 
  /**
   * Shared no-op counter that overrides isActive to report true at every level, ignoring the
   * metrics logger.
   */
  private static class DummyCounter
    extends Counter 
  {
    private static final String sName = "Dummy Counter";
   
    public DummyCounter() {
      super(Level.ALL, sName);
    }

    public boolean isActive() {
      return true;
    }

    public String toString() {
      return sName;
    }
  }
}
