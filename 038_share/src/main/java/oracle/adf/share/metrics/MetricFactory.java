/*
 * Chooses the single process-wide metric factory that the static create methods of Counter, Timer
 * and StateTracker all call. The base class hands back the shared dummy metrics, so real metrics
 * come from subclasses. The instance is built once, on first access to FactoryHolder.INST, by
 * trying a class named in a system property, then a microservice-platform factory when that
 * platform is detected, and finally BridgedMetricFactory.
 */
package oracle.adf.share.metrics;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.logging.Level;

import oracle.adf.share.common.ClassUtils;
import oracle.adf.share.logging.internal.perf.BridgedMetricFactory;
import oracle.adf.share.platform.AdfServerPlatformUtil;

// Extend this class if you like to create your own factory.
public class MetricFactory 
{
  protected MetricFactory() { }

  /**
   * Same level check as Metric.isActive, exposed so subclasses can test a level before creating a
   * metric.
   */
  protected boolean isActive(Level level) {
    return Metric.LevelHolder.INST.isLoggable(level);
  }

  public Counter createCounter(Level level, String groupName, String name, String type, String desc) {
    return Counter.DUMMY_COUNTER;
  }

  public Timer createTimer(Level level, String groupName, String name, String type, String desc) {
    return Timer.DUMMY_TIMER;
  }

  public StateTracker createStateTracker(Level level, String groupName, String name, String type,
                                         byte valueType, String unit, String desc) {
    return StateTracker.DUMMY_STATE_TRACKER;
  }

  public void removeApplicationMetrics(String... removeStrs) {
  }

  // (Lazy) initialization on demand
  protected static class FactoryHolder {
      /**
       * JVM class initialization runs initMetricFactory once, thread-safely, on first use.
       */
      public static final MetricFactory INST = initMetricFactory();
  }

  private static MetricFactory initMetricFactory() {
    MetricFactory mf = null;

    try {
      String cn = getSecuredProperty("oracle.adf.metrics.factoryclass");
      // A blank or whitespace-only property counts as unset.
      if ((cn != null) && (cn.trim().length() > 0)) {
        mf = loadFactoryClass(cn);
        // A null result, from a missing or failing class, falls through to the next option instead
        // of failing.
        if (mf != null)
          return mf;
      }

      // For MS Helidon
      if (AdfServerPlatformUtil.isMicroServicePlatform()) {
        // Reflective instantiation of HelidonMetricFactory, i.e. if the metric jars don't exist, it falls back to the bridged factory.
        mf = loadFactoryClass("oracle.ramp.helidon.metrics.HelidonMetricFactory");
        if (mf != null)
          return mf;
      }

      // Last resort, also reached when the platform factory cannot be loaded.
      mf = new BridgedMetricFactory();

    } finally {
       // Runs even if an exception escapes, printing whichever factory was reached, or null.
       System.out.println("Initialized " + mf);
    }

    return mf;
  }

  private static String getSecuredProperty(final String propName) {
    // Without a security manager the property is read directly; otherwise it is read inside
    // doPrivileged, and any failure yields null.
    if (System.getSecurityManager() == null)
      return System.getProperty(propName);

    try  {
      return AccessController.doPrivileged(
        new PrivilegedAction<String>() {
        public String run() {
          return System.getProperty(propName);
        }
      });
    } catch (Throwable e) {
      return null;
    }
  }

  private static MetricFactory loadFactoryClass(String cn) {
    try {
      ClassLoader cl = ClassUtils.getClassLoader(Metric.class);
      // Checking for the class file first lets a missing class return null quietly rather than
      // throwing.
      if (cl.getResource(cn.replace('.', '/') + ".class") == null)
        return null;

      // newInstance needs an accessible no-argument constructor, and a class that is not a
      // MetricFactory fails the cast.
      return (MetricFactory) (ClassUtils.forName(cn, Metric.class)).newInstance();
    } catch (Throwable t) {
      // The error logged here might not be seen if you haven't enabled oracle.adf.metrics level to FINE.
      Metric.LevelHolder.INST.log(Level.FINE, cn, t);
      // Every failure, including a failed cast, is logged at FINE and yields null.
      return null;
    }
  }
}
