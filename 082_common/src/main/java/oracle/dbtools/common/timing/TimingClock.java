package oracle.dbtools.common.timing;

import java.time.Instant;

/**
 * Interface for clocks measuring time in milliseconds.
 */
public interface TimingClock {

  /**
   * @return a time value associated with this clock.
   */
  long now();

  /**
   * @return an instant associated with this clock.
   */
  Instant instant();

}
