/*
 * Base for metrics that track a current value, with increment and update overloads for long, int,
 * double and Object that do nothing here; subclasses must supply getClonedValue. The static
 * createStateTracker methods pass a value type code, unit and description to the factory
 * singleton, which by default returns DUMMY_STATE_TRACKER.
 */
package oracle.adf.share.metrics;

import java.util.logging.Level;

public abstract class StateTracker
  extends Metric 
{
  /**
   * Codes passed as valueType when creating a tracker.
   */
  public static final byte DOUBLE = 1;
  public static final byte LONG = 2;
  public static final byte INTEGER = 3;

  public static final byte OBJECT = 5;

  protected StateTracker(Level level, String fullName) { 
      super(level, fullName); 
  }

  public void increment(long increasedAmount) {
  }

  public void increment(int increasedAmount) {
  }

  public void increment(double increasedAmount) {
  }

  public void update(long newValue) {
  }

  public void update(int newValue) {
  }

  public void update(double newValue) {
  }

  public void update(Object newValue) {
  }

  protected abstract Object getClonedValue();

  public static StateTracker createStateTracker(Level level, String groupName, String name, byte valueType, String unit, String desc) {
      // The shorter overload passes a null type to the factory.
      return MetricFactory.FactoryHolder.INST.createStateTracker(level, groupName, name, null, valueType, unit, desc);
  }

  public static StateTracker createStateTracker(Level level, String groupName, String name, String type, byte valueType, String unit, String desc) {
      return MetricFactory.FactoryHolder.INST.createStateTracker(level, groupName, name, type, valueType, unit, desc);
  }

  public static final StateTracker DUMMY_STATE_TRACKER = new DummyStateTracker();
 
  /**
   * Shared no-op tracker that reports itself active at every level and whose cloned value is
   * always null.
   */
  private static class DummyStateTracker
    extends StateTracker 
  {
    private static final String sName = "Dummy State Tracker";

    public DummyStateTracker() {
      super(Level.ALL, sName);
    }

    public boolean isActive() {
      return true;
    }

    public String toString() {
      return sName;
    }

    public Object getClonedValue() {
      return null;
    }
  }
}
