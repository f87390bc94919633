package oracle.dbtools.common.timing;

import java.time.Instant;

/**
 * Base class for TimingClock implementations.
 * <p>
 * This class is {@code abstract} and intended to be extended by each new clock implementation so clock
 * implementations need only implement {@link #instant()} and {@link #now()} is computed implicitly as required.
 */
public abstract class TimingClockBase implements TimingClock {

  @Override
  public final long now() {
    // Derived from instant(), so both views always agree; sub-millisecond precision is dropped by
    // toEpochMilli.
    return instant().toEpochMilli();
  }

  @Override
  public abstract Instant instant();

}
