/*
 * Hands out counters, timers and state trackers that keep their values in memory when isActive
 * accepts the metric's level; otherwise it returns whatever the base MetricFactory creates for the
 * same arguments. Each in-memory metric is named by joining its group and name with a slash.
 * Counters and timers add into AtomicLong fields, so concurrent updates need no lock, while state
 * trackers synchronize on themselves. Timers offer two styles: start and stop, with the start time
 * kept per thread, and tokens that carry the start time so that runs can overlap.
 */
package oracle.adf.share.logging.internal.perf;

import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import oracle.adf.share.metrics.Counter;
import oracle.adf.share.metrics.MetricFactory;
import oracle.adf.share.metrics.StateTracker;
import oracle.adf.share.metrics.Timer;
import oracle.adf.share.metrics.TimerToken;

/**
 * The metric factory used when no other is configured: while the "oracle.adf.metrics" logger logs
 * at a metric's level, the metric keeps its value in memory (counts, elapsed time, last state);
 * otherwise the factory hands out the do-nothing metrics.
 */
public class BridgedMetricFactory extends MetricFactory
{
    public BridgedMetricFactory()
    {
    }

    private static String fullName(String groupName, String name)
    {
        // A null group gives the bare name; for example, group "jdbc" and name "queries" give
        // "jdbc/queries".
        return groupName == null ? name : groupName + "/" + name;
    }

    @Override
    public Counter createCounter(Level level, String groupName, String name, String type, String desc)
    {
        if (!isActive(level))
            return super.createCounter(level, groupName, name, type, desc);
        return new Counter(level, fullName(groupName, name))
        {
            private final AtomicLong m_value = new AtomicLong();

            @Override
            public void increase()
            {
                m_value.incrementAndGet();
            }

            @Override
            public long getValue()
            {
                return m_value.get();
            }

            @Override
            public void reset()
            {
                m_value.set(0);
            }
        };
    }

    @Override
    public Timer createTimer(Level level, String groupName, String name, String type, String desc)
    {
        if (!isActive(level))
            return super.createTimer(level, groupName, name, type, desc);
        return new Timer(level, fullName(groupName, name))
        {
            // Because the start time is kept per thread, start/stop pairs on different threads do
            // not mix; a second start on the same thread overwrites the first.
            private final ThreadLocal<Long> m_start = new ThreadLocal<>();
            private final AtomicLong m_elapsed = new AtomicLong();

            @Override
            public void start()
            {
                m_start.set(System.nanoTime());
            }

            @Override
            public void stop()
            {
                Long start = m_start.get();
                // A stop without a start on this thread adds nothing; remove then clears the slot
                // in either case, so a pooled thread keeps no stale start.
                if (start != null)
                    m_elapsed.addAndGet(System.nanoTime() - start);
                m_start.remove();
            }

            @Override
            public void cleanup()
            {
                m_start.remove();
            }

            @Override
            public TimerToken startWithToken()
            {
                // The timer stores nothing here; time is added only when the token comes back to
                // stopWithToken, so a token that is never stopped adds nothing.
                return new TimerToken(System.nanoTime());
            }

            @Override
            public void stopWithToken(TimerToken tt)
            {
                // Adds the elapsed nanoseconds: a token made at 1,000 and stopped at 4,500 adds
                // 3,500.
                if (tt != null)
                    m_elapsed.addAndGet(System.nanoTime() - tt.getStartNanos());
            }

            @Override
            public void cleanupWithToken(TimerToken tt)
            {
            }

            @Override
            public void reset()
            {
                m_elapsed.set(0);
            }

            @Override
            protected long getElapsedTime()
            {
                return m_elapsed.get();
            }
        };
    }

    @Override
    public StateTracker createStateTracker(Level level, String groupName, String name, String type,
                                           byte valueType, String unit, String desc)
    {
        if (!isActive(level))
            return super.createStateTracker(level, groupName, name, type, valueType, unit, desc);
        return new StateTracker(level, fullName(groupName, name))
        {
            // Holds the last value as a boxed number or as any object given to update(Object); it
            // is null until the first update or increment.
            private Object m_value;

            @Override
            public synchronized void increment(long increasedAmount)
            {
                // A null or non-Number value counts as zero, and the increment's type sets the
                // result's type: a held Integer 5 raised by 2L becomes Long 7, and a held Long 3
                // raised by 0.5 in the double overload becomes Double 3.5.
                m_value = (m_value instanceof Number ? ((Number)m_value).longValue() : 0L) + increasedAmount;
            }

            @Override
            public synchronized void increment(int increasedAmount)
            {
                m_value = (m_value instanceof Number ? ((Number)m_value).intValue() : 0) + increasedAmount;
            }

            @Override
            public synchronized void increment(double increasedAmount)
            {
                m_value = (m_value instanceof Number ? ((Number)m_value).doubleValue() : 0d) + increasedAmount;
            }

            @Override
            public synchronized void update(long newValue)
            {
                m_value = newValue;
            }

            @Override
            public synchronized void update(int newValue)
            {
                m_value = newValue;
            }

            @Override
            public synchronized void update(double newValue)
            {
                m_value = newValue;
            }

            @Override
            public synchronized void update(Object newValue)
            {
                m_value = newValue;
            }

            @Override
            protected synchronized Object getClonedValue()
            {
                // Returns the held reference as it is; the boxed numbers this tracker stores are
                // immutable.
                return m_value;
            }
        };
    }
}
