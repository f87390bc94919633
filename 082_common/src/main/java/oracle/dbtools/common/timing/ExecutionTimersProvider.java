/*
 * Provides timers that read the clock at start and again at stop, and return the difference. That
 * difference is also passed to the report when one is set. Both public constructors leave the
 * report unset. modify() copies the clock and the current report into a builder whose build()
 * makes a new provider, so this provider is never changed.
 */
package oracle.dbtools.common.timing;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Times with a {@link TimingClock} and hands each timing to a report; without a report, timings
 * are measured and dropped.
 */
@Provides
public class ExecutionTimersProvider implements ExecutionTimers {
  private final TimingClock clock;
  private final ExecutionTimerReport report;

  public ExecutionTimersProvider() {
    this(new SystemTimingClock(), null);
  }

  @Inject
  public ExecutionTimersProvider(final TimingClock clock) {
    this(clock, null);
  }

  private ExecutionTimersProvider(final TimingClock clock, final ExecutionTimerReport report) {
    this.clock = clock;
    this.report = report;
  }

  @Override
  public ExecutionTimer timer(final TimingPoint point) {
    // The outer lambda is the ExecutionTimer; each start reads the clock once and returns an
    // ExecutionTiming that holds that reading.
    return () -> {
      final long begun = clock.now();
      return () -> {
        // Each stop reads the clock again, so stopping twice reports twice; e.g. readings of 1000
        // at start and 1250 at stop give 250.
        final long elapsed = clock.now() - begun;
        if (report != null) {
          report.report(point, elapsed);
        }
        return elapsed;
      };
    };
  }

  @Override
  public Builder modify() {
    return new Builder() {
      // Starts from this provider's report, so build() without report(...) keeps it, and
      // report(null) turns reporting off.
      private ExecutionTimerReport modified = report;

      @Override
      public Builder report(final ExecutionTimerReport report) {
        this.modified = report;
        return this;
      }

      @Override
      public ExecutionTimers build() {
        return new ExecutionTimersProvider(clock, modified);
      }
    };
  }
}
