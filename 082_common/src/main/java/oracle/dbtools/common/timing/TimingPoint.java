package oracle.dbtools.common.timing;

import java.util.logging.Level;

/**
 * A named point of the program whose execution is timed, with the log level its timings are
 * reported at.
 */
public class TimingPoint {
  /**
   * The level of fine-grained timings (a database call, a step of a request).
   */
  public static final Level FINE_TIMING = Level.FINE;

  /**
   * The level of the timing of a whole request.
   */
  public static final Level REQUEST_TIMING = Level.FINER;

  private final Level level;
  private final String name;

  public TimingPoint(final Level level, final String name) {
    this.level = level;
    this.name = name;
  }

  public Level level() {
    return level;
  }

  public String name() {
    return name;
  }

  /**
   * @return a builder of a timing point like this one
   */
  public Builder modify() {
    return new Builder(level, name);
  }

  /**
   * Builder of a {@link TimingPoint}.
   */
  public static final class Builder {
    private final Level level;
    private String name;

    private Builder(final Level level, final String name) {
      this.level = level;
      this.name = name;
    }

    public Builder name(final String name) {
      this.name = name;
      return this;
    }

    public TimingPoint build() {
      return new TimingPoint(level, name);
    }
  }

  @Override
  public String toString() {
    return name;
  }
}
