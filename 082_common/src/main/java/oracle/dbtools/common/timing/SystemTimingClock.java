package oracle.dbtools.common.timing;

import java.time.Instant;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Measures time with the systems real-time clock.
 */
@Provides
public class SystemTimingClock extends TimingClockBase implements TimingClock {

  /**
   * Create a new system-time-based clock.
   */
  @Inject
  public SystemTimingClock() {
    super();
  }

  @Override
  public Instant instant() {
    // Each call reads the system clock afresh, so successive values can go backwards if the clock
    // is adjusted.
    return Instant.now();
  }

}
